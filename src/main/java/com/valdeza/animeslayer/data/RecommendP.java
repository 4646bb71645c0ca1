/*
 * Holds two int ids and three Strings for one entry, built either empty and then filled by
 * setters, or all at once through the five-argument constructor.
 */
package com.valdeza.animeslayer.data;

import java.io.Serializable;

public class RecommendP implements Serializable {
    /**
     * These fields are package-private, so code in this package can read or write them directly
     * without going through the accessors.
     */
    int id1;
    int id2;
    String user;
    String date;
    String text;

    public RecommendP() {

    }

    public RecommendP(int id1, int id2, String user, String date, String text) {
        this.id1 = id1;
        this.id2 = id2;
        this.user = user;
        this.date = date;
        this.text = text;
    }

    public int getId1() {
        return id1;
    }

    public void setId1(int id1) {
        this.id1 = id1;
    }

    public int getId2() {
        return id2;
    }

    public void setId2(int id2) {
        this.id2 = id2;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
