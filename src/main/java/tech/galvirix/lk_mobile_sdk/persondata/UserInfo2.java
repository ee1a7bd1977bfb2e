/*
 * Plain mutable holder for one profile. Its eight fields match columns 1 through 8 of the profile
 * tables that PersonDao reads and writes, while performance is kept outside it.
 */
package tech.galvirix.lk_mobile_sdk.persondata;

public class UserInfo2 {
    /**
     * 手机号
     */
    public String phoneNumber;
    /**
     * 昵称
     */
    public String nickname;

    /**
     * 真实姓名
     */
    public String name;

    /**
     * 性别
     */
    public String sex;

    /**
     * 职业
     */
    public String profession;

    /**
     * 用户生日
     */
    public String birthday;

    /**
     * 用户兴趣
     */
    public String interest;

    /**
     * 常在地
     */
    public String address;

    @Override
    public String toString() {
        // Lists every field, phone number included, in an order different from the declarations.
        return "LKUserInfo{" +
                "name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", phone='" + phoneNumber + '\'' +
                ", profession='" + profession + '\'' +
                ", sex='" + sex + '\'' +
                ", address='" + address + '\'' +
                ", birthday='" + birthday + '\'' +
                ", interest='" + interest + '\'' +
                '}';
    }

}
