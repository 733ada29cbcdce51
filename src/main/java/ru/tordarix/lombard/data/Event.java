/*
 * Serializable record of a dated event with one of the three TYPE_ codes and a description. The
 * constructor and setDate accept either a Date or a millisecond timestamp, which is wrapped in a
 * new Date. Ticket keeps a list of these and picks from it by date or by type.
 */
package ru.tordarix.lombard.data;

import java.io.Serializable;

import ru.tordarix.vdgb_baseobjects.Date;

public class Event implements Serializable{

    public static final int TYPE_LOAN = 0;
    public static final int TYPE_GRACE_PERIOD = 1;
    public static final int TYPE_REMAINS = 2;

    /**
     * These fields are package-private, so other classes in this package can read or change them
     * directly without the setters.
     */
    int mType;
    Date mDate;
    String mDescription;

    public Event(Date date, int type, String description) {
        mDate = date;
        mType = type;
        mDescription = description;
    }

    public Event(long timeInMillies, int type, String description) {
        mDate = new Date(timeInMillies);
        mType = type;
        mDescription = description;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setDate(long timeInMillies) {
        mDate = new Date(timeInMillies);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public Date getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

}
