/*
 * Holds one selectable person record with campus and school segment names and ids, and passes it
 * between Android components through Parcel as eight strings. The Parcel constructor and
 * writeToParcel must keep the same field order, because Parcel reads are positional.
 */
package com.briverix.reading.activity.picture.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChooseBean implements Parcelable {
    public String attribute;
    public String campusId;
    public String campusName;
    public String name;
    public String personId;
    public String schoolSegmentId;
    public String schoolSegmentName;
    public String className;

    /**
     * This is the only constructor declared, and it is protected, so the class offers no public
     * way to build an empty instance.
     */
    protected ChooseBean(Parcel in) {
        attribute = in.readString();
        campusId = in.readString();
        campusName = in.readString();
        name = in.readString();
        personId = in.readString();
        schoolSegmentId = in.readString();
        schoolSegmentName = in.readString();
        className = in.readString();
    }

    public static final Creator<ChooseBean> CREATOR = new Creator<ChooseBean>() {
        @Override
        public ChooseBean createFromParcel(Parcel in) {
            return new ChooseBean(in);
        }

        @Override
        public ChooseBean[] newArray(int size) {
            return new ChooseBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here mirrors the Parcel constructor; adding a field means inserting it at
        // the same position in both places.
        dest.writeString(attribute);
        dest.writeString(campusId);
        dest.writeString(campusName);
        dest.writeString(name);
        dest.writeString(personId);
        dest.writeString(schoolSegmentId);
        dest.writeString(schoolSegmentName);
        dest.writeString(className);
    }
}
