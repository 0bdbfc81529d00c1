/*
 * Holds one artwork record as public string fields plus a Boolean isShow flag, and passes it
 * between Android components through Parcel. writeToParcel and the Parcel constructor must list
 * the fields in exactly the same order, because Parcel reads are positional; isShow travels last
 * as an int. Equality and hashing depend only on id, so collections treat two beans with the same
 * non-empty id as one.
 */
package com.briverix.reading.activity.picture.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ArtWorkBean implements Parcelable {
    public String auditState;
    public String campus;
    public String campusState;
    public String groupState;
    public String releaseState;
    public String className;
    public String commentCount;
    public String id;
    public String ispraise;
    public String photoPath;
    public String pictureType;
    public String praiseCount;
    public String primitivePath;
    public String stuName;
    public String submitTime;
    public String teaName;
    public String thumbnailPath;
    public String workName;

    public ArtWorkBean(){
        // isShow starts true for every newly built bean, whether it is made directly or read from
        // a Parcel.
        isShow=true;
    }

    /**
     * Boxed Boolean; writeToParcel unboxes it, so it must hold a value when the bean is parceled.
     */
    public Boolean isShow;

    protected ArtWorkBean(Parcel in) {
        isShow=true;
        auditState = in.readString();
        campus = in.readString();
        campusState = in.readString();
        groupState = in.readString();
        releaseState = in.readString();
        className = in.readString();
        commentCount = in.readString();
        id = in.readString();
        ispraise = in.readString();
        photoPath = in.readString();
        pictureType = in.readString();
        praiseCount = in.readString();
        primitivePath = in.readString();
        stuName = in.readString();
        submitTime = in.readString();
        teaName = in.readString();
        thumbnailPath = in.readString();
        workName = in.readString();
        // Decodes the int written last by writeToParcel: 1 gives true and -1 gives false, since
        // only values above zero count as true.
        isShow=in.readInt()>0;
    }

    public static final Creator<ArtWorkBean> CREATOR = new Creator<ArtWorkBean>() {
        @Override
        public ArtWorkBean createFromParcel(Parcel in) {
            return new ArtWorkBean(in);
        }

        @Override
        public ArtWorkBean[] newArray(int size) {
            return new ArtWorkBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auditState);
        dest.writeString(campus);
        dest.writeString(campusState);
        dest.writeString(groupState);
        dest.writeString(releaseState);
        dest.writeString(className);
        dest.writeString(commentCount);
        dest.writeString(id);
        dest.writeString(ispraise);
        dest.writeString(photoPath);
        dest.writeString(pictureType);
        dest.writeString(praiseCount);
        dest.writeString(primitivePath);
        dest.writeString(stuName);
        dest.writeString(submitTime);
        dest.writeString(teaName);
        dest.writeString(thumbnailPath);
        dest.writeString(workName);
        // Written after all string fields, matching the read order in the Parcel constructor; true
        // becomes 1 and false becomes -1.
        dest.writeInt(isShow?1:-1);
    }

    @Override
    public boolean equals(Object obj) {
        ArtWorkBean bean= (ArtWorkBean) obj;
        // A bean whose own id is null or empty returns false, even when compared with itself;
        // otherwise the ids are compared with String.equals.
        return  TextUtils.isEmpty(this.id)?false:id.equals(bean.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: beans with equal non-empty ids hash the same, and a null or empty id
        // hashes to 0.
        return TextUtils.isEmpty(id) ? 0 : id.hashCode();
    }
}
