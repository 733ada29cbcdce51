/*
 * Pairs a double id, kept by BaseDoubleIdObject, with an optional name. To parcel it, the base
 * fields are written first and the name after them.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleDoubleIdObject extends BaseDoubleIdObject {

    private final String mName;

    public SimpleDoubleIdObject(double id, String name){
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
    public static final Parcelable.Creator<SimpleDoubleIdObject> CREATOR = new Parcelable.Creator<SimpleDoubleIdObject>() {

        public SimpleDoubleIdObject createFromParcel(Parcel in) {
            return new SimpleDoubleIdObject(in);
        }

        @Override
        public SimpleDoubleIdObject[] newArray(int i) {
            return new SimpleDoubleIdObject[i];
        }
    };


    /**
     * Must read in the same order that writeToParcel writes. Changing one side alone misreads the
     * name.
     */
    protected SimpleDoubleIdObject(Parcel parcel) {
        super(parcel);
        this.mName = parcel.readString();
    }

}
