package com.torvovan.lovetest.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "settings")
public class SettingsEntity {

    /**
     * A key of 0 passed to the constructor lets Room assign a new row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long id;
    /**
     * The three non-key fields are boxed types, so each column accepts null and a row may leave
     * any of them unset.
     */
    @ColumnInfo(name = "rating_completed")
    public Integer ratingCompleted;
    @ColumnInfo(name = "date_firstlaunch")
    public Long dateFirstlaunch;
    public Integer sign;

    public SettingsEntity(long id, Integer ratingCompleted, Long dateFirstlaunch, Integer sign) {
        this.id = id;
        this.ratingCompleted = ratingCompleted;
        this.dateFirstlaunch = dateFirstlaunch;
        this.sign = sign;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Integer getRatingCompleted() {
        return ratingCompleted;
    }

    public void setRatingCompleted(Integer ratingCompleted) {
        this.ratingCompleted = ratingCompleted;
    }

    public Long getDateFirstlaunch() {
        return dateFirstlaunch;
    }

    public void setDateFirstlaunch(Long dateFirstlaunch) {
        this.dateFirstlaunch = dateFirstlaunch;
    }

    public Integer getSign() {
        return sign;
    }

    public void setSign(Integer sign) {
        this.sign = sign;
    }
}
