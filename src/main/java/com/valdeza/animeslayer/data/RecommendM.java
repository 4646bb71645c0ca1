/*
 * Holds one record made of two parallel sets of values, the unsuffixed fields alongside those
 * ending in 1 or 2, plus animeid and a list of RecommendP entries. Every accessor stores or
 * returns its field as is, with no checks or conversion, so String fields read as null and int
 * fields as 0 until set. The class is Serializable, so the whole object, recommendp included, can
 * be written out in one piece.
 */
package com.valdeza.animeslayer.data;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping a field makes copies serialized earlier fail to deserialize.
 */
public class RecommendM implements Serializable {

    /**
     * All nineteen values are kept as Strings, so callers that compare them or do arithmetic on
     * them must parse them first.
     */
    private String anime1,anime2,dec,img1,img2,udate,uname,rate,state,time,typea,year,year2,rate2,state2,time2,typea2,type1,type2;
    /**
     * A value of 0 cannot be told apart from an id that was never set, since 0 is the int default.
     */
    private int id2,id1,animeid;
    /**
     * Serializable requires this list's elements to serialize too, so RecommendP is Serializable.
     */
    private List<RecommendP> recommendp;

    public  void setAnimeid(int animeid){
        this.animeid=animeid;
    }
    public void setType1(String type1){
        this.type1=type1;
    }
    public void setType2(String type2){
        this.type2=type2;
    }
    public String getType1(){
        return this.type1;
    }
    public String getType2(){
        return this.type2;
    }
    public int getAnimeid(){
        return this.animeid;
    }
    public int getId2() {
        return id2;
    }

    public void setId2(int id2) {
        this.id2= id2;
    }

    public void setId1(int id1) {
        this.id1= id1;
    }

    public int getId1() {
        return id1;
    }

    public void setAnime1(String anime1){
        this.anime1=anime1;
    }

    public void setAnime2(String anime2){
        this.anime2=anime2;
    }

    public void setDec(String dec){
        this.dec=dec;
    }

    public void setImg1(String img1){
        this.img1=img1;
    }

    public void setImg2(String img2){
        this.img2=img2;
    }

    public void setUdate(String udate){
        this.udate=udate;
    }

    public void setUname(String uname){
        this.uname=uname;
    }

    public String getAnime1(){
        return this.anime1;
    }

    public String getAnime2(){
        return this.anime2;
    }

    public String getDec(){
        return this.dec;
    }

    public String getImg1(){
        return this.img1;
    }

    public String getImg2(){
        return this.img2;
    }

    public String getUdate(){
        return this.udate;
    }

    public String getUname(){
        return this.uname;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setState(String state){
        this.state=state;
    }

    public void setTime(String time){
        this.time=time;
    }

    public void setTypea(String typea){
        this.typea=typea;
    }

    public void setYear(String year){
        this.year=year;
    }

    public String getRate() {
        return this.rate;
    }

    public String getState() {
        return this.state;
    }

    public String getTime() {
        return this.time;
    }

    public String getTypea() {
        return this.typea;
    }

    public String getYear() {
        return this.year;
    }

    public void setRate2(String rate2){this.rate2=rate2;}
    public void setState2(String state2){this.state2=state2;}
    public void setTime2(String time2){this.time2=time2;}
    public void setTypea2(String typea2){this.typea2=typea2;}
    public void setYear2(String year2){this.year2=year2;}
    public String getRate2(){return this.rate2;}
    public String getState2(){return this.state2;}
    public String getTime2(){return this.time2;}
    public String getTypea2(){return this.typea2;}
    public String getYear2(){return this.year2;}
    public List<RecommendP> getRecommendp() {
        return recommendp;
    }

    /**
     * The List object itself must also be serializable, for example an ArrayList, or writing this
     * object throws NotSerializableException. The getter and setter pass the same reference in and
     * out, so changes made through either are seen by this object.
     */
    public void setRecommendp(List<RecommendP> recommendp) {
        this.recommendp = recommendp;
    }

}
