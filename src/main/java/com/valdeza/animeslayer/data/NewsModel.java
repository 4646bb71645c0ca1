/*
 * A plain holder for one news item: five strings set through a constructor or setters. It has no
 * Gson or Realm annotations, so callers fill it by hand.
 */
package com.valdeza.animeslayer.data;

public class NewsModel {
    private String title;
    private String text;
    private String img;
    private String video;
    private String src;


    public NewsModel() {
    }

    public NewsModel(String title, String text, String img,String video,String src) {
        this.title = title;
        this.text = text;
        this.img = img;
        this.video = video;
        this.src =  src;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    /**
     * getViedo and setViedo are the accessors for the video field.
     */
    public String getViedo() {
        return video;
    }

    public String getSrc() {
        return src;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setViedo(String video) {
        this.video = video;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
