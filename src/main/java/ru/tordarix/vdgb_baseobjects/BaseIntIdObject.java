/*
 * Holds an int id that cannot change and makes it Parcelable. writeToParcel writes exactly one
 * int, and the protected Parcel constructor, used by CREATOR, reads it back in the same order.
 */
package ru.tordarix.vdgb_baseobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseIntIdObject implements Parcelable {
	private final int mId;
	
	public BaseIntIdObject(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
	}
	
	protected BaseIntIdObject(Parcel in) {
		this.mId = in.readInt();
	}
	
	public static final Creator<BaseIntIdObject> CREATOR = new Creator<BaseIntIdObject>() {
		@Override
		public BaseIntIdObject createFromParcel(Parcel in) {
			return new BaseIntIdObject(in);
		}
		
		@Override
		public BaseIntIdObject[] newArray(int size) {
			return new BaseIntIdObject[size];
		}
	};
}
