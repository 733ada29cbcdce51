/*
 * Serializable record of one operation on a pledge: a TYPE_ code, a Date, an optional description
 * and the Items it applies to. The item list starts as an empty ArrayList, so getItems returns
 * null only if setItems was given null. setItems stores the list it is given, not a copy.
 */
package ru.tordarix.lombard.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.tordarix.vdgb_baseobjects.Date;

public class Operation implements Serializable{
    /**
     * Unlike the Event and Ticket codes these are not final, so they are not compile-time
     * constants and cannot be used as switch case labels.
     */
    public static int TYPE_LAID = 0;
    public static int TYPE_EXTENDED = 1;
    public static int TYPE_PARTIAL_BUYOUT = 2;
    public static int TYPE_PARTIAL_BUYOUT_WITH_RELAID = 3;
    public static int TYPE_BUYOUT = 4;
    public static int TYPE_PARTIAL_SALE = 5;
    public static int TYPE_SALE = 6;
    public static int TYPE_WITHDRAWAL = 7;

    private Date mDate;
    private int mType;
    private String mDescription;
    /**
     * Created eagerly, so a new Operation has an empty list that callers can add to.
     */
    private List<Item> mItems = new ArrayList<>();

    public Operation(int type, Date date) {
        mType = type;
        mDate = date;
    }

    public Operation(int type, long timeInMillis) {
        mType = type;
        mDate = new Date(timeInMillis);
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setDate(long timeInMillis) {
        mDate = new Date(timeInMillis);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setItems(List<Item> items) {
        mItems = items;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Date getDate() {
        return mDate;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Item> getItems() {
        return mItems;
    }
}
