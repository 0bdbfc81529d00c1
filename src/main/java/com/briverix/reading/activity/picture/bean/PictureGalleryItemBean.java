/*
 * Holds one gallery picture record as sixteen public strings and passes it between Android
 * components through Parcel. The Parcel constructor and writeToParcel list the fields in the same
 * order, which positional Parcel reads require. equals and hashCode use only id, so lists and sets
 * match beans by their non-empty id.
 */
package com.briverix.reading.activity.picture.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PictureGalleryItemBean implements Parcelable {
    public String campus;
    public String campusState;
    public String className;
    public String commentCount;
    public String groupState;
    public String id;
    public String ispraise;
    public String photoPath;
    public String pictureType;
    public String praiseCount;
    public String primitivePath;
    public String releaseState;
    public String stuName;
    public String teaName;
    public String thumbnailPath;
    public String workName;

    /**
     * Reads the fields in the order writeToParcel wrote them; this order differs from
     * ArtWorkBean's, so the two parcel layouts are not interchangeable.
     */
    protected PictureGalleryItemBean(Parcel in) {
        campus = in.readString();
        campusState = in.readString();
        className = in.readString();
        commentCount = in.readString();
        groupState = in.readString();
        id = in.readString();
        ispraise = in.readString();
        photoPath = in.readString();
        pictureType = in.readString();
        praiseCount = in.readString();
        primitivePath = in.readString();
        releaseState = in.readString();
        stuName = in.readString();
        teaName = in.readString();
        thumbnailPath = in.readString();
        workName = in.readString();
    }

    public static final Creator<PictureGalleryItemBean> CREATOR = new Creator<PictureGalleryItemBean>() {
        @Override
        public PictureGalleryItemBean createFromParcel(Parcel in) {
            return new PictureGalleryItemBean(in);
        }

        @Override
        public PictureGalleryItemBean[] newArray(int size) {
            return new PictureGalleryItemBean[size];
        }
    };

    /**
     * No-arg constructor for building an empty bean whose fields are filled afterwards; every
     * field stays null until it is set.
     */
    public PictureGalleryItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Starts the sequence that the Parcel constructor reads back; changing one side without
        // the other shifts every later field.
        dest.writeString(campus);
        dest.writeString(campusState);
        dest.writeString(className);
        dest.writeString(commentCount);
        dest.writeString(groupState);
        dest.writeString(id);
        dest.writeString(ispraise);
        dest.writeString(photoPath);
        dest.writeString(pictureType);
        dest.writeString(praiseCount);
        dest.writeString(primitivePath);
        dest.writeString(releaseState);
        dest.writeString(stuName);
        dest.writeString(teaName);
        dest.writeString(thumbnailPath);
        dest.writeString(workName);
    }

    @Override
    public boolean equals(Object obj) {
        PictureGalleryItemBean bean= (PictureGalleryItemBean) obj;
        // Returns false whenever this id is null or empty; otherwise it compares ids with
        // String.equals, so two beans with id "12" match even if their other fields differ.
        return  TextUtils.isEmpty(this.id)?false:id.equals(bean.id);
    }

    @Override
    public int hashCode() {
        // Null or empty ids hash to 0, and beans that share a non-empty id hash alike, as equals
        // requires.
        return TextUtils.isEmpty(id) ? 0 : id.hashCode();
    }
}
