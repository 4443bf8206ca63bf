package com.torvovan.lovetest.data;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * Rows are keyed by the sign index itself (0..11); sign 0 is written explicitly, because an
 * insert through the entity would treat id 0 as "generate one".
 */
@Dao
public interface SignDao {

    @Query("INSERT OR REPLACE INTO sign (_id, compatibilities) VALUES (:sign, :compatibilities)")
    void save(long sign, String compatibilities);

    @Query("SELECT compatibilities FROM sign WHERE _id = :sign")
    String compatibilities(long sign);

    @Query("SELECT compatibilities FROM sign ORDER BY _id LIMIT 1")
    String anyCompatibilities();
}
