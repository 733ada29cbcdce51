/*
 * Pairs an int id, kept by BaseIntIdObject, with an optional name. Response builds on it by
 * storing its error code as the id.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleIntIdObject extends BaseIntIdObject {

    private final String mName;

    public SimpleIntIdObject(int id, String name){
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
    public static final Parcelable.Creator<SimpleIntIdObject> CREATOR = new Parcelable.Creator<SimpleIntIdObject>() {

        public SimpleIntIdObject createFromParcel(Parcel in) {
            return new SimpleIntIdObject(in);
        }

        @Override
        public SimpleIntIdObject[] newArray(int i) {
            return new SimpleIntIdObject[i];
        }
    };


    /**
     * Reads in the order writeToParcel writes. Subclasses such as Response read their own fields
     * after this.
     */
    protected SimpleIntIdObject(Parcel parcel) {
        super(parcel);
        this.mName = parcel.readString();
    }

}
