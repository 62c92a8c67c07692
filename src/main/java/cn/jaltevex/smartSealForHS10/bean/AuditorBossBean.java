/*
 * Gson model of the auditor's unlock-application page. The fields have no setters and are filled
 * by Gson, which matches each field name to a JSON key. rows stays null when the key is absent, so
 * callers must check it before use. Every row field is a string, including times and flags.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.util.List;

/**
 * Page of unlock (boss mode) applications for the auditor (/api/v1/equip/bossmode/apply/history).
 */
public class AuditorBossBean {

    private List<RowsEntity> rows;

    public List<RowsEntity> getRows() {
        return rows;
    }

    /**
     * One unlock application. createdDate is epoch milliseconds as text.
     */
    public static class RowsEntity {
        private String bossId;
        private String avatar;
        /**
         * Gson matches this spelling exactly, so the JSON key must be "appllicant" too.
         */
        private String appllicant;
        private String createdDate;
        private String applyReason;
        /**
         * isValid and status are kept as raw server strings, and this class does not interpret
         * them.
         */
        private String isValid;
        private String status;
        private String auditFailedReason;
        /**
         * These times and names are kept as plain text, and any formatting is left to the code
         * that shows them.
         */
        private String startTimeReal;
        private String startByName;
        private String stopByName;
        private String startDateReal;
        private String stopDateReal;

        public String getBossId() {
            return bossId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAppllicant() {
            return appllicant;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public String getApplyReason() {
            return applyReason;
        }

        public String getIsValid() {
            return isValid;
        }

        public String getStatus() {
            return status;
        }

        public String getAuditFailedReason() {
            return auditFailedReason;
        }

        public String getStartTimeReal() {
            return startTimeReal;
        }

        public String getStartByName() {
            return startByName;
        }

        public String getStopByName() {
            return stopByName;
        }

        public String getStartDateReal() {
            return startDateReal;
        }

        public String getStopDateReal() {
            return stopDateReal;
        }
    }
}
