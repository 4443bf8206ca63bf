/*
 * Room queries over the notifications table, where a read flag of NULL and a flag of 0 both count
 * as unread.
 */
package com.torvovan.lovetest.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.torvovan.lovetest.data.entities.NotificationEntity;

import java.util.List;

@Dao
public interface NotificationDao {

    /**
     * Returns the generated row id of the new notification.
     */
    @Insert
    long insert(NotificationEntity notification);

    /**
     * Newest first; a null type means every type.
     */
    @Query("SELECT * FROM notifications WHERE :type IS NULL OR notification_type = :type ORDER BY _id DESC")
    List<NotificationEntity> list(String type);

    @Query("UPDATE notifications SET notification_read = 1 WHERE _id = :id")
    void markRead(long id);

    /**
     * Counts NULL as unread too, matching CRUD, which treats only a value of 1 as read.
     */
    @Query("SELECT COUNT(*) FROM notifications WHERE notification_read IS NULL OR notification_read = 0")
    int countUnread();

    /**
     * Removes every row, whatever its type or read state.
     */
    @Query("DELETE FROM notifications")
    void clear();
}
