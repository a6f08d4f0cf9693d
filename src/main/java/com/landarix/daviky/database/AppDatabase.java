/*
 * Room generates the concrete subclass; callers reach the reminder table through reminderDAO on
 * the shared instance from getInstance.
 */
package com.landarix.daviky.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.landarix.daviky.database.converter.ReminderConverters;
import com.landarix.daviky.database.record.dao.ReminderDAO;
import com.landarix.daviky.database.record.model.ReminderEntity;

/**
 * The app's Room database. getInstance opens it once and hands out the same instance after.
 */
@Database(entities = {ReminderEntity.class}, version = 1, exportSchema = false)
@TypeConverters(ReminderConverters.class)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "daviky.db";

    // Being volatile makes a thread that skips the lock see a fully built instance.
    private static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The second null check inside the lock stops two racing threads from each building a
            // database.
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Using the application context keeps the database from holding on to
                    // whichever activity asked first.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract ReminderDAO reminderDAO();
}
