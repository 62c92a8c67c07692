/*
 * Mutable holder for one stored stamp result: fifteen string fields, each with a plain getter and
 * setter that store whatever they are given without checks. Until a setter runs, a field is null.
 * Every field is a String, including latitude and resultUploadTime, so no conversion or validation
 * happens here and any parsing is left to the code that reads the values. The accessor names
 * follow the field spellings exactly, so any code that reads or writes these fields must use
 * getLongtitude and getCompany_code as written.
 */
package cn.jaltevex.smartSealForHS10.bean;

/**
 * One row of the seal_info table: a stamp result whose report failed, sent again by UpSealInfo.
 */
public class SealInfoBean {
    private String sealEquipSN;
    private String sealApplyId;
    /**
     * Pairs with latitude below; the spelling carries into getLongtitude and setLongtitude.
     */
    private String longtitude;
    private String latitude;
    private String locationName;
    private String applyType;
    private String authorityTimes;
    private String resultUploadTime;
    private String uniqueIdentifier;
    private String sealRecordId;
    /**
     * This is the only snake_case field, and its accessors keep that form as getCompany_code and
     * setCompany_code.
     */
    private String company_code;
    /**
     * loc1 to loc4 are four separate strings, each with its own getter and setter; nothing here
     * ties them to latitude, longtitude or locationName.
     */
    private String loc1;
    private String loc2;
    private String loc3;
    private String loc4;

    public String getSealEquipSN() {
        return sealEquipSN;
    }

    public void setSealEquipSN(String sealEquipSN) {
        this.sealEquipSN = sealEquipSN;
    }

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getAuthorityTimes() {
        return authorityTimes;
    }

    public void setAuthorityTimes(String authorityTimes) {
        this.authorityTimes = authorityTimes;
    }

    public String getResultUploadTime() {
        return resultUploadTime;
    }

    public void setResultUploadTime(String resultUploadTime) {
        this.resultUploadTime = resultUploadTime;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getSealRecordId() {
        return sealRecordId;
    }

    public void setSealRecordId(String sealRecordId) {
        this.sealRecordId = sealRecordId;
    }

    public String getCompany_code() {
        return company_code;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }

    public String getLoc1() {
        return loc1;
    }

    public void setLoc1(String loc1) {
        this.loc1 = loc1;
    }

    public String getLoc2() {
        return loc2;
    }

    public void setLoc2(String loc2) {
        this.loc2 = loc2;
    }

    public String getLoc3() {
        return loc3;
    }

    public void setLoc3(String loc3) {
        this.loc3 = loc3;
    }

    public String getLoc4() {
        return loc4;
    }

    public void setLoc4(String loc4) {
        this.loc4 = loc4;
    }
}
