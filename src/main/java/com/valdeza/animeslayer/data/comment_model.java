/*
 * Holds a set of comment fields, a second set of user fields such as username, email and acctype,
 * and one org.json JSONArray, all stored exactly as passed in. It is built either empty and then
 * filled through setters, or in one call through the nineteen-argument constructor. The accessors
 * only store and return fields. Values such as ilike, dislike and replayCount are Strings, so any
 * arithmetic or comparison must parse them at the call site.
 */
package com.valdeza.animeslayer.data;

import org.json.JSONArray;

public class comment_model {
   /**
    * Eighteen String fields in total across this line and the next; each one is null until the
    * constructor or its setter assigns it.
    */
   private String id,commtxt,nowdate,userid,time,ilike,dislike,like_user,dislike_user,replayCount,commentTitle;
    private String username, email, acctype, allowWatch, active_at, img,blocked;
    private JSONArray lastcomment;
    /**
     * Leaves every field null, lastcomment included, so readers of getLastcomment must handle
     * null.
     */
    public comment_model(){

    }
    /**
     * The first eighteen parameters are all Strings and are matched only by position, so swapping
     * two arguments still compiles and silently stores values in the wrong fields. Note that
     * commentTitle comes after replayCount and just before the JSONArray.
     */
    public comment_model(String id,String commtxt,String nowdate,String userid,
                         String time,String ilike,String dislike,String like_user,String dislike_user,
                         String username,String email,String acctype,String allowWatch,String active_at,String img, String blocked,String replayCount, String commentTitle
    ,JSONArray lastcomment){
        this.id=id;
        this.commtxt=commtxt;
        this.nowdate=nowdate;
        this.userid=userid;
        this.time=time;
        this.ilike=ilike;
        this.dislike=dislike;
        this.like_user=like_user;
        this.dislike_user=dislike_user;
        this.username=username;
        this.email=email;
        this.acctype=acctype;
        this.allowWatch=allowWatch;
        this.active_at=active_at;
        this.img=img;
        this.blocked=blocked;
        this.replayCount=replayCount;
        // The array is stored by reference, not copied, so later edits to the caller's JSONArray
        // show up through getLastcomment.
        this.lastcomment=lastcomment;
        this.commentTitle=commentTitle;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(String replayCount) {
        this.replayCount = replayCount;
    }

    /**
     * Returns the same JSONArray instance, so a caller that modifies it changes this model's data.
     */
    public JSONArray getLastcomment() {
        return lastcomment;
    }

    public void setLastcomment(JSONArray lastcomment) {
        this.lastcomment = lastcomment;
    }

    public String getAcctype() {
        return acctype;
    }

    public String getActive_at() {
        return active_at;
    }

    public String getAllowWatch() {
        return allowWatch;
    }

    public String getCommtxt() {
        return commtxt;
    }

    public String getDislike() {
        return dislike;
    }

    public String getDislike_user() {
        return dislike_user;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getIlike() {
        return ilike;
    }

    public String getImg() {
        return img;
    }

    public String getLike_user() {
        return like_user;
    }

    public String getNowdate() {
        return nowdate;
    }

    public String getTime() {
        return time;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setAcctype(String acctype) {
        this.acctype = acctype;
    }

    public void setActive_at(String active_at) {
        this.active_at = active_at;
    }

    public void setAllowWatch(String allowWatch) {
        this.allowWatch = allowWatch;
    }

    public void setCommtxt(String commtxt) {
        this.commtxt = commtxt;
    }

    public void setDislike(String dislike) {
        this.dislike = dislike;
    }

    public void setDislike_user(String dislike_user) {
        this.dislike_user = dislike_user;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIlike(String ilike) {
        this.ilike = ilike;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLike_user(String like_user) {
        this.like_user = like_user;
    }

    public void setNowdate(String nowdate) {
        this.nowdate = nowdate;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }
}
