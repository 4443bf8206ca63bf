package com.torvovan.lovetest.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "notifications")
public class NotificationEntity {

    /**
     * With autoGenerate, a key of 0 on insert lets Room assign the next row id; a non-zero key is
     * stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    @ColumnInfo(name = "notification_title")
    public String title;
    @ColumnInfo(name = "notification_content")
    public String content;
    @ColumnInfo(name = "notification_type")
    public String type;
    @ColumnInfo(name = "notification_image")
    public String image;
    @ColumnInfo(name = "notification_link")
    public String link;
    /**
     * Boxed Integer, so the column is nullable and a row may hold no read value at all;
     * getNotificationRead then returns null rather than a default.
     */
    @ColumnInfo(name = "notification_read")
    public Integer read;
    /**
     * Creation time is kept as text, so the database compares and sorts this column as strings
     * rather than as numbers.
     */
    @ColumnInfo(name = "notification_created_at")
    public String createdAt;

    public NotificationEntity(long id, String title, String content, String type,
                              String image, String link, Integer read, String createdAt) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.image = image;
        this.link = link;
        this.read = read;
        this.createdAt = createdAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNotificationTitle() {
        return title;
    }

    public void setNotificationTitle(String title) {
        this.title = title;
    }

    public String getNotificationContent() {
        return content;
    }

    public void setNotificationContent(String content) {
        this.content = content;
    }

    public String getNotificationType() {
        return type;
    }

    public void setNotificationType(String type) {
        this.type = type;
    }

    public String getNotificationImage() {
        return image;
    }

    public void setNotificationImage(String image) {
        this.image = image;
    }

    public String getNotificationLink() {
        return link;
    }

    public void setNotificationLink(String link) {
        this.link = link;
    }

    public Integer getNotificationRead() {
        return read;
    }

    public void setNotificationRead(Integer read) {
        this.read = read;
    }

    public String getNotificationCreatedAt() {
        return createdAt;
    }

    public void setNotificationCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
