/*
 * Pairs a String id, kept by BaseStrIdObject, with an optional String name. To parcel it, the base
 * fields are written first and the name after them.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleStrIdObject extends BaseStrIdObject {

    private final String mName;

    public SimpleStrIdObject(String id, String name){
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
    public static final Parcelable.Creator<SimpleStrIdObject> CREATOR = new Parcelable.Creator<SimpleStrIdObject>() {

        public SimpleStrIdObject createFromParcel(Parcel in) {
            return new SimpleStrIdObject(in);
        }

        @Override
        public SimpleStrIdObject[] newArray(int i) {
            return new SimpleStrIdObject[i];
        }
    };


    /**
     * Must read in the same order that writeToParcel writes. Changing one side alone misreads the
     * name.
     */
    protected SimpleStrIdObject(Parcel parcel) {
        super(parcel);
        this.mName = parcel.readString();
    }

}
