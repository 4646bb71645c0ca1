/*
 * Holds one anime entry, both as Gson's target for the server's JSON and as a Realm-stored row.
 * @SerializedName maps the server's capitalised keys onto the fields. The id field is the primary
 * key, so copyToRealmOrUpdate replaces a row with the same id rather than adding one. Genres
 * arrive as JSON array text in genre, and getNewGen turns that text into a list.
 */
package com.valdeza.animeslayer.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmModule;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The module annotation includes every model class, and this class is what
 * RealmController.getRealm passes to modules().
 */
@RealmModule(allClasses = true,library = true)
public class Animelist extends RealmObject {

    /**
     * Maps the JSON key "ID". Two rows can never share an id; a second insert with the same id
     * updates the first.
     */
    @PrimaryKey
    @SerializedName("ID")
    private String id;


    @SerializedName("Title")
    private String anime_title;
    @SerializedName("img")
    private String img_url;
    @SerializedName("Year")
    private String year;
    @SerializedName("Gen")
    private String genre;
    private String create_time;
    @SerializedName("season")
    private String season;
    @SerializedName("keywords")
    private String keywords;
    @SerializedName("rating")
    private String rating;
    @SerializedName("State")
    private String State;
    @SerializedName("type")
    private String type;
    @SerializedName("RelatedID")
    private String RelatedID;
    /**
     * Rate and rating are separate fields, filled from the distinct keys "Rate" and "rating".
     */
    @SerializedName("Rate")
    private String  Rate;
    @SerializedName("animekay")
    private String  animekay;
    @SerializedName("time")
    private String eps_title;

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getEps_title() {
        return eps_title;
    }

    public void setEps_title(String eps_title) {
        this.eps_title = eps_title;
    }

    /**
     * The argument order differs from the field order (State comes before rating). Rate,
     * RelatedID, animekay and eps_title are left null.
     */
    public Animelist(String id,
                String anime_title, String img_url, String year,
                String State,String rating,String genre, String type,
                String keywords, String season, String create_time) {
        this.id = id;
        this.anime_title = anime_title;
        this.img_url = img_url;
        this.year = year;
        this.State = State;
        this.rating = rating;
        this.genre = genre;
        this.type = type;
        this.keywords = keywords;
        this.season = season;
        this.create_time= create_time;

    }

    /**
     * Realm and Gson both need this no-argument constructor to create instances.
     */
    public Animelist() {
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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        this.State = state;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * getKeyswords and getKeywords, and their setters, read and write the same keywords field.
     */
    public String getKeyswords() {
        return keywords;
    }

    public void setKeyswords(String keywords) {
        this.keywords = keywords;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getRelatedID() {
        return RelatedID;
    }

    public void setRelatedID(String relatedID) {
        this.RelatedID = relatedID;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getAnimekay() {
        return animekay;
    }

    public void setAnimekay(String animekay) {
        this.animekay = animekay;
    }

    /**
     * Parses genre as a JSON array and converts each element with toString. For example,
     * ["Action","Drama"] gives [Action, Drama], [1] gives ["1"] and [] gives an empty list. Null
     * or non-array text such as "Action" throws inside the try and yields null, so callers must
     * tell null apart from empty.
     */
    public ArrayList<String> getNewGen(){
        ArrayList<String> genres = null;
        try{
            JSONArray jsonArray = new JSONArray(getGenre());
            genres = new ArrayList<String>();
            for(int i = 0; i<jsonArray.length(); i++){
                genres.add(jsonArray.get(i).toString());
            }
        }catch (Exception x){
            // The exception is only re-stamped, not logged or rethrown.
            x.fillInStackTrace();
            genres = null;
        }
        return genres;
    }
}
