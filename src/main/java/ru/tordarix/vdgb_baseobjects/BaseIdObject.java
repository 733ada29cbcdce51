/*
 * Holds a generic id that cannot change and parcels it with Parcel.writeValue, which tags the
 * value with its type. Only types that writeValue supports can be written.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseIdObject<T> implements Parcelable {
    private final T mId;

    public BaseIdObject(T id) {
        mId = id;
    }

    public T getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
    }

    @SuppressWarnings("unchecked")
    protected BaseIdObject(Parcel in) {
        // readValue returns Object, so the cast to T is unchecked. The class loader of the
        // object's runtime class resolves any Parcelable or Serializable id.
        this.mId = (T) in.readValue(getClass().getClassLoader());
    }

    /**
     * Always builds a plain BaseIdObject, even when the parcel was written by a subclass.
     */
    public static final Creator<BaseIdObject> CREATOR = new Creator<BaseIdObject>() {
        @Override
        public BaseIdObject createFromParcel(Parcel in) {
            return new BaseIdObject(in);
        }

        @Override
        public BaseIdObject[] newArray(int size) {
            return new BaseIdObject[size];
        }
    };
}
