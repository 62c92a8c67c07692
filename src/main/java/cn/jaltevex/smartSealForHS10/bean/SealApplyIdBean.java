/*
 * Wraps a single seal apply identifier string with a plain getter and setter.
 */
package cn.jaltevex.smartSealForHS10.bean;

public class SealApplyIdBean {
	private String sealApplyId;

	public String getSealApplyId() {
		return sealApplyId;
	}

	public void setSealApplyId(String sealApplyId) {
		this.sealApplyId = sealApplyId;
	}

}
