/*
 * Pairs a long id, kept by BaseLongIdObject, with an optional name. To parcel it, the base fields
 * are written first and the name after them.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleLongIdObject extends BaseLongIdObject {

    private final String mName;

    public SimpleLongIdObject(long id, String name){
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
    public static final Parcelable.Creator<SimpleLongIdObject> CREATOR = new Parcelable.Creator<SimpleLongIdObject>() {

        public SimpleLongIdObject createFromParcel(Parcel in) {
            return new SimpleLongIdObject(in);
        }

        @Override
        public SimpleLongIdObject[] newArray(int i) {
            return new SimpleLongIdObject[i];
        }
    };


    /**
     * Must read in the same order that writeToParcel writes. Changing one side alone misreads the
     * name.
     */
    protected SimpleLongIdObject(Parcel parcel) {
        super(parcel);
        this.mName = parcel.readString();
    }

}
