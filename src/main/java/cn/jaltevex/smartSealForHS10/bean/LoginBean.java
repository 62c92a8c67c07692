/*
 * Bundles a login result: the user, a Bluetooth flag string, the registered equipment, a token and
 * two int counters. It is Parcelable so the bundle can cross Activity or Service boundaries. The
 * nested user and equipment are written as Parcelables of their own, and the read constructor must
 * consume fields in the same order writeToParcel produces them.
 */
package cn.jaltevex.smartSealForHS10.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginBean implements Parcelable {

    private UserBean userLogin;
    private String isBlueTooth;
    private EquipBean equipRegisterInfo; // 有值代表有设备
    private String token;
    private int sealApplyCountCheckedFail; // 审批被驳回的申请数
    private int sealApplyCountChecked; // 待审批申请数

    protected LoginBean(Parcel in) {
        // Each nested read passes that class's own loader so the platform can locate its CREATOR,
        // and a null written for equipRegisterInfo survives the round trip as null.
        this.userLogin = in.readParcelable(UserBean.class.getClassLoader());
        this.isBlueTooth = in.readString();
        this.equipRegisterInfo = in.readParcelable(EquipBean.class.getClassLoader());
        this.token = in.readString();
        this.sealApplyCountCheckedFail = in.readInt();
        this.sealApplyCountChecked = in.readInt();
    }

    /**
     * Leaves the objects and strings null and both counts 0.
     */
    public LoginBean(){}

    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };

    public UserBean getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(UserBean userLogin) {
        this.userLogin = userLogin;
    }

    public String getIsBlueTooth() {
        return isBlueTooth;
    }

    public void setIsBlueTooth(String isBlueTooth) {
        this.isBlueTooth = isBlueTooth;
    }

    public EquipBean getEquipRegisterInfo() {
        return equipRegisterInfo;
    }

    public void setEquipRegisterInfo(EquipBean equipRegisterInfo) {
        this.equipRegisterInfo = equipRegisterInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSealApplyCountCheckedFail() {
        return sealApplyCountCheckedFail;
    }

    public void setSealApplyCountCheckedFail(int sealApplyCountCheckedFail) {
        this.sealApplyCountCheckedFail = sealApplyCountCheckedFail;
    }

    public int getSealApplyCountChecked() {
        return sealApplyCountChecked;
    }

    public void setSealApplyCountChecked(int sealApplyCountChecked) {
        this.sealApplyCountChecked = sealApplyCountChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class name before its data, and
        // readParcelable uses that name later; the same flags are passed down to both nested
        // objects.
        dest.writeParcelable(this.userLogin, flags);
        dest.writeString(this.isBlueTooth);
        dest.writeParcelable(this.equipRegisterInfo, flags);
        dest.writeString(this.token);
        dest.writeInt(this.sealApplyCountCheckedFail);
        dest.writeInt(this.sealApplyCountChecked);
    }
}
