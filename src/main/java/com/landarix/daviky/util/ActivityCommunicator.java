/*
 * Keeps one lazily created shared instance holding a single Class value, null until
 * setReturnActivity stores one and getReturnActivity reads it back.
 */
package com.landarix.daviky.util;

public class ActivityCommunicator {
    private static ActivityCommunicator activityCommunicator;
    /**
     * Volatile, so a value written on one thread is visible to reads on other threads.
     */
    private volatile Class<?> returnActivity;

    public static ActivityCommunicator getActivityCommunicator() {
        if (activityCommunicator == null) {
            activityCommunicator = new ActivityCommunicator();
        }
        return activityCommunicator;
    }

    public void setReturnActivity(Class<?> cls) {
        this.returnActivity = cls;
    }

    public Class<?> getReturnActivity() {
        return returnActivity;
    }
}
