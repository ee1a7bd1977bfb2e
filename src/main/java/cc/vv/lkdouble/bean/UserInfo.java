/*
 * Flat profile record that UserHeadInfo and UserObj both reuse; birthday is a String while
 * createDate is a long.
 */
package cc.vv.lkdouble.bean;

public class UserInfo {
    public String name;
    public String nickname;
    public String sex;
    public String phone;
    public String interest;
    public String imgPath;
    public String largeImgPath;
    public String address;
    public String birthday;
    public String email;
    public String uid;
    public long createDate;
    public String profession;
}
