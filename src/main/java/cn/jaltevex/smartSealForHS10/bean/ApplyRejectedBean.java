/*
 * Holds one seal application record as it is passed between the app and the server: its seal, time
 * window, reason, the authorizing operator's result and a list of attached document pictures. Each
 * getter returns its field as stored and each setter replaces it, with no checks or conversions.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.util.List;

/**
 * Every field starts as null, and fields absent from the source data stay null, so callers must
 * check before using them.
 */
public class ApplyRejectedBean {

    /**
     * sealApplyId : abcdabcde-dfdfd-dfdfdf-ffdffdd
     * sealRegId : 123123ddddd123123-ddddddddd123123fff
     * sealName : 北京受理中心潜入式印章测试
     * embedEquipOutFlag : 0
     * applyType : 1
     * applyDate : 2017-03-26
     * applyTimes : 1
     * applyStartTime : 2017-03-26
     * applyEndTime : 2017-04-26
     * applyReason : 如果为其他原因，则添加到其他原因，不较验填写内容。
     * applyReasonTypeId : 1
     * applyReasonTypeName : 固定报修
     * authOperator : 收取金额2
     * authTimeReal : 有效期30天
     * authFailReason : bbbb
     * editDeadline : 2017-03-24
     */


    private String sealApplyId;
    /**
     * Dates, counts, type ids and flags are all kept as text. Any caller that compares
     * applyStartTime with applyEndTime, or reads applyTimes as a number, has to parse the text
     * itself.
     */
    private String sealRegId;
    private String sealName;
    private String embedEquipOutFlag;
    private String applyType;
    private String applyDate;
    private String applyTimes;
    private String applyStartTime;
    private String applyEndTime;
    private String phone;
    private String applyReason;
    private String applyReasonTypeId;
    private String applyReasonTypeName;
    private String authOperator;
    private String authTimeReal;
    private String authFailReason;
    private String editDeadline;
    private String applicantUserAvatar;
    private String applicantUserName;
    private String applyCreatorTypeFlag;
    /**
     * Null until set. The getter returns the stored list itself, so adding to or removing from it
     * changes this bean.
     */
    private List<ApplyDocPicListEntity> applyDocPicList;

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public String getSealRegId() {
        return sealRegId;
    }

    public void setSealRegId(String sealRegId) {
        this.sealRegId = sealRegId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getEmbedEquipOutFlag() {
        return embedEquipOutFlag;
    }

    public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
        this.embedEquipOutFlag = embedEquipOutFlag;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(String applyTimes) {
        this.applyTimes = applyTimes;
    }

    public String getApplyStartTime() {
        return applyStartTime;
    }

    public void setApplyStartTime(String applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public String getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(String applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getApplyReasonTypeId() {
        return applyReasonTypeId;
    }

    public void setApplyReasonTypeId(String applyReasonTypeId) {
        this.applyReasonTypeId = applyReasonTypeId;
    }

    public String getApplyReasonTypeName() {
        return applyReasonTypeName;
    }

    public void setApplyReasonTypeName(String applyReasonTypeName) {
        this.applyReasonTypeName = applyReasonTypeName;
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

    public String getEditDeadline() {
        return editDeadline;
    }

    public void setEditDeadline(String editDeadline) {
        this.editDeadline = editDeadline;
    }

    public String getApplicantUserAvatar() {
        return applicantUserAvatar;
    }

    public void setApplicantUserAvatar(String applicantUserAvatar) {
        this.applicantUserAvatar = applicantUserAvatar;
    }

    public String getApplicantUserName() {
        return applicantUserName;
    }

    public void setApplicantUserName(String applicantUserName) {
        this.applicantUserName = applicantUserName;
    }

    public String getApplyCreatorTypeFlag() {
        return applyCreatorTypeFlag;
    }

    public void setApplyCreatorTypeFlag(String applyCreatorTypeFlag) {
        this.applyCreatorTypeFlag = applyCreatorTypeFlag;
    }

    public List<ApplyDocPicListEntity> getApplyDocPicList() {
        return applyDocPicList;
    }

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show up
     * here.
     */
    public void setApplyDocPicList(List<ApplyDocPicListEntity> applyDocPicList) {
        this.applyDocPicList = applyDocPicList;
    }

    /**
     * Describes one attached picture. It is a static nested class, so it can be created without an
     * enclosing ApplyRejectedBean.
     */
    public static class ApplyDocPicListEntity {
        /**
         * path : 大话西游-生菜.jpg
         * applyDocPicId : 1
         */

        private String path;
        /**
         * Kept as a String like the other ids, even where the value looks numeric.
         */
        private String applyDocPicId;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getApplyDocPicId() {
            return applyDocPicId;
        }

        public void setApplyDocPicId(String applyDocPicId) {
            this.applyDocPicId = applyDocPicId;
        }
    }
}
