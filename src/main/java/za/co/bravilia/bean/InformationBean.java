/*
 * Wraps one piece of text so Android can pass it between components inside a Parcel, writing and
 * reading just that one string.
 */
package za.co.bravilia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.bravilia.util.MyParcelCreator;

/**
 * A piece of information text that can travel in a Parcel; MyParcelCreator rebuilds it.
 */
public class InformationBean implements Parcelable 
{
	public static final Parcelable.Creator<InformationBean> CREATOR = new MyParcelCreator();
	
	private String information;
	
	public InformationBean(String information)
	{
		this.information = information;
	}
	
	public InformationBean(Parcel in)
	{
		// Reads in the order writeToParcel writes; a field added to one side must be added to the
		// other at the same position, or every later value shifts.
		this.information = in.readString();
	}

	public String getInformation() 
	{
		return information;
	}

	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(information);
	}
}
