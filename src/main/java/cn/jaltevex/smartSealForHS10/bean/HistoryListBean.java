/*
 * Pairs paging data, page and size (both 0 until set), with a rows list whose entries describe
 * single applications: identifiers, status and review strings, applicant display fields, reasons,
 * two int counters, a long creation stamp and string time ranges. Java serialization walks the
 * whole graph, so it succeeds only if the List instance passed to setRows is itself serializable,
 * as ArrayList is; the List interface alone does not guarantee it. Neither class declares
 * serialVersionUID, so the JVM derives one from each class's structure.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of application history. This wrapper and its RowsBean entries are Serializable.
 */
public class HistoryListBean implements Serializable{

    private int page;
    private int size;
    private List<RowsBean> rows;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * Keeps the given list reference, not a copy, and accepts null; getRows then returns null, so
     * callers check before iterating.
     */
    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * Every field is a String, int or long, all of them serializable, so a row serializes on its
     * own. Changing any field's name or type changes the computed serialVersionUID and stops
     * previously stored rows from being read.
     */
    public static class RowsBean implements Serializable {

        private String sealApplyId;
        private String status;
        /**
         * createdDate is a primitive long and reads 0 when never set, whereas applyDate and the
         * two *Real times are Strings that read null; callers handle the two kinds of time
         * differently.
         */
        private long createdDate;
        private String applyType;
        private String applyDate;
        private String sealName;
        /**
         * remainTimes and applyTimes are ints that default to 0, and nothing here relates the two
         * or stops negative values.
         */
        private int remainTimes;
        private String applyReasonType;
        private String applicantUserName;
        /**
         * authFailReason and reviewFailReason are separate strings, and one being set says nothing
         * about the other.
         */
        private String authFailReason;
        private String applyReason;
        /**
         * isValid is a String, so its accessor is getIsValid rather than a boolean is-getter, and
         * its value is compared as a string.
         */
        private String isValid;
        private String applicantUserAvatar;
        private String reviewResultType;
        private String reviewFailReason;
        private int applyTimes;
        /**
         * buttonRecall, buttonUpdate and rejectEditable are String flags rather than booleans, so
         * their values are compared as strings and may be null.
         */
        private String buttonRecall; // 是否允许撤回按钮
        private String buttonUpdate; // 是否允许修改按钮
        private String rejectEditable; // 驳回时是否允许修改
        private String applyStartTimeReal;
        private String applyEndTimeReal;

        public String getRejectEditable() {
            return rejectEditable;
        }

        public void setRejectEditable(String rejectEditable) {
            this.rejectEditable = rejectEditable;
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

        public String getButtonRecall() {
            return buttonRecall;
        }

        public void setButtonRecall(String buttonRecall) {
            this.buttonRecall = buttonRecall;
        }

        public String getButtonUpdate() {
            return buttonUpdate;
        }

        public void setButtonUpdate(String buttonUpdate) {
            this.buttonUpdate = buttonUpdate;
        }

        /**
         * Returns the raw long, and 0 is also what an unset field returns.
         */
        public long getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(long createdDate) {
            this.createdDate = createdDate;
        }

        public String getSealApplyId() {
            return sealApplyId;
        }

        public void setSealApplyId(String sealApplyId) {
            this.sealApplyId = sealApplyId;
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

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getApplyReasonType() {
            return applyReasonType;
        }

        public void setApplyReasonType(String applyReasonType) {
            this.applyReasonType = applyReasonType;
        }

        public String getApplicantUserName() {
            return applicantUserName;
        }

        public void setApplicantUserName(String applicantUserName) {
            this.applicantUserName = applicantUserName;
        }

        public String getApplyReason() {
            return applyReason;
        }

        public void setApplyReason(String applyReason) {
            this.applyReason = applyReason;
        }

        public String getApplicantUserAvatar() {
            return applicantUserAvatar;
        }

        public void setApplicantUserAvatar(String applicantUserAvatar) {
            this.applicantUserAvatar = applicantUserAvatar;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAuthFailReason() {
            return authFailReason;
        }

        public void setAuthFailReason(String authFailReason) {
            this.authFailReason = authFailReason;
        }

        public int getApplyTimes() {
            return applyTimes;
        }

        public void setApplyTimes(int applyTimes) {
            this.applyTimes = applyTimes;
        }

        public int getRemainTimes() {
            return remainTimes;
        }

        public void setRemainTimes(int remainTimes) {
            this.remainTimes = remainTimes;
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

        public String getIsValid() {
            return isValid;
        }

        public void setIsValid(String isValid) {
            this.isValid = isValid;
        }
    }
}
