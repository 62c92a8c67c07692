/*
 * Carries fourteen string fields of registration and status data for one piece of equipment, with
 * plain accessors and Android Parcelable support so an instance can travel in an Intent or Bundle
 * or be nested inside another Parcelable, as LoginBean does. writeToParcel and the Parcel
 * constructor form a pair. A Parcel stores values by position, not by name, so both must handle
 * the same fields in the same order. The platform rebuilds instances through the static CREATOR,
 * which calls that constructor.
 */
package cn.jaltevex.smartSealForHS10.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipBean implements Parcelable {

    private String equipMainRegisterId;
    private String equipType;
    private String sn;
    private String embededSn;
    private String equipStatus;
    private String sealName;
    private String orgName;
    private String blueToothMac;
    private String registerDate;
    private String takeOutStatus; // 取出状态
    private String bossModeStatus; // 老板模式状态
    private String selfCheckStatus; // 自检审批状态
    private String sealReplaceStatus; // 更换印章状态
    private String ascSn; // 桌面主机id

    public String getEquipMainRegisterId() {
        return equipMainRegisterId;
    }

    public void setEquipMainRegisterId(String equipMainRegisterId) {
        this.equipMainRegisterId = equipMainRegisterId;
    }

    public String getEquipType() {
        return equipType;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getEmbededSn() {
        return embededSn;
    }

    public void setEmbededSn(String embededSn) {
        this.embededSn = embededSn;
    }

    public String getEquipStatus() {
        return equipStatus;
    }

    public void setEquipStatus(String equipStatus) {
        this.equipStatus = equipStatus;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getBlueToothMac() {
        return blueToothMac;
    }

    public void setBlueToothMac(String blueToothMac) {
        this.blueToothMac = blueToothMac;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    /**
     * Explicit no-arg constructor, needed because declaring the Parcel constructor removes the
     * implicit default one; every field starts null.
     */
    public EquipBean(){}

    public String getTakeOutStatus() {
        return takeOutStatus;
    }

    public void setTakeOutStatus(String takeOutStatus) {
        this.takeOutStatus = takeOutStatus;
    }

    public String getBossModeStatus() {
        return bossModeStatus;
    }

    public void setBossModeStatus(String bossModeStatus) {
        this.bossModeStatus = bossModeStatus;
    }

    public String getSelfCheckStatus() {
        return selfCheckStatus;
    }

    public void setSelfCheckStatus(String selfCheckStatus) {
        this.selfCheckStatus = selfCheckStatus;
    }

    public String getSealReplaceStatus() {
        return sealReplaceStatus;
    }

    public void setSealReplaceStatus(String sealReplaceStatus) {
        this.sealReplaceStatus = sealReplaceStatus;
    }

    public String getAscSn() {
        return ascSn;
    }

    public void setAscSn(String ascSn) {
        this.ascSn = ascSn;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * equipMainRegisterId is written last even though it is declared first, and the constructor
     * reads it last to match. To add a field, append its write here and its read at the same
     * position in the constructor. A missed or misplaced one shifts every later value into the
     * wrong field without any error. writeString accepts null, and readString gives null back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.equipType);
        dest.writeString(this.sn);
        dest.writeString(this.embededSn);
        dest.writeString(this.equipStatus);
        dest.writeString(this.sealName);
        dest.writeString(this.orgName);
        dest.writeString(this.blueToothMac);
        dest.writeString(this.registerDate);
        dest.writeString(this.takeOutStatus);
        dest.writeString(this.bossModeStatus);
        dest.writeString(this.selfCheckStatus);
        dest.writeString(this.sealReplaceStatus);
        dest.writeString(this.ascSn);
        dest.writeString(this.equipMainRegisterId);
    }

    /**
     * Reads the fourteen strings in exactly the write order; for example, the first readString
     * fills equipType because equipType was written first.
     */
    protected EquipBean(Parcel in) {
        this.equipType = in.readString();
        this.sn = in.readString();
        this.embededSn = in.readString();
        this.equipStatus = in.readString();
        this.sealName = in.readString();
        this.orgName = in.readString();
        this.blueToothMac = in.readString();
        this.registerDate = in.readString();
        this.takeOutStatus = in.readString();
        this.bossModeStatus = in.readString();
        this.selfCheckStatus = in.readString();
        this.sealReplaceStatus = in.readString();
        this.ascSn = in.readString();
        this.equipMainRegisterId = in.readString();
    }

    /**
     * The platform finds this field by the exact name CREATOR when unparcelling, and newArray
     * returns an array of the given size with every slot null.
     */
    public static final Parcelable.Creator<EquipBean> CREATOR = new Parcelable.Creator<EquipBean>() {
        @Override
        public EquipBean createFromParcel(Parcel source) {
            return new EquipBean(source);
        }

        @Override
        public EquipBean[] newArray(int size) {
            return new EquipBean[size];
        }
    };
}
