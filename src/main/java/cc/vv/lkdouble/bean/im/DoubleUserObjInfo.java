/*
 * Holds one user's id, names, avatar path, phone, sort keys and selection state, and moves between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same ten
 * fields in the same order, and that order is the format: a field added on one side must go at the
 * matching place on the other. Instances order by userNickPinyin through compareTo, so
 * Collections.sort can arrange a list for an alphabetical index.
 */
package cc.vv.lkdouble.bean.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户信息
 */
public class DoubleUserObjInfo  implements Parcelable ,Comparable<DoubleUserObjInfo>{

    public String uid;
    public String name;
    public String nickname;
    public String largeImgPath;
    //电话
    public String phone;
    //1为好友,2为群组头像
    public int freStatus;
    /**排序字段基础**/
    //头部字母排序
    public String userNickPinyin;
    //头部字母
    public String firstAlpha;

    //修改群成员用的add group member to group
    //0表示未选中,1表示选中
    public int selectTag=1;
    //标记是否是删除的群组成员标记
    public String userType="0";


    /**
     * Rebuilds a user from a parcel; selectTag and userType take the parcelled values, not the
     * initializer defaults of 1 and "0".
     */
    protected DoubleUserObjInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        nickname = in.readString();
        largeImgPath = in.readString();
        phone = in.readString();
        freStatus = in.readInt();
        userNickPinyin = in.readString();
        firstAlpha = in.readString();

        selectTag=in.readInt();
        userType=in.readString();
    }

    /**
     * Every other field stays null or zero, except selectTag 1 and userType "0" from their
     * initializers.
     */
    public DoubleUserObjInfo(String uid) {
        this.uid = uid;
    }



    public DoubleUserObjInfo(String userId, String nickName, String largeImgPath) {
        this.uid=userId;
        this.nickname=nickName;
        this.largeImgPath=largeImgPath;
    }

    /**
     * Android uses this to rebuild single instances and arrays when the object is read back from a
     * Parcel, Intent or Bundle.
     */
    public static final Creator<DoubleUserObjInfo> CREATOR = new Creator<DoubleUserObjInfo>() {
        @Override
        public DoubleUserObjInfo createFromParcel(Parcel in) {
            return new DoubleUserObjInfo(in);
        }

        @Override
        public DoubleUserObjInfo[] newArray(int size) {
            return new DoubleUserObjInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(largeImgPath);
        dest.writeString(phone);
        dest.writeInt(freStatus);
        dest.writeString(userNickPinyin);
        dest.writeString(firstAlpha);

        dest.writeInt(selectTag);
        dest.writeString(userType);
    }

    @Override
    public int compareTo(DoubleUserObjInfo anotherPerson) {
        // Ordering is case-insensitive on userNickPinyin. Users with an empty or null pinyin
        // sort after all others and compare equal among themselves.
        if (!TextUtils.isEmpty(anotherPerson.userNickPinyin)&&!TextUtils.isEmpty(this.userNickPinyin)){
            // Example: "zhang" and "Li" compare as "ZHANG" against "LI"; the result is positive,
            // so Li sorts first.
            return this.userNickPinyin.toUpperCase().compareTo(anotherPerson.userNickPinyin.toUpperCase());
        }else if (TextUtils.isEmpty(this.userNickPinyin)&&TextUtils.isEmpty(anotherPerson.userNickPinyin)){
            return 0;
        }else{
            return TextUtils.isEmpty(this.userNickPinyin) ? 1 : -1;
        }
    }
}
