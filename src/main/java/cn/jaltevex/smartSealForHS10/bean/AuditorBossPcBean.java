/*
 * Gson model of the auditor's take-out application page. The fields have no setters and are filled
 * by Gson, which maps each field name to the same-named JSON key. rows is null when the server
 * leaves it out, so callers must check it before use. Every row field, including the dates and
 * status, is a string.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.util.List;

/**
 * Page of take-out (章盾解锁) applications for the auditor (/api/v1/equip/takeout/applyList).
 */
public class AuditorBossPcBean {

    private List<RowsEntity> rows;

    public List<RowsEntity> getRows() {
        return rows;
    }

    /**
     * One take-out application. createdDate is text that starts with "yyyy-MM-dd HH:mm".
     */
    public static class RowsEntity {
        /**
         * Gson matches this spelling exactly, so the JSON key must be "tokeOutApplyId" too.
         */
        private String tokeOutApplyId;
        private String applicantUserAvatar;
        private String applicantUserName;
        private String createdDate;
        private String applicantReason;
        /**
         * isValid and status are kept as raw server strings, and this class does not map them to
         * meanings.
         */
        private String isValid;
        private String status;
        private String authorizationFailReason;
        /**
         * The start and end people and the real times are kept as plain text, just as the server
         * sends them.
         */
        private String takeoutStartBy;
        private String takeoutEndBy;
        private String takeoutRealStartTime;
        private String takeoutRealEndTime;

        public String getTokeOutApplyId() {
            return tokeOutApplyId;
        }

        public String getApplicantUserAvatar() {
            return applicantUserAvatar;
        }

        public String getApplicantUserName() {
            return applicantUserName;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getApplicantReason() {
            return applicantReason;
        }

        public String getIsValid() {
            return isValid;
        }

        public String getStatus() {
            return status;
        }

        public String getAuthorizationFailReason() {
            return authorizationFailReason;
        }

        public String getTakeoutStartBy() {
            return takeoutStartBy;
        }

        public String getTakeoutEndBy() {
            return takeoutEndBy;
        }

        public String getTakeoutRealStartTime() {
            return takeoutRealStartTime;
        }

        public String getTakeoutRealEndTime() {
            return takeoutRealEndTime;
        }
    }
}
