/*
 * Wraps one entry of a feed list, tagging it as either an article or an ad and recording its
 * index.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;

public class FeedModel implements Serializable {
    /**
     * Tells a consumer which kind of entry this is; the no-arg constructor leaves type null until
     * setType is called.
     */
    public enum FeedItemType{
        Article,
        Ad
    }
    private int index;
    private ArticleModel article;

    private FeedItemType type;
    public FeedModel() {
    }

    public FeedModel(int index, ArticleModel article, FeedItemType type) {
        this.index = index;
        this.article = article;
        this.type = type;
    }

    public ArticleModel getArticle() {
        return article;
    }

    public int getIndex() { return index; }

    public FeedItemType getType() {
        return type;
    }

    public void setArticle(ArticleModel article) {
        this.article = article;
    }
    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(FeedItemType type) {
        this.type = type;
    }
}
