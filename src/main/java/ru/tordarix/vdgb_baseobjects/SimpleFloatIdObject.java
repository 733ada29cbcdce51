/*
 * Pairs a float id, kept by BaseFloatIdObject, with an optional name. To parcel it, the base
 * fields are written first and the name after them.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleFloatIdObject extends BaseFloatIdObject {

    private final String mName;

    public SimpleFloatIdObject(float id, String name){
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
    public static final Parcelable.Creator<SimpleFloatIdObject> CREATOR = new Parcelable.Creator<SimpleFloatIdObject>() {

        public SimpleFloatIdObject createFromParcel(Parcel in) {
            return new SimpleFloatIdObject(in);
        }

        @Override
        public SimpleFloatIdObject[] newArray(int i) {
            return new SimpleFloatIdObject[i];
        }
    };


    /**
     * The reading order must match writeToParcel; changing one side alone misreads the name.
     */
    protected SimpleFloatIdObject(Parcel parcel) {
        super(parcel);
        this.mName = parcel.readString();
    }

}
