/*
 * Wraps the reminder DAO of the app database singleton and returns every call as an RxJava type
 * that subscribes on the IO scheduler. Reads pass through the DAO's own Single and Flowable, while
 * writes wrap the blocking DAO calls in Single.fromCallable, so nothing touches the database until
 * someone subscribes.
 */
package com.landarix.daviky.local;

import android.content.Context;

import com.landarix.daviky.database.AppDatabase;
import com.landarix.daviky.database.record.dao.ReminderDAO;
import com.landarix.daviky.database.record.model.ReminderEntity;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ReminderManager {

    private final ReminderDAO reminderTable;

    public ReminderManager(Context mContext) {

        reminderTable = AppDatabase.getInstance(mContext).reminderDAO();
    }

    public Single<ReminderEntity> getReminder(long id){
        try {

            // Any query error, including a missing row, becomes a fresh ReminderEntity with id 0
            // and empty lists, so subscribers never get onError and must check the id to tell a
            // miss from a hit.
            return reminderTable.getReminder(id)
                    .onErrorResumeNext(Single.just(new ReminderEntity()))
                    .subscribeOn(Schedulers.io());
        }catch (Exception exception){

            // Reached only if building the chain throws; the caller then gets null instead of a
            // Single.
            return null;
        }
    }

    public Flowable<List<ReminderEntity>> getAllReminderList(){


        return reminderTable.getAllReminderList().subscribeOn(Schedulers.io());
    }

    public Single<Integer> deleteReminder(long reminderId) {

        return Single.fromCallable(() -> reminderTable.deleteReminder(reminderId))
                .subscribeOn(Schedulers.io());
    }

    public Single<List<Long>> insertReminder(List<ReminderEntity> list) {

        return Single.fromCallable(() -> reminderTable.insertAllReminder(list))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same lazy IO pattern as the id overload, emitting the DAO's int result for the given
     * entities.
     */
    public Single<Integer> deleteReminder(List<ReminderEntity> list) {

        return Single.fromCallable(() -> reminderTable.delete(list))
                .subscribeOn(Schedulers.io());
    }

    public Single<Integer> updateReminder(ReminderEntity reminderEntity) {

        return Single.fromCallable(() -> reminderTable.updateReminder(reminderEntity))
                .subscribeOn(Schedulers.io());
    }
}
