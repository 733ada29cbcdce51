/*
 * Holds one pledged item. The id and name are fixed at construction; the count and the two sums
 * are set afterwards, and each sum setter wraps its double in a new Sum.
 */
package ru.tordarix.lombard.data;

import java.io.Serializable;

import ru.tordarix.vdgb_baseobjects.Sum;

/**
 * One pledged item of a ticket: its code (the id), name, count and the valuation and credit sums.
 */
public class Item implements Serializable {
    private String mId;
    private String mName;
    /**
     * Count stays 0 and both sum fields stay null until their setters run, so readers must allow
     * for null sums.
     */
    private int mCount;
    private Sum mValuationSum;
    private Sum mCreditSum;

    public Item(String id, String name) {
        mId = id;
        mName = name;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setValuationSum(double valuationSum) {
        mValuationSum = new Sum(valuationSum);
    }

    public void setCreditSum(double creditSum) {
        mCreditSum = new Sum(creditSum);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public Sum getValuationSum() {
        return mValuationSum;
    }

    public Sum getCreditSum() {
        return mCreditSum;
    }
}
