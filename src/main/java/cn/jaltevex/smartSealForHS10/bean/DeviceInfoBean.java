/*
 * Holds nine string properties for one device, each behind a plain getter and setter with no
 * validation, trimming or conversion, and every field is null until its setter runs. The class
 * implements neither Parcelable nor Serializable, so it cannot be put into an Intent or Bundle as
 * is.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class DeviceInfoBean {
    private String sn;
    private String embedSn;
    /**
     * Kept as a String, so any parsing or formatting of the date happens outside this class.
     */
    private String createdDate;
    private String sealName;
    private String sealOrg; // 印章单位
    private String ascSn;
    private String ascEmbededSn;
    /**
     * Stored exactly as given, with no format or case check on the address.
     */
    private String blueToothMac;
    private String equipType;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getEmbedSn() {
        return embedSn;
    }

    public void setEmbedSn(String embedSn) {
        this.embedSn = embedSn;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealOrg() {
        return sealOrg;
    }

    public void setSealOrg(String sealOrg) {
        this.sealOrg = sealOrg;
    }

    public String getAscSn() {
        return ascSn;
    }

    public void setAscSn(String ascSn) {
        this.ascSn = ascSn;
    }

    public String getAscEmbededSn() {
        return ascEmbededSn;
    }

    public void setAscEmbededSn(String ascEmbededSn) {
        this.ascEmbededSn = ascEmbededSn;
    }

    public String getBlueToothMac() {
        return blueToothMac;
    }

    public void setBlueToothMac(String blueToothMac) {
        this.blueToothMac = blueToothMac;
    }

    public String getEquipType(){
        return equipType;
    }

    public void setEquipType(String equipType){
        this.equipType = equipType;
    }
}
