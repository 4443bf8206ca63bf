/*
 * Carries one article with its metadata, like data and a list of related articles as a
 * Serializable bean. The body is kept as one string whose parts, split on a triple-underscore
 * marker, are read back separately as a lead paragraph and a following segment.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleModel implements Serializable {
    private String id;
    private String category;
    private String language;
    private String date;
    private String title;
    private String content;
    private String image;
    private String image_source;
    private String likes;
    private Integer liked;
    /**
     * Starts empty so getRelated returns a list on the no-arg path; the full constructor and
     * setRelated replace it with whatever list is passed, including null.
     */
    private ArrayList<ArticleModel> related = new ArrayList<>();

    public ArticleModel() {
    }

    public ArticleModel(String id, String category, String language, String date, String title, String content, String image, String image_source, String likes, Integer liked, ArrayList<ArticleModel> related) {
        this.id = id;
        this.category = category;
        this.language = language;
        this.date = date;
        this.title = title;
        this.content = content;
        this.image = image;
        this.image_source = image_source;
        this.likes = likes;
        this.liked = liked;
        this.related = related;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_source() {
        return image_source;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getLiked() {
        return liked;
    }

    public String getLikes() {
        return likes;
    }

    /**
     * Returns the text before the first ___ marker, or the whole content when there is no marker;
     * content must be non-null.
     */
    public String getParagraph1() {
        return content.split("___")[0];
    }

    /**
     * Returns only the segment between the first and second ___ markers, so "A___B___C" gives "B";
     * content with no marker has no index 1 and throws ArrayIndexOutOfBoundsException.
     */
    public String getParagraphs() {
        return content.split("___")[1];
    }

    public ArrayList<ArticleModel> getRelated() {
        return related;
    }

    public String getTitle() {
        return title;
    }

    /**
     * True only when liked equals 1, so 0 or 2 both read as not liked; liked must be set first,
     * because unboxing a null Integer throws NullPointerException.
     */
    public boolean isLiked() {

        return liked == 1;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_source(String image_source) {
        this.image_source = image_source;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setRelated(ArrayList<ArticleModel> related) {
        this.related = related;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
