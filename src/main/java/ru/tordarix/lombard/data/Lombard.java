/*
 * Serializable description of a lombard. The constructor fixes the owning account id and the name,
 * while location, phone, info, site and the WorkSchedule are set afterwards. Until their setters
 * are called those fields stay null, so callers reading them, including getWorkSchedule, must
 * handle null.
 */
package ru.tordarix.lombard.data;

import java.io.Serializable;

public class Lombard implements Serializable{

    private String mAccountId;
    private String mName;
    private String mLocation;
    private String mPhone;
    private String mInfo;
    private String mSite;
    /**
     * WorkSchedule also implements Serializable, which serializing a Lombard with a schedule
     * requires.
     */
    private WorkSchedule mWorkSchedule;

    public Lombard(String accountId, String name) {
        mAccountId = accountId;
        mName = name;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setWorkSchedule(WorkSchedule workSchedule) {
        mWorkSchedule = workSchedule;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getName() {
        return mName;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSite() {
        return mSite;
    }

    public String getInfo() {
        return mInfo;
    }

    public WorkSchedule getWorkSchedule() {
        return mWorkSchedule;
    }
}
