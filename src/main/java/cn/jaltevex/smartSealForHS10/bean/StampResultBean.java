/*
 * Carries a seal record identifier with an int count of remaining times, through plain accessors
 * without validation.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class StampResultBean {

	private String sealRecordId;
	private int    remainTimes;

	public int getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(int remainTimes) {
		this.remainTimes = remainTimes;
	}

	public String getSealRecordId() {
		return sealRecordId;
	}

	public void setSealRecordId(String sealRecordId) {
		this.sealRecordId = sealRecordId;
	}

}
