/*
 * Models one page of apply rows as a page number, a size and a list of RowsEntity. Each row
 * carries an application's applicant, status, time window, counts, seal and device fields, with an
 * optional nested reason-type record. Every field is reached only through plain getters and
 * setters with no checks, so values keep whatever form they were set in, mostly strings, including
 * flags and counts. RowsEntity and its nested reason type are Serializable while the outer page
 * holder is not, so a single row can be serialized whole but the page cannot.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.io.Serializable;
import java.util.List;

public class StampListBean {
	
	/**
	 * Nothing ties size to the number of rows actually held, and rows stays null until setRows is
	 * called, so code that iterates it needs a null check.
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

	public void setRows(List<RowsEntity> rows) {
		this.rows = rows;
	}

	/**
	 * Every field is either a String or the Serializable ApplyReasonTypeEntity, so default Java
	 * serialization covers the whole row, including its reason type.
	 */
	public static class RowsEntity implements Serializable {

		private String sealApplyId;
		private String applicantUserName;
		private String applicantUserAvatar;
		private String status;
		private String isValid;
		private ApplyReasonTypeEntity applyReasonType;
		private String applyType;
		/**
		 * The apply date and the real start and end bounds are stored as unparsed text, so any
		 * ordering or range check needs them parsed into a time type first.
		 */
		private String applyDate;
		private String applyStartTimeReal;
		private String applyEndTimeReal;
		/**
		 * Counts are held as text, so arithmetic needs parsing first: "10" and "3" parse to 10 and
		 * 3, giving 7 used, while an empty or null value makes Integer.parseInt throw.
		 */
		private String applyTimes;
		private String remainTimes;
		private String applyCreatorTypeFlag;

		//batchFlag:0 单印 1 群印
		private String batchFlag;
		//批量申请号(印章群印时才有这字段）
		private String flowCode;
		//印章名称
		private String sealName;
		//印章设备蓝牙MAC
		private String sealEquipBlueToothMac;

		// EmbedEquipOutFlag		 0或空：直接群印；1：嵌入式外出
		// EmbedEquipOutStatus	     0或空 初始化 外出状态
		// EmbedEquipOutApply 		 1 外借申请中 2 外借请求被拒绝 3 外借中 4 外借请求通过 6 外借归还 5 外借归还申请被拒绝
		//                          ( 0，2 群印可申请， 1,3,4,5 等待中,7建议外借等待中)
		private String embedEquipOutFlag;
		/**
		 * Because 0 and empty share one meaning for these flags, a test for the direct case has to
		 * accept null, an empty string and "0" alike, and comparing with equals("0") alone does
		 * not cover null.
		 */
		private String embedEquipOutStatus;
		private String embedEquipOutApply;
		private String embenedSn;

		public String getFlowCode() {
			return flowCode;
		}

		public void setFlowCode(String flowCode) {
			this.flowCode = flowCode;
		}

		public String getBatchFlag() {
			return batchFlag;
		}

		public void setBatchFlag(String batchFlag) {
			this.batchFlag = batchFlag;
		}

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

		public ApplyReasonTypeEntity getApplyReasonType() {
			return applyReasonType;
		}

		public void setApplyReasonType(ApplyReasonTypeEntity applyReasonType) {
			this.applyReasonType = applyReasonType;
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

		public String getApplyTimes() {
			return applyTimes;
		}

		public void setApplyTimes(String applyTimes) {
			this.applyTimes = applyTimes;
		}

		public String getRemainTimes() {
			return remainTimes;
		}

		public void setRemainTimes(String remainTimes) {
			this.remainTimes = remainTimes;
		}

		public String getApplyCreatorTypeFlag() {
			return applyCreatorTypeFlag;
		}

		public void setApplyCreatorTypeFlag(String applyCreatorTypeFlag) {
			this.applyCreatorTypeFlag = applyCreatorTypeFlag;
		}

		/**
		 * The field sits below its accessors, which Java allows, and only the getter carries the
		 * deprecation mark, so calls to the setter compile without a warning.
		 */
		@Deprecated
		public String getSealEquipSN() {
			return sealEquipSN;
		}

		public void setSealEquipSN(String sealEquipSN) {
			this.sealEquipSN = sealEquipSN;
		}

		//印章设备编号(不再使用)
		private String sealEquipSN;

		public String getSealEquipBlueToothMac() {
			return sealEquipBlueToothMac;
		}

		public void setSealEquipBlueToothMac(String sealEquipBlueToothMac) {
			this.sealEquipBlueToothMac = sealEquipBlueToothMac;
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

		public String getEmbedEquipOutStatus() {
			return embedEquipOutStatus;
		}

		public void setEmbedEquipOutStatus(String embedEquipOutStatus) {
			this.embedEquipOutStatus = embedEquipOutStatus;
		}

		public String getEmbedEquipOutApply() {
			return embedEquipOutApply;
		}

		public void setEmbedEquipOutApply(String embedEquipOutApply) {
			this.embedEquipOutApply = embedEquipOutApply;
		}

		public String getEmbenedSn() {
			return embenedSn;
		}

		public void setEmbenedSn(String embenedSn) {
			this.embenedSn = embenedSn;
		}

		/**
		 * Holds the reason type attached to a row; each date is kept twice, as a long and as a
		 * preformatted string, and the setters change each one independently, so nothing keeps a
		 * pair consistent.
		 */
		public static class ApplyReasonTypeEntity implements Serializable {

			private String applyReasonTypeId;
			private String createdBy;
			private long createdDate;
			private String createdDateStr;
			private String lastModifiedBy;
			private long lastModifiedDate;
			private String lastModifiedDateStr;
			private String deleteFlag;
			private String name;

			public String getCreatedBy() {
				return createdBy;
			}

			public void setCreatedBy(String createdBy) {
				this.createdBy = createdBy;
			}

			public long getCreatedDate() {
				return createdDate;
			}

			public void setCreatedDate(int createdDate) {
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

			public String getApplyReasonTypeId() {
				return applyReasonTypeId;
			}

			public void setApplyReasonTypeId(String applyReasonTypeId) {
				this.applyReasonTypeId = applyReasonTypeId;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}
		}
	}
}
