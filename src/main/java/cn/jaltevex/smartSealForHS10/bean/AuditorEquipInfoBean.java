/*
 * Holds the descriptive fields of one device as plain Strings, each with a getter and a setter
 * that pass the value through unchanged.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class AuditorEquipInfoBean {
    /**
     * Every field, including the flag and the status, is text and starts as null, so callers must
     * check for null and compare string values.
     */
    private String deleteFlag;
    /**
     * sn, ascSn and embedSn are independent fields. Nothing here keeps them consistent with each
     * other.
     */
    private String sn;
    private String ascSn;
    private String equipType;
    private String embedSn;
    private String equipStatus;
    private String sealName;
    private String orgName;

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAscSn() {
        return ascSn;
    }

    public void setAscSn(String ascSn) {
        this.ascSn = ascSn;
    }

    public String getEquipType() {
        return equipType;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public String getEmbedSn() {
        return embedSn;
    }

    public void setEmbedSn(String embedSn) {
        this.embedSn = embedSn;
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
}
