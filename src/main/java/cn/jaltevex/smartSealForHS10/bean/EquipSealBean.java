/*
 * Models one page of equipment-seal records: two int counters, size and page, plus a list of
 * RowsEntity rows. Each row joins device identifiers, seal and organization names, RFID strings,
 * status strings, boolean switches and several id/timestamp pairs for logins and lock events.
 * RowsEntity alone implements Serializable, so a single row can go into a Serializable extra while
 * the page wrapper cannot. Several row fields carry non-null starting values, so a row built with
 * the no-arg constructor reports those values instead of null.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.io.Serializable;
import java.util.List;

public class EquipSealBean {

    /**
     * size and page are primitives and read 0 when never set, while rows stays null until setRows,
     * so iterate only after a null check.
     */
    private int size;
    private int page;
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

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getRows.
     */
    public void setRows(List<RowsEntity> rows) {
        this.rows = rows;
    }

    /**
     * No serialVersionUID is declared, so Java computes one from the class structure. Adding,
     * removing or retyping a field changes it, and bytes written before such a change then fail to
     * deserialize with InvalidClassException.
     */
    public static class RowsEntity implements Serializable{

        private String equipSealRegisterId;
        private String equipMainRegisterId;
        private String sealApplyId;
        private String equipMainRegisterIdHub;
        private String equipMainRegisterIdSub;
        private String equipType;
        private String rfidLeft;
        private String rfidRight;
        private String sealName;
        private String sealOrgId;
        private String sealOrgName;
        private String blueToothMac;
        /**
         * ascSn and embededSn start as the empty string rather than null, so an unset value reads
         * as "" and isEmpty() works on it without a null check. ascEmbededSn and sn have no
         * initializer and start null.
         */
        private String ascSn = "";
        private String ascEmbededSn;
        /**
         * Status values are Strings, not numbers: bossModeStatus, selfCheckStatus,
         * sealReplaceStatus, takeOutStatus and isValid start as "0", and status starts as "-1".
         * Compare them with equals, since == on strings tests identity, and "0".equals(null) is
         * false once a setter stores null.
         */
        private String bossModeStatus = "0";
        /**
         * Explicitly false, the same value a boolean field gets without an initializer;
         * automaticVerify does the same, and useFence relies on the implicit default.
         */
        private boolean directAuthority = false;
        private String selfCheckStatus = "0";
        private String sealReplaceStatus= "0";
        private boolean automaticVerify = false;
        private String takeOutStatus= "0";
        private String sn;
        private String embededSn = "";
        private String city;
        private String embedCurrentVersion;
        private String status = "-1";
        private String isValid= "0";
        private boolean useFence;
        /**
         * The online marker and all *Time fields are boxed Long, so they are null until set.
         * Assigning a getter result to a primitive, as in long t = row.getLockTime(), throws
         * NullPointerException when the value is null.
         */
        private Long desktopOnline ;
        /**
         * Login, take-out, unlock and lock each keep an id string next to a Long time. The two
         * halves of a pair are set by separate setters, so nothing keeps them consistent.
         */
        private String desktopLoginId;
        private Long desktopLoginTime ;
        private String portableLoginId ;
        private Long portableLoginTime ;
        private String takenOutId ;
        private Long takenOutTime ;
        private String unlockId;
        private Long unlockTime ;
        private String lockId ;
        private Long lockTime ;

        public String getAscEmbededSn() {
            return ascEmbededSn;
        }

        public void setAscEmbededSn(String ascEmbededSn) {
            this.ascEmbededSn = ascEmbededSn;
        }

        public String getAscSn() {
            return ascSn;
        }

        public void setAscSn(String ascSn) {
            this.ascSn = ascSn;
        }

        /**
         * Boolean getters use the is prefix, so JavaBeans-style introspection sees the properties
         * automaticVerify, directAuthority and useFence.
         */
        public boolean isAutomaticVerify() {
            return automaticVerify;
        }

        public void setAutomaticVerify(boolean automaticVerify) {
            this.automaticVerify = automaticVerify;
        }

        public String getBlueToothMac() {
            return blueToothMac;
        }

        public void setBlueToothMac(String blueToothMac) {
            this.blueToothMac = blueToothMac;
        }

        public String getBossModeStatus() {
            return bossModeStatus;
        }

        public void setBossModeStatus(String bossModeStatus) {
            this.bossModeStatus = bossModeStatus;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public boolean isDirectAuthority() {
            return directAuthority;
        }

        public void setDirectAuthority(boolean directAuthority) {
            this.directAuthority = directAuthority;
        }

        public String getEmbedCurrentVersion() {
            return embedCurrentVersion;
        }

        public void setEmbedCurrentVersion(String embedCurrentVersion) {
            this.embedCurrentVersion = embedCurrentVersion;
        }

        public String getEmbededSn() {
            return embededSn;
        }

        public void setEmbededSn(String embededSn) {
            this.embededSn = embededSn;
        }

        public String getEquipMainRegisterId() {
            return equipMainRegisterId;
        }

        public void setEquipMainRegisterId(String equipMainRegisterId) {
            this.equipMainRegisterId = equipMainRegisterId;
        }

        public String getEquipType() {
            return equipType;
        }

        public void setEquipType(String equipType) {
            this.equipType = equipType;
        }

        /**
         * Keeps the get prefix because isValid is a String, not a boolean.
         */
        public String getIsValid() {
            return isValid;
        }

        public void setIsValid(String isValid) {
            this.isValid = isValid;
        }

        public String getRfidLeft() {
            return rfidLeft;
        }

        public void setRfidLeft(String rfidLeft) {
            this.rfidLeft = rfidLeft;
        }

        public String getRfidRight() {
            return rfidRight;
        }

        public void setRfidRight(String rfidRight) {
            this.rfidRight = rfidRight;
        }

        public String getSealName() {
            return sealName;
        }

        public void setSealName(String sealName) {
            this.sealName = sealName;
        }

        public String getSealOrgId() {
            return sealOrgId;
        }

        public void setSealOrgId(String sealOrgId) {
            this.sealOrgId = sealOrgId;
        }

        public String getSealOrgName() {
            return sealOrgName;
        }

        public void setSealOrgName(String sealOrgName) {
            this.sealOrgName = sealOrgName;
        }

        public String getSealReplaceStatus() {
            return sealReplaceStatus;
        }

        public void setSealReplaceStatus(String sealReplaceStatus) {
            this.sealReplaceStatus = sealReplaceStatus;
        }

        public String getSelfCheckStatus() {
            return selfCheckStatus;
        }

        public void setSelfCheckStatus(String selfCheckStatus) {
            this.selfCheckStatus = selfCheckStatus;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        /**
         * Returns "-1" on a fresh row; otherwise it returns whatever string was last set, with no
         * check against a fixed set of values.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTakeOutStatus() {
            return takeOutStatus;
        }

        public void setTakeOutStatus(String takeOutStatus) {
            this.takeOutStatus = takeOutStatus;
        }

        public boolean isUseFence() {
            return useFence;
        }

        public void setUseFence(boolean useFence) {
            this.useFence = useFence;
        }

        /**
         * Returns the boxed value directly; null means the field was never set or was set to null.
         */
        public Long getDesktopOnline() {
            return desktopOnline;
        }

        public void setDesktopOnline(Long desktopOnline) {
            this.desktopOnline = desktopOnline;
        }

        public String getDesktopLoginId() {
            return desktopLoginId;
        }

        public void setDesktopLoginId(String desktopLoginId) {
            this.desktopLoginId = desktopLoginId;
        }

        public Long getDesktopLoginTime() {
            return desktopLoginTime;
        }

        public void setDesktopLoginTime(Long desktopLoginTime) {
            this.desktopLoginTime = desktopLoginTime;
        }

        public String getPortableLoginId() {
            return portableLoginId;
        }

        public void setPortableLoginId(String portableLoginId) {
            this.portableLoginId = portableLoginId;
        }

        public Long getPortableLoginTime() {
            return portableLoginTime;
        }

        public void setPortableLoginTime(Long portableLoginTime) {
            this.portableLoginTime = portableLoginTime;
        }

        public String getSealApplyId() {
            return sealApplyId;
        }

        public void setSealApplyId(String sealApplyId) {
            this.sealApplyId = sealApplyId;
        }

        public String getTakenOutId() {
            return takenOutId;
        }

        public void setTakenOutId(String takenOutId) {
            this.takenOutId = takenOutId;
        }

        public Long getTakenOutTime() {
            return takenOutTime;
        }

        public void setTakenOutTime(Long takenOutTime) {
            this.takenOutTime = takenOutTime;
        }

        public String getUnlockId() {
            return unlockId;
        }

        public void setUnlockId(String unlockId) {
            this.unlockId = unlockId;
        }

        public Long getUnlockTime() {
            return unlockTime;
        }

        public void setUnlockTime(Long unlockTime) {
            this.unlockTime = unlockTime;
        }

        public String getLockId() {
            return lockId;
        }

        public void setLockId(String lockId) {
            this.lockId = lockId;
        }

        public Long getLockTime() {
            return lockTime;
        }

        public void setLockTime(Long lockTime) {
            this.lockTime = lockTime;
        }

        /**
         * equipSealRegisterId, equipMainRegisterId and the Hub and Sub variants are independent
         * strings; setting one does not update the others.
         */
        public String getEquipSealRegisterId() {
            return equipSealRegisterId;
        }

        public void setEquipSealRegisterId(String equipSealRegisterId) {
            this.equipSealRegisterId = equipSealRegisterId;
        }

        public String getEquipMainRegisterIdSub() {
            return equipMainRegisterIdSub;
        }

        public void setEquipMainRegisterIdSub(String equipMainRegisterIdSub) {
            this.equipMainRegisterIdSub = equipMainRegisterIdSub;
        }

        public String getEquipMainRegisterIdHub() {
            return equipMainRegisterIdHub;
        }

        public void setEquipMainRegisterIdHub(String equipMainRegisterIdHub) {
            this.equipMainRegisterIdHub = equipMainRegisterIdHub;
        }
    }
}
