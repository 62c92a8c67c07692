/*
 * Holds one seal change application record as a mutable bean. It carries audit fields for creation
 * and last change, identifiers for the application and equipment, the old and new seal names, the
 * applicant, executor and reviewer, and the review result. Each private field has a plain getter
 * and setter that store and return the value unchanged. There is no validation, defaulting or
 * syncing between fields, so whoever fills the object must keep related fields consistent.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class ChangeSeal {

    private String createdBy;
    /**
     * Each timestamp is kept twice, as a long and as a preformatted string, and no setter derives
     * one from the other. Setting createdDate to 1000 leaves createdDateStr as it was. An unset
     * long reads as 0, while an unset string reads as null.
     */
    private long createdDate;
    private String createdDateStr;
    private String lastModifiedBy;
    private long lastModifiedDate;
    private String lastModifiedDateStr;
    /**
     * Held as a String rather than a boolean, so callers compare text values, and an unset flag is
     * null rather than false.
     */
    private String deleteFlag;
    private String replaceSealApplyId;
    private String equipMainRegisteId;
    private String equipSnStr;
    private String sealOrgName;
    //审核状态
    private String status;
    //失败原因
    private String checkedFailReason;
    //新印章名称
    private String sealNameNew;
    //原印章名称
    private String oldSealName;
    //变更印章事由,变更印章理由
    private String reason;
    private String applicantUserName;
    private String applicantUserAvatar;
    private String executorUserName;
    //执行时间字符串
    private String executedDateStr;
    //执行时间毫秒
    private long executedDate;
    /**
     * The review time follows the same pattern, paired with checkedDateStr below and with no sync
     * between the two.
     */
    private long checkedDate;
    private String checkedDateStr;
    private String checkedUserNameAndRealName;
    private String expireDateStr;
    /**
     * Because its getter is named getIsValid, JavaBean introspection exposes this as a property
     * called isValid. Like deleteFlag it is text, so null means unset.
     */
    private String isValid;

    /**
     * Getters return the field as stored. For a field never set, long getters give 0 and String
     * getters give null.
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Setters overwrite without checks, so null or empty strings are stored exactly as given and
     * replace any earlier value.
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDateStr() {
        return createdDateStr;
    }

    public void setCreatedDateStr(String createdDateStr) {
        this.createdDateStr = createdDateStr;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getLastModifiedDateStr() {
        return lastModifiedDateStr;
    }

    public void setLastModifiedDateStr(String lastModifiedDateStr) {
        this.lastModifiedDateStr = lastModifiedDateStr;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getReplaceSealApplyId() {
        return replaceSealApplyId;
    }

    public void setReplaceSealApplyId(String replaceSealApplyId) {
        this.replaceSealApplyId = replaceSealApplyId;
    }

    public String getEquipMainRegisteId() {
        return equipMainRegisteId;
    }

    public void setEquipMainRegisteId(String equipMainRegisteId) {
        this.equipMainRegisteId = equipMainRegisteId;
    }

    public String getEquipSnStr() {
        return equipSnStr;
    }

    public void setEquipSnStr(String equipSnStr) {
        this.equipSnStr = equipSnStr;
    }

    public String getSealOrgName() {
        return sealOrgName;
    }

    public void setSealOrgName(String sealOrgName) {
        this.sealOrgName = sealOrgName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The status text is stored as given. Nothing here limits it to known values or ties it to
     * checkedFailReason, so a failure reason may remain after the status changes.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckedFailReason() {
        return checkedFailReason;
    }

    public void setCheckedFailReason(String checkedFailReason) {
        this.checkedFailReason = checkedFailReason;
    }

    public String getSealNameNew() {
        return sealNameNew;
    }

    public void setSealNameNew(String sealNameNew) {
        this.sealNameNew = sealNameNew;
    }

    public String getOldSealName() {
        return oldSealName;
    }

    public void setOldSealName(String oldSealName) {
        this.oldSealName = oldSealName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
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

    public String getExecutorUserName() {
        return executorUserName;
    }

    public void setExecutorUserName(String executorUserName) {
        this.executorUserName = executorUserName;
    }

    public String getExecutedDateStr() {
        return executedDateStr;
    }

    public void setExecutedDateStr(String executedDateStr) {
        this.executedDateStr = executedDateStr;
    }

    public long getExecutedDate() {
        return executedDate;
    }

    /**
     * Changing executedDate does not update executedDateStr. Callers must set both for the pair to
     * agree.
     */
    public void setExecutedDate(long executedDate) {
        this.executedDate = executedDate;
    }

    public long getCheckedDate() {
        return checkedDate;
    }

    public void setCheckedDate(long checkedDate) {
        this.checkedDate = checkedDate;
    }

    public String getCheckedDateStr() {
        return checkedDateStr;
    }

    public void setCheckedDateStr(String checkedDateStr) {
        this.checkedDateStr = checkedDateStr;
    }

    public String getCheckedUserNameAndRealName() {
        return checkedUserNameAndRealName;
    }

    public void setCheckedUserNameAndRealName(String checkedUserNameAndRealName) {
        this.checkedUserNameAndRealName = checkedUserNameAndRealName;
    }

    public String getExpireDateStr() {
        return expireDateStr;
    }

    public void setExpireDateStr(String expireDateStr) {
        this.expireDateStr = expireDateStr;
    }

    public String getIsValid() {
        return isValid;
    }

    /**
     * The last setter, like the others, stores the text as given, so a later getIsValid call
     * returns this exact string.
     */
    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }
}
