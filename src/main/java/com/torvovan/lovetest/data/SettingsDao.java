/*
 * Reads and writes the settings row. get returns the row with the lowest _id, or null when the
 * table is empty.
 */
package com.torvovan.lovetest.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.torvovan.lovetest.data.entities.SettingsEntity;

/**
 * The settings table holds a single row.
 */
@Dao
public interface SettingsDao {

    @Query("SELECT * FROM settings ORDER BY _id LIMIT 1")
    SettingsEntity get();

    /**
     * On a key conflict the existing row is overwritten instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(SettingsEntity settings);
}
