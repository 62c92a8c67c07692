/*
 * Holds one record with start and stop details, applicant data, status fields and a creation time,
 * using private fields and accessors. Its only method with logic is toString, which prints every
 * field for logging or debugging. The time values are Strings, except createdDate, which is a
 * boxed Long. Who started and who stopped are kept both as an identifier and as a separate name,
 * and nothing ties each pair together.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class BossModeInfo {
    private String bossId;
    /**
     * The spelling appllicant carries into getAppllicant and setAppllicant, so the bean property
     * is named appllicant.
     */
    private String appllicant;
    private String avatar;
    /**
     * startTimeReal, stopDateReal and startDateReal are raw Strings and are never parsed or
     * compared here.
     */
    private String startTimeReal;
    private String applyReason;
    private String status;
    private String auditFailedReason;
    private String stopDateReal;
    /**
     * stopBy and startBy are stored apart from stopByName and startByName. Updating one does not
     * update its matching name.
     */
    private String stopBy;
    private String startBy;
    private String startDateReal;
    private String timeStatus;
    private String stopByName;
    private String startByName;
    private String isValid;
    /**
     * Boxed Long, so it stays null until set. Unboxing it to a long while null throws
     * NullPointerException. Its unit is not fixed by this class.
     */
    private Long createdDate;

    /**
     * Prints all 16 fields in declaration order. String fields appear in single quotes and
     * createdDate appears unquoted. A null String prints as 'null', which looks the same as the
     * text "null". If only bossId is set to "b1", the output starts with BossModeInfo{bossId='b1',
     * appllicant='null' and ends with createdDate=null}. Any new field has to be added here by
     * hand.
     */
    @Override
    public String toString() {
        return "BossModeInfo{" +
                "bossId='" + bossId + '\'' +
                ", appllicant='" + appllicant + '\'' +
                ", avatar='" + avatar + '\'' +
                ", startTimeReal='" + startTimeReal + '\'' +
                ", applyReason='" + applyReason + '\'' +
                ", status='" + status + '\'' +
                ", auditFailedReason='" + auditFailedReason + '\'' +
                ", stopDateReal='" + stopDateReal + '\'' +
                ", stopBy='" + stopBy + '\'' +
                ", startBy='" + startBy + '\'' +
                ", startDateReal='" + startDateReal + '\'' +
                ", timeStatus='" + timeStatus + '\'' +
                ", stopByName='" + stopByName + '\'' +
                ", startByName='" + startByName + '\'' +
                ", isValid='" + isValid + '\'' +
                ", createdDate=" + createdDate +
                '}';
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public String getBossId() {
        return bossId;
    }

    public void setBossId(String bossId) {
        this.bossId = bossId;
    }

    public String getAppllicant() {
        return appllicant;
    }

    public void setAppllicant(String appllicant) {
        this.appllicant = appllicant;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuditFailedReason() {
        return auditFailedReason;
    }

    public void setAuditFailedReason(String auditFailedReason) {
        this.auditFailedReason = auditFailedReason;
    }

    public String getStopBy() {
        return stopBy;
    }

    public void setStopBy(String stopBy) {
        this.stopBy = stopBy;
    }

    public String getStartBy() {
        return startBy;
    }

    public void setStartBy(String startBy) {
        this.startBy = startBy;
    }

    public String getStartTimeReal() {
        return startTimeReal;
    }

    public void setStartTimeReal(String startTimeReal) {
        this.startTimeReal = startTimeReal;
    }

    public String getStopDateReal() {
        return stopDateReal;
    }

    public void setStopDateReal(String stopDateReal) {
        this.stopDateReal = stopDateReal;
    }

    public String getStartDateReal() {
        return startDateReal;
    }

    public void setStartDateReal(String startDateReal) {
        this.startDateReal = startDateReal;
    }

    public String getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(String timeStatus) {
        this.timeStatus = timeStatus;
    }

    public String getStopByName() {
        return stopByName;
    }

    public void setStopByName(String stopByName) {
        this.stopByName = stopByName;
    }

    public String getStartByName() {
        return startByName;
    }

    public void setStartByName(String startByName) {
        this.startByName = startByName;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }
}
