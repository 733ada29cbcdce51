/*
 * Holds a float id that cannot change and makes it Parcelable. writeToParcel writes one float, and
 * the protected Parcel constructor, called by CREATOR, reads that same float back.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseFloatIdObject implements Parcelable {
    private final float mId;

    public BaseFloatIdObject(float id) {
        mId = id;
    }

    public float getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mId);
    }

    /**
     * A subclass that calls this constructor with super(in) reads the float first, so any fields
     * it adds must come after the float in its own writeToParcel.
     */
    protected BaseFloatIdObject(Parcel in) {
        this.mId = in.readFloat();
    }

    public static final Creator<BaseFloatIdObject> CREATOR = new Creator<BaseFloatIdObject>() {
        @Override
        public BaseFloatIdObject createFromParcel(Parcel in) {
            return new BaseFloatIdObject(in);
        }

        @Override
        public BaseFloatIdObject[] newArray(int size) {
            return new BaseFloatIdObject[size];
        }
    };
}
