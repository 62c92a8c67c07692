/*
 * Mutable holder for one stored alarm: an int id plus eleven string fields, each with a plain
 * getter and setter that store values unchecked. Unlike SealInfoBean, it spells longitude normally
 * and uses camelCase companyCode, so code that copies values between the two beans must map the
 * names by hand.
 */
package cn.jaltevex.smartSealForHS10.db;

/**
 * One alarm row of the warning table, kept when its upload failed and sent again by UpWarnInfo.
 */
public class WarnBean {
    /**
     * This is the only numeric field. It defaults to 0 until setId runs, while every string field
     * defaults to null.
     */
    private int id;
    private String processFlag;
    private String equipSn;
    private String processId;
    private String sealRecordId;
    private String alarmMsg;
    /**
     * Start and end times are separate strings; nothing here checks that the end comes after the
     * start.
     */
    private String alarmTimeStart;
    private String alarmTimeEnd;
    private String latitude;
    private String longitude;
    private String alarmLocation;
    private String companyCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(String processFlag) {
        this.processFlag = processFlag;
    }

    public String getEquipSn() {
        return equipSn;
    }

    public void setEquipSn(String equipSn) {
        this.equipSn = equipSn;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getSealRecordId() {
        return sealRecordId;
    }

    public void setSealRecordId(String sealRecordId) {
        this.sealRecordId = sealRecordId;
    }

    public String getAlarmMsg() {
        return alarmMsg;
    }

    public void setAlarmMsg(String alarmMsg) {
        this.alarmMsg = alarmMsg;
    }

    public String getAlarmTimeStart() {
        return alarmTimeStart;
    }

    public void setAlarmTimeStart(String alarmTimeStart) {
        this.alarmTimeStart = alarmTimeStart;
    }

    public String getAlarmTimeEnd() {
        return alarmTimeEnd;
    }

    public void setAlarmTimeEnd(String alarmTimeEnd) {
        this.alarmTimeEnd = alarmTimeEnd;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAlarmLocation() {
        return alarmLocation;
    }

    public void setAlarmLocation(String alarmLocation) {
        this.alarmLocation = alarmLocation;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }
}
