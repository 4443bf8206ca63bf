/*
 * Room queries over the bookmarked_article table, keyed by the article's _id.
 */
package com.torvovan.lovetest.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.torvovan.lovetest.data.entities.BookmarkedArticleEntity;

import java.util.List;

@Dao
public interface BookmarkDao {

    /**
     * On a key conflict the old row is overwritten rather than failing, so bookmarking the same
     * article twice is harmless.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(BookmarkedArticleEntity bookmark);

    @Query("DELETE FROM bookmarked_article WHERE _id = :id")
    void delete(long id);

    /**
     * CRUD.isBookmarked treats any count above zero as bookmarked.
     */
    @Query("SELECT COUNT(*) FROM bookmarked_article WHERE _id = :id")
    int count(long id);

    /**
     * Ascending ids, which CRUD joins with commas.
     */
    @Query("SELECT _id FROM bookmarked_article ORDER BY _id")
    List<Long> ids();
}
