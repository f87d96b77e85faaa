package com.ralnoria.cam_ctrl;

public class AlarmGlobalConfigureResult {
	private int result;
	private AlarmGlobalConfigure alarmcfg;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public AlarmGlobalConfigure getAlarmcfg() {
		return alarmcfg;
	}
	public void setAlarmcfg(AlarmGlobalConfigure alarmcfg) {
		this.alarmcfg = alarmcfg;
	}

	public static class AlarmGlobalConfigure {
		private int RFModuleEnable;
		private int MotionDetectEnable;
		private int AssistAlarmEnable;
		private int AlarmDelay;
		private String AlarmEmail;
		public int getRFModuleEnable() {
			return RFModuleEnable;
		}
		public void setRFModuleEnable(int rFModuleEnable) {
			RFModuleEnable = rFModuleEnable;
		}
		public int getMotionDetectEnable() {
			return MotionDetectEnable;
		}
		public void setMotionDetectEnable(int motionDetectEnable) {
			MotionDetectEnable = motionDetectEnable;
		}
		public int getAssistAlarmEnable() {
			return AssistAlarmEnable;
		}
		public void setAssistAlarmEnable(int assistAlarmEnable) {
			AssistAlarmEnable = assistAlarmEnable;
		}
		public int getAlarmDelay() {
			return AlarmDelay;
		}
		public void setAlarmDelay(int alarmDelay) {
			AlarmDelay = alarmDelay;
		}
		public String getAlarmEmail() {
			return AlarmEmail;
		}
		public void setAlarmEmail(String alarmEmail) {
			AlarmEmail = alarmEmail;
		}
	}
}
