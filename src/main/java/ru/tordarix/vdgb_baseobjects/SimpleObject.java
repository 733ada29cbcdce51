/*
 * Pairs an id of any type T, kept by BaseIdObject, with an optional name. To parcel it, the base
 * fields are written first and the name after them.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleObject<T> extends BaseIdObject<T> {

    private final String mName;

    public SimpleObject(T id, String name){
        super( id);
        this.mName = name;
    }

    public String getName(){
        return mName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel,i);
        parcel.writeString(mName);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SimpleObject> CREATOR = new Parcelable.Creator<SimpleObject>() {

        public SimpleObject createFromParcel(Parcel in) {
            return new SimpleObject(in);
        }

        @Override
        public SimpleObject[] newArray(int i) {
            return new SimpleObject[i];
        }
    };


    /**
     * Reads the base fields and then the name, in the same order that writeToParcel writes them.
     */
    protected SimpleObject(Parcel parcel) {
        super(parcel);
        this.mName = parcel.readString();
    }

}
