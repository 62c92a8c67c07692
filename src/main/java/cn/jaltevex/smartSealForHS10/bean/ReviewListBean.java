/*
 * Carries one page of review entries: page and size counters plus a rows list. Each row holds an
 * application id, applicant display strings, the review result and failure reason, the latest
 * review record id and two flag strings. Every row field is a String with no initializer, so each
 * reads null until set, and the accessors do no validation or conversion.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.io.Serializable;
import java.util.List;

public class ReviewListBean implements Serializable {

    /**
     * page and size are primitives that read 0 when unset, and rows stays null until setRows
     * stores a list reference, which is kept without copying.
     */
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

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public static class RowsBean {

        private String sealApplyId;
        private String applyDate;
        private String applicantUserName;
        private String applicantUserAvatar;
        /**
         * reviewResultType and reviewFailReason are independent strings, and nothing here clears
         * the reason when the result changes.
         */
        private String reviewResultType;
        private String reviewFailReason;
        /**
         * Separate from sealApplyId; a row carries both, and setting one leaves the other
         * unchanged.
         */
        private String latestReviewRecordId;
        /**
         * A String, so its getter keeps the get prefix and comparisons must use equals.
         */
        private String isValid;
        private String applyCreatorTypeFlag; // 标识是web申请还是移动端申请

        public String getSealApplyId() {
            return sealApplyId;
        }

        public void setSealApplyId(String sealApplyId) {
            this.sealApplyId = sealApplyId;
        }

        public String getApplyDate() {
            return applyDate;
        }

        public void setApplyDate(String applyDate) {
            this.applyDate = applyDate;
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

        public String getLatestReviewRecordId() {
            return latestReviewRecordId;
        }

        public void setLatestReviewRecordId(String latestReviewRecordId) {
            this.latestReviewRecordId = latestReviewRecordId;
        }

        public String getIsValid() {
            return isValid;
        }

        public void setIsValid(String isValid) {
            this.isValid = isValid;
        }

        public String getApplyCreatorTypeFlag() {
            return applyCreatorTypeFlag;
        }

        public void setApplyCreatorTypeFlag(String applyCreatorTypeFlag) {
            this.applyCreatorTypeFlag = applyCreatorTypeFlag;
        }
    }
}
