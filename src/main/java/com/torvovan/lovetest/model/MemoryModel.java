/*
 * Holds one memory post with its author id, text, string timestamps and a list of attached images.
 * getImages hands out the list itself, so any change a caller makes to it shows up in countImages.
 */
package com.torvovan.lovetest.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MemoryModel implements Serializable {
    private String id;
    private String userId;
    private String post;
    private String at;
    private String created;
    /**
     * Initialised empty so countImages returns 0 for a memory built with the no-arg constructor;
     * passing null to the full constructor or setImages makes countImages throw
     * NullPointerException.
     */
    private ArrayList<MemoryImageModel> images = new ArrayList<>();

    public MemoryModel() {
    }

    public MemoryModel(String id, String userId, String post, String at, String created, ArrayList<MemoryImageModel> images) {
        this.id = id;
        this.userId = userId;
        this.post = post;
        this.at = at;
        this.created = created;
        this.images = images;
    }

    public int countImages(){
        return images.size();
    }

    public String getAt() {
        return at;
    }

    public String getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public ArrayList<MemoryImageModel> getImages() {
        return images;
    }

    public String getPost() {
        return post;
    }

    public String getUserId() {
        return userId;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(ArrayList<MemoryImageModel> images) {
        this.images = images;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
