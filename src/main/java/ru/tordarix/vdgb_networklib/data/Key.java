/*
 * Holds an identified key as two strings, an exponent and a modulus, and lets it pass between
 * Android components through Parcel. The id lives in the base class, and getKeyForId picks a key
 * out of a list by that id.
 */
package ru.tordarix.vdgb_networklib.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.tordarix.vdgb_baseobjects.BaseStrIdObject;

@SuppressWarnings("unused")
public class Key extends BaseStrIdObject {
    private final String mExponent;
    private final String mModulus;

    public Key(@NonNull String id, @NonNull String exponent, @NonNull String modulus) {
        super(id);
        mExponent = exponent;
        mModulus = modulus;
    }

    public String getExponent() {
        return mExponent;
    }

    public String getModulus() {
        return mModulus;
    }

    /**
     * Scans in list order and returns the first key whose id equals the given one; returns null
     * when nothing matches, including for an empty list.
     */
    @Nullable
    public static Key getKeyForId(@NonNull List<Key> keyList, @NonNull String id) {
        for(Key key : keyList) {
            if(key.getId().equals(id)) return key;
        }
        return null;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mExponent);
        dest.writeString(mModulus);
    }

    /**
     * Must read in the order writeToParcel writes: base fields, then exponent, then modulus;
     * swapping them would exchange the two values.
     */
    protected Key(@NonNull Parcel in) {
        super(in);
        mExponent = in.readString();
        mModulus = in.readString();
    }

    @NonNull
    public static final Parcelable.Creator<Key> CREATOR = new Parcelable.Creator<Key>() {
        @Override
        public Key createFromParcel(Parcel source) {
            return new Key(source);
        }

        @Override
        public Key[] newArray(int size) {
            return new Key[size];
        }
    };
    //endregion
}
