/*
 * Parcelable creator that rebuilds InformationBean objects from a Parcel through the bean's Parcel
 * constructor, and sizes arrays for bulk unparceling.
 */
package za.co.bravilia.util;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.bravilia.bean.InformationBean;

public class MyParcelCreator implements
        Parcelable.Creator<InformationBean> {
    public InformationBean createFromParcel(Parcel in) {
        return new InformationBean(in);
    }

    public InformationBean[] newArray(int size) {
        return new InformationBean[size];
    }
}
