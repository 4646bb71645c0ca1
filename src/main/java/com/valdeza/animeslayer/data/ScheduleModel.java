/*
 * Holds a title, id and inDay as Strings, filled either by setters or by the three-argument
 * constructor.
 */
package com.valdeza.animeslayer.data;

public class ScheduleModel {

    private String title;
    private String id;
    private String inDay;

    public ScheduleModel() {
    }

    public ScheduleModel(String title, String id, String inDay) {
        super();
        this.title = title;
        this.id = id;
        this.inDay = inDay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessors are named In_day while the field is inDay; renaming one leaves the other
     * untouched.
     */
    public String getIn_day() {
        return inDay;
    }

    public void setIn_day(String inDay) {
        this.inDay = inDay;
    }


}
