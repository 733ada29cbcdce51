/*
 * Holds a double id that cannot change and makes it Parcelable. writeToParcel writes that single
 * double, and the protected Parcel constructor, reached through CREATOR, reads it back. Any field
 * added later must be written and read in the same order.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseDoubleIdObject implements Parcelable {
	private final double mId;
	
	public BaseDoubleIdObject(double id) {
		mId = id;
	}
	
	public double getId() {
		return mId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mId);
	}
	
	protected BaseDoubleIdObject(Parcel in) {
		this.mId = in.readDouble();
	}
	
	public static final Creator<BaseDoubleIdObject> CREATOR = new Creator<BaseDoubleIdObject>() {
		@Override
		public BaseDoubleIdObject createFromParcel(Parcel in) {
			return new BaseDoubleIdObject(in);
		}
		
		@Override
		public BaseDoubleIdObject[] newArray(int size) {
			return new BaseDoubleIdObject[size];
		}
	};
}
