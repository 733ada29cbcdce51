/*
 * Holds a String id that cannot change and makes it Parcelable. writeToParcel and the protected
 * Parcel constructor used by CREATOR write and read one string, and Parcel carries a null id
 * through as null.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseStrIdObject implements Parcelable {
	private final String mId;
	
	public BaseStrIdObject(String id) {
		mId = id;
	}
	
	public String getId() {
		return mId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
	}
	
	protected BaseStrIdObject(Parcel in) {
		this.mId = in.readString();
	}
	
	public static final Creator<BaseStrIdObject> CREATOR = new Creator<BaseStrIdObject>() {
		@Override
		public BaseStrIdObject createFromParcel(Parcel in) {
			return new BaseStrIdObject(in);
		}
		
		@Override
		public BaseStrIdObject[] newArray(int size) {
			return new BaseStrIdObject[size];
		}
	};
}
