/*
 * Holds the summary of one seal application for a list view, as private fields with getters and
 * setters and no other logic. Unlike AuditorReviewDetailBean, it keeps the usage counts as
 * Strings. It also carries a computed-looking boolean, curUserIsCurTaster, that is only stored
 * here and never derived. Every value is exactly what the last setter call wrote, or the Java
 * default when no setter was called.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class AuditorSealBean {
    private String photoPre;
    private String photoIn;
    private String photoPost;
    private String batchFlag;
    private String rfidFlag;
    private String sealName;
    private String applyStartTime;
    private String applyEndTime;
    /**
     * remainTimes and applyTimes are Strings here but ints in AuditorReviewDetailBean. Moving a
     * value between the two needs a conversion such as Integer.parseInt, which throws
     * NumberFormatException on null or non-numeric text. For example, "3" becomes 3.
     */
    private String remainTimes;
    private String applyTimes;


    public String getEmbedEquipOutFlag() {
        return embedEquipOutFlag;
    }

    public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
        this.embedEquipOutFlag = embedEquipOutFlag;
    }

    /**
     * Declared after its accessors, which has no effect on behaviour. The field is null until set.
     */
    private String embedEquipOutFlag;

    public String getPhotoPre() {
        return photoPre;
    }

    public void setPhotoPre(String photoPre) {
        this.photoPre = photoPre;
    }

    public String getPhotoIn() {
        return photoIn;
    }

    public void setPhotoIn(String photoIn) {
        this.photoIn = photoIn;
    }

    public String getPhotoPost() {
        return photoPost;
    }

    public void setPhotoPost(String photoPost) {
        this.photoPost = photoPost;
    }


    public String getBatchFlag() {
        return batchFlag;
    }

    public void setBatchFlag(String batchFlag) {
        this.batchFlag = batchFlag;
    }

    public String getRfidFlag() {
        return rfidFlag;
    }

    public void setRfidFlag(String rfidFlag) {
        this.rfidFlag = rfidFlag;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    /**
     * The getters for applyStartTime and applyEndTime sit apart from their setters further down.
     * The values are raw Strings and are never parsed.
     */
    public String getApplyStartTime() {
        return applyStartTime;
    }

    public String getApplyEndTime() {
        return applyEndTime;
    }

    public String getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(String remainTimes) {
        this.remainTimes = remainTimes;
    }

    public String getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(String applyTimes) {
        this.applyTimes = applyTimes;
    }

    public void setApplyEndTime(String applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public void setApplyStartTime(String applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public String getApplicantUserName() {
        return applicantUserName;
    }

    public void setApplicantUserName(String applicantUserName) {
        this.applicantUserName = applicantUserName;
    }

    public String getApplicantUserAvatar() {
        return applicantUserAvatar;
    }

    public void setApplicantUserAvatar(String applicantUserAvatar) {
        this.applicantUserAvatar = applicantUserAvatar;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getIsValidInfo() {
        return isValidInfo;
    }

    public void setIsValidInfo(String isValidInfo) {
        this.isValidInfo = isValidInfo;
    }

    private String sealApplyId;
    private String applicantUserName;
    private String applicantUserAvatar;
    private String applyDate;
    private String status;
    /**
     * statusInfo is stored next to status, but nothing here derives one from the other. The same
     * applies to isValidInfo and isValid, so each pair must be set together to stay consistent.
     */
    private String statusInfo;
    private String applyType;
    private String isValid;
    private String isValidInfo;
    private String isButtonShow;

    public String getIsButtonShow() {
        return isButtonShow;
    }

    public void setIsButtonShow(String isButtonShow) {
        this.isButtonShow = isButtonShow;
    }
    public String getCurTaster() {
        return curTaster;
    }

    public void setCurTaster(String curTaster) {
        this.curTaster = curTaster;
    }

    private String curTaster;
    /**
     * Named with the "is" prefix that the JavaBeans convention uses for boolean getters, which
     * makes the property name curUserIsCurTaster.
     */
    public boolean isCurUserIsCurTaster() {
        return curUserIsCurTaster;
    }

    public void setCurUserIsCurTaster(boolean curUserIsCurTaster) {
        this.curUserIsCurTaster = curUserIsCurTaster;
    }

    /**
     * Primitive boolean, so it reads false until set. It is not computed from curTaster; whoever
     * fills the bean must set it.
     */
    private boolean curUserIsCurTaster;

}
