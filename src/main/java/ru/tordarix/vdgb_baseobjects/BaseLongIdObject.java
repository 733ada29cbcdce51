/*
 * Holds a long id that cannot change and makes it Parcelable. writeToParcel writes exactly one
 * long, and the protected Parcel constructor, used by CREATOR, reads it back in the same order.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseLongIdObject implements Parcelable {
	private final long mId;
	
	public BaseLongIdObject(long id) {
		mId = id;
	}
	
	public long getId() {
		return mId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
	}
	
	protected BaseLongIdObject(Parcel in) {
		this.mId = in.readLong();
	}
	
	public static final Creator<BaseLongIdObject> CREATOR = new Creator<BaseLongIdObject>() {
		@Override
		public BaseLongIdObject createFromParcel(Parcel in) {
			return new BaseLongIdObject(in);
		}
		
		@Override
		public BaseLongIdObject[] newArray(int size) {
			return new BaseLongIdObject[size];
		}
	};
}
