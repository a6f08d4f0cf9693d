package com.landarix.daviky.database.record.dao;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.InvalidationTracker;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.Update;

import com.landarix.daviky.database.record.model.ReminderEntity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;
import java.util.Set;

/**
 * Room implements the synchronous queries; getReminder and getAllReminderList wrap them in Rx
 * types here, since Room's own RxJava 2 support is not used.
 */
@Dao
public abstract class ReminderDAO {

    private final RoomDatabase database;

    public ReminderDAO(RoomDatabase database) {
        this.database = database;
    }

    @Query("SELECT * FROM " + ReminderEntity.TABLE_REMINDER + " WHERE " + ReminderEntity.ID + " = :id")
    protected abstract ReminderEntity queryReminder(long id);

    @Query("SELECT * FROM " + ReminderEntity.TABLE_REMINDER)
    protected abstract List<ReminderEntity> queryAllReminder();

    /**
     * A missing row makes the callable return null, which the Single reports as an error.
     */
    public Single<ReminderEntity> getReminder(long id) {
        return Single.fromCallable(() -> queryReminder(id));
    }

    /**
     * Emits the whole table on subscription and again after every change to it, until disposed.
     */
    public Flowable<List<ReminderEntity>> getAllReminderList() {
        return Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(ReminderEntity.TABLE_REMINDER) {
                @Override
                public void onInvalidated(@NonNull Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(queryAllReminder());
                    }
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(queryAllReminder());
        }, BackpressureStrategy.LATEST);
    }

    @Query("DELETE FROM " + ReminderEntity.TABLE_REMINDER + " WHERE " + ReminderEntity.ID + " = :reminderId")
    public abstract int deleteReminder(long reminderId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract List<Long> insertAllReminder(List<ReminderEntity> list);

    @Delete
    public abstract int delete(List<ReminderEntity> list);

    @Update
    public abstract int updateReminder(ReminderEntity reminderEntity);
}
