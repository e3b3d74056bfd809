/*
 * Carries either one or two int arguments, each -1 when not given, or a single object; each
 * constructor fills only its own fields.
 */
package com.jalroVia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Params implements Parcelable {
	public int args1 = -1;
	public int args2 = -1;
	public Object obj;
	
	public Params(int arg1) {
		args1 = arg1;
	}
	
	public Params(Object obj) {
		this.obj = obj;
	}
	
	public Params(int arg1, int arg2) {
		args1 = arg1;
		args2 = arg2;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
