package com.torvovan.lovetest.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table "bookmarked_article". The key column is stored as "_id", so raw queries must use that
 * name, not "id".
 */
@Entity(tableName = "bookmarked_article")
public class BookmarkedArticleEntity {

    /**
     * With autoGenerate, inserting a row with id 0 lets SQLite assign the key.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    public String title;

    public BookmarkedArticleEntity(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
