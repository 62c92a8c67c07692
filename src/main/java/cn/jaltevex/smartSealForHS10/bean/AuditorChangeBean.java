/*
 * Holds one page of change records in an auditor listing. The page number and page size are plain
 * ints, and each record in rows is a RowsEntity. The outer page object is not Serializable; only
 * single rows are, so a row can be passed on by itself through Java serialization while the page
 * wrapper cannot.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The three page fields are independent. Nothing here checks that rows has at most size entries or
 * that page is positive.
 */
public class AuditorChangeBean {

    /**
     * size : 20
     * page : 1
     */

    private int size;
    /**
     * Ints default to 0, so an unset page or size reads as 0, not null.
     */
    private int page;
    /**
     * Null until set. A caller that loops over getRows() must handle a page with no rows list.
     */
    private List<RowsEntity> rows;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<RowsEntity> getRows() {
        return rows;
    }

    public void setRows(List<RowsEntity> rows) {
        this.rows = rows;
    }

    /**
     * Implements Serializable so that one row can be written and restored with Java serialization.
     * It is static, so it needs no enclosing AuditorChangeBean.
     */
    public static class RowsEntity implements Serializable{
        /**
         * createdBy : administrator
         * createdDate : 1512099313000
         * createdDateStr : 2017-11-30
         * lastModifiedBy : administrator
         * lastModifiedDate : 1514001929000
         * lastModifiedDateStr : 2017-12-23
         * deleteFlag : 0
         * replaceSealApplyId : 8ff10a52-af5d-11e6-9fe7-0267b4d99e4c
         * status : A
         * oldSealName : smx二章
         * reason : A
         * executorUserName :
         * executedDateStr :
         * expireDateStr : 1970-01-01
         * equipMainRegisteId : 123456789712345-76596666777888
         * equipSnStr : dsfsfds
         * checkedDate :
         * checkedDateStr :
         * checkedUserNameAndRealName :
         * checkedFailReason :
         * isValid : Y
         */

        private String createdBy;
        /**
         * All fields are Strings, including the raw and the formatted dates. createdDate,
         * lastModifiedDate, executedDate and checkedDate each sit beside a separate ...Str field,
         * and setting one member of a pair never updates the other.
         */
        private String createdDate;
        private String createdDateStr;
        private String lastModifiedBy;
        private String lastModifiedDate;
        private String lastModifiedDateStr;
        private String deleteFlag;
        private String replaceSealApplyId;
        private String sealOrgName;
        private String status;
        /**
         * sealNameNew and oldSealName are stored separately, so a row can hold both the old and
         * the new name of the seal.
         */
        private String sealNameNew;
        private String oldSealName;
        private String reason;
        private String applicantUserName;
        private String applicantUserAvatar;
        private String executorUserName;
        private String executedDateStr;
        private String executedDate;
        private String expireDateStr;
        private String equipMainRegisteId;
        private String equipSnStr;
        private String checkedDate;
        private String checkedDateStr;
        private String checkedUserNameAndRealName;
        private String checkedFailReason;
        /**
         * Stored as text and returned through getIsValid, not a boolean accessor, so a caller
         * compares the string value itself.
         */
        private String isValid;

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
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

        public String getLastModifiedDate() {
            return lastModifiedDate;
        }

        public void setLastModifiedDate(String lastModifiedDate) {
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

        public String getSealOrgName() {
            return sealOrgName;
        }

        public void setSealOrgName(String sealOrgName) {
            this.sealOrgName = sealOrgName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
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

        public String getExecutedDate() {
            return executedDate;
        }

        public void setExecutedDate(String executedDate) {
            this.executedDate = executedDate;
        }

        public String getExpireDateStr() {
            return expireDateStr;
        }

        public void setExpireDateStr(String expireDateStr) {
            this.expireDateStr = expireDateStr;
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

        public String getCheckedDate() {
            return checkedDate;
        }

        public void setCheckedDate(String checkedDate) {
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

        public String getCheckedFailReason() {
            return checkedFailReason;
        }

        public void setCheckedFailReason(String checkedFailReason) {
            this.checkedFailReason = checkedFailReason;
        }

        public String getIsValid() {
            return isValid;
        }

        /**
         * Like the other setters, this replaces the field with no check, so any string, including
         * null, is accepted.
         */
        public void setIsValid(String isValid) {
            this.isValid = isValid;
        }
    }
}
