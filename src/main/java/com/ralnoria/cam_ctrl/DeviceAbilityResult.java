/*
 * Holds device ability flags and a result code with plain getters and setters. PTZFlag defaults to
 * 1, while ModuleFlag, LocalStoreFlag and result default to 0 until set.
 */
package com.ralnoria.cam_ctrl;

public class DeviceAbilityResult {
	private int PTZFlag = 1;
	private int ModuleFlag = 0;
	private int LocalStoreFlag = 0;
	private int result = 0;
	public int getPTZFlag() {
		return PTZFlag;
	}
	public void setPTZFlag (int pTZFlag) {
		PTZFlag = pTZFlag;
	}
	public int getModuleFlag () {
		return ModuleFlag;
	}
	public void setModuleFlag (int moduleFlag) {
		ModuleFlag = moduleFlag;
	}
	public int getLocalStoreFlag () {
		return LocalStoreFlag;
	}
	public void setLocalStoreFlag (int localStoreFlag) {
		LocalStoreFlag = localStoreFlag;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getResult() {
		return result;
	}
}
