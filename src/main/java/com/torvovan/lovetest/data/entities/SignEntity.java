package com.torvovan.lovetest.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table "sign". The key column is "_id".
 */
@Entity(tableName = "sign")
public class SignEntity {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    /**
     * All compatibility data for a row lives in this one text column.
     */
    public String compatibilities;

    public SignEntity(long id, String compatibilities) {
        this.id = id;
        this.compatibilities = compatibilities;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompatibilities() {
        return compatibilities;
    }

    public void setCompatibilities(String compatibilities) {
        this.compatibilities = compatibilities;
    }
}
