/*
 * Holds a firmware version and an initial-status text plus charging, reset and lock flags, all
 * Serializable and set through plain accessors.
 */
package cn.jaltevex.smartSealForHS10.bean;

import java.io.Serializable;

public class VersionStateData implements Serializable {
	//固件版本号
	private String firmwareVersion;
	//初始状态标识
	private String initialStatus;
	//是否处于充电模式
	private boolean isCharging;
	//MCU是否重启过
	private boolean isReset;
	//是否锁定，flag为true表示锁定，为false表示不锁定
	private boolean isLockStatus;

	/**
	 * The accessors drop the is prefix from the field names, so the bean property lockStatus maps
	 * to field isLockStatus, and charging and reset map the same way.
	 */
	public boolean isLockStatus() {
		return isLockStatus;
	}

	public void setLockStatus(boolean lockStatus) {
		isLockStatus = lockStatus;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getInitialStatus() {
		return initialStatus;
	}

	public void setInitialStatus(String initialStatus) {
		this.initialStatus = initialStatus;
	}

	public boolean isCharging() {
		return isCharging;
	}

	public void setCharging(boolean charging) {
		isCharging = charging;
	}

	public boolean isReset() {
		return isReset;
	}

	public void setReset(boolean reset) {
		isReset = reset;
	}
}
