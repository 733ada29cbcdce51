package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id object that carries one arbitrary payload. The payload must be of a type Parcel.writeValue
 * supports, or writing it throws.
 */
public class SimpleDataObject<T, TData> extends BaseIdObject<T> {

    private final TData mData;

    public SimpleDataObject(T id, TData data){
        super( id);
        this.mData = data;
    }

    public TData getData(){
        return mData;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel,i);
        parcel.writeValue(this.mData);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SimpleDataObject> CREATOR = new Parcelable.Creator<SimpleDataObject>() {

        public SimpleDataObject createFromParcel(Parcel in) {
            return new SimpleDataObject(in);
        }

        @Override
        public SimpleDataObject[] newArray(int i) {
            return new SimpleDataObject[i];
        }
    };


    protected SimpleDataObject(Parcel parcel) {
        super(parcel);
        // The value is read with this class's loader. A payload type that loader cannot see fails
        // to unmarshal. The cast is unchecked, so a wrong type only shows up later, where
        // getData's result is used.
        this.mData = (TData) parcel.readValue(getClass().getClassLoader());
    }

}
