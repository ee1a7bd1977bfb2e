/*
 * Holds an advertisement response made of a result code, a message and one ad record. The record
 * type can be written into an Android Parcel and rebuilt from one, so it can travel in Intents and
 * Bundles.
 */
package cc.vv.lkdouble.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertiseObj {
    /**
     * This class is static nested, so it needs no AdvertiseObj instance and can hold the static
     * CREATOR that Android looks up when unparceling.
     */
    public static class AdvertiseDatasObj implements Parcelable {
        public long advEndTime;
        public String advGrade;
        public String advId;
        public String advLink;
        public String advLocation;
        public String advMasterId;
        public String advPlatform;
        public long advStartTime;
        public String advStatus;
        public double advSurplusPrice;
        public double advTotalPrice;
        public String advType;
        public String directionSettingId;
        public String id;
        public String userInterest;
        public String userLocation;
        public String userPlatform;
        public String userSex;
        public String advTitle;
        public long endAgeTime;
        public String advDuration;
        public String advOutLink;

        /**
         * Reads the fields back strictly in the order writeToParcel wrote them, because a Parcel
         * stores values by position only. This is the only declared constructor, so the class has
         * no no-argument constructor.
         */
        protected AdvertiseDatasObj(Parcel in) {
            advEndTime = in.readLong();
            advGrade = in.readString();
            advId = in.readString();
            advLink = in.readString();
            advLocation = in.readString();
            advMasterId = in.readString();
            advPlatform = in.readString();
            advStartTime = in.readLong();
            advStatus = in.readString();
            advSurplusPrice = in.readDouble();
            advTotalPrice = in.readDouble();
            advType = in.readString();
            // advTitle is read here, between advType and directionSettingId, rather than at its
            // declared position. This matches the write order. If only one side moved, every later
            // string would shift; for example, advTitle would receive directionSettingId's value.
            advTitle = in.readString();
            directionSettingId = in.readString();
            id = in.readString();
            userInterest = in.readString();
            userLocation = in.readString();
            userPlatform = in.readString();
            userSex = in.readString();
            endAgeTime = in.readLong();
            advDuration = in.readString();
            advOutLink = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added to the class has to be written here and also read in the constructor at
         * the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.advEndTime);
            dest.writeString(this.advGrade);
            dest.writeString(this.advId);
            dest.writeString(this.advLink);
            dest.writeString(this.advLocation);
            dest.writeString(this.advMasterId);
            dest.writeString(this.advPlatform);
            dest.writeLong(this.advStartTime);
            dest.writeString(this.advStatus);
            dest.writeDouble(this.advSurplusPrice);
            dest.writeDouble(this.advTotalPrice);
            dest.writeString(this.advType);
            dest.writeString(this.advTitle);
            dest.writeString(this.directionSettingId);
            dest.writeString(this.id);
            dest.writeString(this.userInterest);
            dest.writeString(this.userLocation);
            dest.writeString(this.userPlatform);
            dest.writeString(this.userSex);
            dest.writeLong(this.endAgeTime);
            dest.writeString(this.advDuration);
            dest.writeString(this.advOutLink);
        }

        /**
         * Parcelable requires a public static CREATOR field; this one passes each Parcel to the
         * protected constructor.
         */
        public static final Parcelable.Creator<AdvertiseDatasObj> CREATOR = new Parcelable.Creator<AdvertiseDatasObj>() {
            @Override
            public AdvertiseDatasObj createFromParcel(Parcel source) {
                return new AdvertiseDatasObj(source);
            }

            @Override
            public AdvertiseDatasObj[] newArray(int size) {
                // Returns an array of nulls of the given size for the framework to fill.
                return new AdvertiseDatasObj[size];
            }
        };
    }

    public int code;
    public AdvertiseDatasObj data;
    public String message;
}
