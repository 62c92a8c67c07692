/*
 * Holds one review record's data as plain state, with no logic beyond reading and writing fields.
 * Some fields are public and also have accessors, so callers may use either path to reach the same
 * value. Other fields are private and reachable only through their getter and setter. Counts are
 * primitive ints, and coordinates are boxed Doubles. Lists are stored and returned as the same
 * reference the caller passed in. Nothing checks that related fields agree with each other, so any
 * rule linking them has to be kept by the code that fills or reads the bean.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.util.List;

public class AuditorReviewDetailBean {

    /**
     * Public, and also wrapped by getFlowCode and setFlowCode, so a direct write and a setter call
     * change the same value. preCheck, equipType, geogPosition, autoPhoto, finalCheckAuthFlag,
     * hasHighLevel, ascSn and ascSnHub follow the same pattern.
     */
    public String flowCode;
    public String preCheck;
    public String equipType;
    /**
     * The flag fields here and below are plain Strings with no validation. The class accepts any
     * text, including null, and never compares them, so the meaning of each value is fixed only by
     * the code that sets and reads it.
     */
    private String embedEquipOutFlag;
    public String geogPosition;
    /**
     * Boxed Double, so it stays null until set. Unboxing a null value into a primitive double
     * throws NullPointerException, so callers doing arithmetic must check it first. longitude,
     * declared further down, behaves the same way.
     */
    private Double latitude;
    private String rfidFlag;
    private String batchFlag;
    public String autoPhoto;
    private String sealApplyId;
    private String applicantUserName;
    private String applicantUserAvatar;
    private String applyReason;



    private String applyReasonType;
    /**
     * Primitive int, so it reads 0 until set, and an unset count cannot be told apart from a real
     * zero. It is stored apart from docPicList, and nothing here keeps it equal to that list's
     * size. picCount works the same way.
     */
    private int docPicsCount;
    /**
     * The date and time fields are kept as raw Strings and are never parsed here. Any ordering or
     * formatting has to happen in the caller.
     */
    private String applyDate;
    private String phone;
    private String applyOperator;
    private String remark;
    private int picCount;


    private String reviewOperator;
    private String reviewcreatetimeReal;
    private String reviewResultType;
    private String reviewFailReason;
    private String sealName;
    private String sealOrg;
    private String applyStartTimeReal;
    private String applyEndTimeReal;
    /**
     * applyTimes and remainTimes are independent ints. Nothing keeps remainTimes at or below
     * applyTimes, or at zero or above, so setRemainTimes(-1) is stored as given.
     */
    private int applyTimes;
    private int remainTimes;
    private int sealRecordCount;
    /**
     * Its element type is the nested entity class declared inside DetailBean. The field is null
     * until set, so callers must guard before iterating over it.
     */
    private List<DetailBean.SealApplyAuditRecordListEntity> sealApplyAuditRecordList;
    //专家审核是否显示前往审核按钮
    private String isButtonShow;
    /**
     * attachList and attachPathList are two separate lists, and nothing here pairs their entries
     * or matches their lengths. Each getter returns the stored reference, so changes made through
     * it show up in this bean.
     */
    private List<EnclosureBean> attachList;
    private List<String> attachPathList;
    private String photoPre;//预检照片
    private String photoIn;//用印照片
    private String photoPost;//盖后检查照片
    /**
     * Kept as a String rather than a boolean, so besides any read or unread code it can also be
     * null when never set.
     */
    private String reviewFailedResultHasReadFlag;//专家审核不通过是否已申请人已查看结果标识

    private List<String> docPicList;
    /**
     * reviewFailPics and reviewFailPicsPath are filled independently. Nothing here keeps their
     * sizes equal or links entry i of one to entry i of the other.
     */
    private List<String> reviewFailPics;
    private List<String> reviewFailPicsPath;
    public String finalCheckAuthFlag;
    public String hasHighLevel;
    public String ascSn;
    /**
     * Returns ascSnHub, which is declared below. Java resolves fields at class level, so the order
     * of declaration makes no difference.
     */
    public String getAscSnHub() {
        return ascSnHub;
    }

    public void setAscSnHub(String ascSnHub) {
        this.ascSnHub = ascSnHub;
    }

    public String ascSnHub;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Declared after its accessors. Its placement has no effect on behaviour; like latitude, it is
     * null until set.
     */
    private Double longitude;

    public String getGeogPosition() {
        return geogPosition;
    }

    public void setGeogPosition(String geogPosition) {
        this.geogPosition = geogPosition;
    }

    public String getAutoPhoto() {
        return autoPhoto;
    }

    public void setAutoPhoto(String autoPhoto) {
        this.autoPhoto = autoPhoto;
    }

    public String getAscSn() {
        return ascSn;
    }

    public void setAscSn(String ascSn) {
        this.ascSn = ascSn;
    }

    public String getPreCheck() {
        return preCheck;
    }

    public void setPreCheck(String preCheck) {
        this.preCheck = preCheck;
    }

    public String getFlowCode() {
        return flowCode;
    }

    public void setFlowCode(String flowCode) {
        this.flowCode = flowCode;
    }

    public String getEquipType() {
        return equipType;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public String getFinalCheckAuthFlag() {
        return finalCheckAuthFlag;
    }

    public void setFinalCheckAuthFlag(String finalCheckAuthFlag) {
        this.finalCheckAuthFlag = finalCheckAuthFlag;
    }

    public String getHasHighLevel() {
        return hasHighLevel;
    }

    public void setHasHighLevel(String hasHighLevel) {
        this.hasHighLevel = hasHighLevel;
    }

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

    public List<String> getAttachPathList() {
        return attachPathList;
    }

    public void setAttachPathList(List<String> attachPathList) {
        this.attachPathList = attachPathList;
    }

    public List<EnclosureBean> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<EnclosureBean> attachList) {
        this.attachList = attachList;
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

    public String getApplyReasonType() {
        return applyReasonType;
    }

    public void setApplyReasonType(String applyReasonType) {
        this.applyReasonType = applyReasonType;
    }

    public String getIsButtonShow() {
        return isButtonShow;
    }

    public void setIsButtonShow(String isButtonShow) {
        this.isButtonShow = isButtonShow;
    }

    /**
     * status and isValid are Strings with no fixed set of values enforced. Both read null until
     * set.
     */
    private String status;
    private String isValid;

    /**
     * authOperator, authTimeReal and authFailReason are set one by one. Nothing clears
     * authFailReason when the other values change.
     */
    private String authOperator;
    private String authTimeReal;
    private String authFailReason;
    private String applyType;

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


    public int getDocPicsCount() {
        return docPicsCount;
    }

    public void setDocPicsCount(int docPicsCount) {
        this.docPicsCount = docPicsCount;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApplyOperator() {
        return applyOperator;
    }

    public void setApplyOperator(String applyOperator) {
        this.applyOperator = applyOperator;
    }


    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getEmbedEquipOutFlag() {
        return embedEquipOutFlag;
    }

    public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
        this.embedEquipOutFlag = embedEquipOutFlag;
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

    public String getApplyStartTimeReal() {
        return applyStartTimeReal;
    }

    public void setApplyStartTimeReal(String applyStartTimeReal) {
        this.applyStartTimeReal = applyStartTimeReal;
    }

    public String getApplyEndTimeReal() {
        return applyEndTimeReal;
    }

    public void setApplyEndTimeReal(String applyEndTimeReal) {
        this.applyEndTimeReal = applyEndTimeReal;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        this.remainTimes = remainTimes;
    }

    public int getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(int applyTimes) {
        this.applyTimes = applyTimes;
    }

    public int getSealRecordCount() {
        return sealRecordCount;
    }

    public void setSealRecordCount(int sealRecordCount) {
        this.sealRecordCount = sealRecordCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getAuthOperator() {
        return authOperator;
    }

    public void setAuthOperator(String authOperator) {
        this.authOperator = authOperator;
    }

    public String getAuthTimeReal() {
        return authTimeReal;
    }

    public void setAuthTimeReal(String authTimeReal) {
        this.authTimeReal = authTimeReal;
    }

    public String getAuthFailReason() {
        return authFailReason;
    }

    public void setAuthFailReason(String authFailReason) {
        this.authFailReason = authFailReason;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getReviewOperator() {
        return reviewOperator;
    }

    public void setReviewOperator(String reviewOperator) {
        this.reviewOperator = reviewOperator;
    }

    public String getReviewResultType() {
        return reviewResultType;
    }

    public void setReviewResultType(String reviewResultType) {
        this.reviewResultType = reviewResultType;
    }

    public String getReviewFailReason() {
        return reviewFailReason;
    }

    public void setReviewFailReason(String reviewFailReason) {
        this.reviewFailReason = reviewFailReason;
    }

    public String getReviewcreatetimeReal() {
        return reviewcreatetimeReal;
    }

    public void setReviewcreatetimeReal(String reviewcreatetimeReal) {
        this.reviewcreatetimeReal = reviewcreatetimeReal;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public List<String> getReviewFailPics() {
        return reviewFailPics;
    }

    public void setReviewFailPics(List<String> reviewFailPics) {
        this.reviewFailPics = reviewFailPics;
    }

    public List<String> getReviewFailPicsPath() {
        return reviewFailPicsPath;
    }

    public void setReviewFailPicsPath(List<String> reviewFailPicsPath) {
        this.reviewFailPicsPath = reviewFailPicsPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReviewFailedResultHasReadFlag() {
        return reviewFailedResultHasReadFlag;
    }

    public void setReviewFailedResultHasReadFlag(String reviewFailedResultHasReadFlag) {
        this.reviewFailedResultHasReadFlag = reviewFailedResultHasReadFlag;
    }

    public List<String> getDocPicList() {
        return docPicList;
    }

    public void setDocPicList(List<String> docPicList) {
        this.docPicList = docPicList;
    }

    /**
     * Returns the list as stored, or null. Adding to or removing from the returned list changes
     * this bean's contents directly.
     */
    public List<DetailBean.SealApplyAuditRecordListEntity> getSealApplyAuditRecordList() {
        return sealApplyAuditRecordList;
    }

    public void setSealApplyAuditRecordList(List<DetailBean.SealApplyAuditRecordListEntity> sealApplyAuditRecordList) {
        this.sealApplyAuditRecordList = sealApplyAuditRecordList;
    }

    /**
     * curTaster and curTasterName are set separately, so nothing guarantees that the name belongs
     * to the stored identifier.
     */
    private String curTaster;
    private String curTasterName;

    public String getCurTaster() {
        return curTaster;
    }

    public void setCurTaster(String curTaster) {
        this.curTaster = curTaster;
    }

    public String getCurTasterName() {
        return curTasterName;
    }

    public void setCurTasterName(String curTasterName) {
        this.curTasterName = curTasterName;
    }
}
