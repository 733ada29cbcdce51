/*
 * Holds an account's id together with either a lombard id or an exponent and modulus string pair,
 * filled through one of the constructors or the chainable setters. The static getAccount looks an
 * account up in a list by id.
 */
package ru.tordarix.lombard.data;

import java.util.List;

public class Account {

    public static final String DEMO_ACCOUNT_ID = "demo";

    private String mId;
    private String mLombardId;
    private String mExponent;
    private String mModulus;

    public Account() {
    }

    public Account(String id, String lombardId) {
        mId = id;
        mLombardId = lombardId;
    }

    public Account(String id, String exponent, String modulus) {
        mId = id;
        mExponent = exponent;
        mModulus = modulus;
    }

    public Account setId(String id) {
        mId = id;
        return this;
    }

    public Account setExponent(String exponent) {
        mExponent = exponent;
        return this;
    }

    public Account setModulus(String modulus) {
        mModulus = modulus;
        return this;
    }

    public String getId() {
        return mId;
    }

    public String getExponent() {
        return mExponent;
    }

    public String getModulus() {
        return mModulus;
    }

    /**
     * Scans the list in order and returns the first account whose id equals the given one, or null
     * when none matches. Each stored account must have a non-null id, since equals is called on
     * it.
     */
    public static Account getAccount(List<Account> accounts, String id) {
        for(Account account : accounts)
            if(account.getId().equals(id))
                return account;

        return null;
    }

    public String getLombardId() {
        return mLombardId;
    }

}
