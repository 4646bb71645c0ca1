/*
 * Holds eleven String values for one notification record, stored exactly as given, with no checks
 * or conversion in any accessor. It is built either empty and then filled through setters, or all
 * at once through the eleven-argument constructor. Unlike RecommendM, it does not implement
 * Serializable. A flag-like value such as seen is kept as text, so callers must compare or parse
 * it themselves.
 */
package com.valdeza.animeslayer.data;

public class notification_model {

    private String id,commentId,commtitle,toUser,create_date,seen, username, email, acctype, img,blocked;

    /**
     * Every field stays null until its setter runs.
     */
    public notification_model(){

    }

    /**
     * All eleven parameters are Strings matched only by position, so passing them in the wrong
     * order still compiles and stores values in the wrong fields.
     */
    public notification_model(String id, String commentId, String commtitle, String toUser, String create_date, String seen, String username,
                              String email, String acctype, String img,String blocked) {
        this.id = id;
        this.commentId = commentId;
        this.commtitle = commtitle;
        this.toUser = toUser;
        this.create_date = create_date;
        this.seen = seen;
        this.username = username;
        this.email = email;
        this.acctype = acctype;
        this.img = img;
        this.blocked=blocked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommtitle() {
        return commtitle;
    }

    public void setCommtitle(String commtitle) {
        this.commtitle = commtitle;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAcctype() {
        return acctype;
    }

    public void setAcctype(String acctype) {
        this.acctype = acctype;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }
}
