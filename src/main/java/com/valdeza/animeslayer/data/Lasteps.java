/*
 * Holds one latest-episode entry, with a subset of Animelist's JSON keys and the same mappings.
 * The id field is its Realm primary key, so saving a list updates rows by id.
 * RealmController.getLasteps can filter these rows on type "1".
 */
package com.valdeza.animeslayer.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true,library = true)
public class Lasteps extends RealmObject {
    @PrimaryKey
    @SerializedName("ID")
    private String id;
    @SerializedName("Title")
    private String anime_title;
    @SerializedName("img")
    private String img_url;
    @SerializedName("type")
    private String type;
    @SerializedName("animekay")
    private String  animekay;
    /**
     * The key "time" maps to eps_title, as in Animelist.
     */
    @SerializedName("time")
    private String eps_title;


    /**
     * animekay is left null and has to be set separately.
     */
    public Lasteps(String id, String anime_title, String img_url, String eps_title,
                   String type) {
        this.id = id;
        this.anime_title = anime_title;
        this.img_url = img_url;
        this.eps_title = eps_title;
        this.type = type;

    }


    /**
     * The no-argument constructor Realm and Gson use to create instances.
     */
    public Lasteps() {
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnime_title() {
        return anime_title;
    }

    public void setAnime_title(String anime_title) {
        this.anime_title = anime_title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }


    public String getEps_title() {
        return eps_title;
    }

    public void setEps_title(String eps_title) {
        this.eps_title = eps_title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAnimekay() {
        return animekay;
    }

    public void setAnimekay(String animekay) {
        this.animekay = animekay;
    }

}
