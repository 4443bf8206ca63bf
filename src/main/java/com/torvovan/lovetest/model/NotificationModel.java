package com.torvovan.lovetest.model;

/**
 * A received notification as stored on the device. type is "feed", "horoscope" or "web"; content
 * holds the article id or the horoscope date, link the web address.
 */
public class NotificationModel {
    private long id;
    private String title;
    private String content;
    private String type;
    private String image;
    private String link;
    private boolean read;
    private String created_at;

    public NotificationModel(long id, String title, String content, String type, String image,
                             String link, boolean read, String created_at) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.image = image;
        this.link = link;
        this.read = read;
        this.created_at = created_at;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getCreated_at() {
        return created_at;
    }
}
