/*
 * Holds one RF module's settings as plain fields with getters and setters, plus an optional PTZ
 * track point in the nested PTZTrack class. Only PTZTrack turns itself into JSON, through toJson.
 */
package com.ralnoria.cam_ctrl;

import org.json.JSONException;
import org.json.JSONObject;

public class RFModuleInfo {
		private long ID;
		private int Channel;
		private int Enable;
		private int Record;
		private int AlarmVoice;
		private int Email;
		private int OnOff ;
		private int Category;
		private String Model;
		/**
		 * Stays null until setPtztrack is called, so getPtztrack returns null before that.
		 */
		private RFModuleInfo.PTZTrack Ptztrack;
		
		public long getID() {
			return ID;
		}
		public void setID(long iD) {
			ID = iD;
		}
		public int getChannel() {
			return Channel;
		}
		public void setChannel(int channel) {
			Channel = channel;
		}
		public int getEnable() {
			return Enable;
		}
		public void setEnable(int enable) {
			Enable = enable;
		}
		public int getRecord() {
			return Record;
		}
		public void setRecord(int record) {
			Record = record;
		}
		public int getAlarmVoice() {
			return AlarmVoice;
		}
		public void setAlarmVoice(int alarmVoice) {
			AlarmVoice = alarmVoice;
		}
		public int getEmail() {
			return Email;
		}
		public void setEmail(int email) {
			Email = email;
		}
		public RFModuleInfo.PTZTrack getPtztrack() {
			return Ptztrack;
		}
		public void setPtztrack(RFModuleInfo.PTZTrack ptztrack) {
			Ptztrack = ptztrack;
		}
		public void setOnOff(int onOff) {
			this.OnOff = onOff;
		}
		public int getOnOff() {
			return OnOff;
		}
		public int getCategory() {
			return Category;
		}
		public void setCategory(int category) {
			Category = category;
		}
		public String getModel() {
			return Model;
		}
		public void setModel(String model) {
			Model = model;
		}
		
		
		/**
		 * Static, so a PTZTrack can be built and serialized without an RFModuleInfo.
		 */
		public static class PTZTrack {
			private int Enable;
			private int X;
			private int Y;
			public int getEnable() {
				return Enable;
			}
			public void setEnable(int enable) {
				Enable = enable;
			}
			public int getX() {
				return X;
			}
			public void setX(int x) {
				X = x;
			}
			public int getY() {
				return Y;
			}
			public void setY(int y) {
				Y = y;
			}
			
			/**
			 * Builds a JSON object with the keys enable, x and y from the fields: enable 1, x 120
			 * and y 45 give enable=1, x=120, y=45. Returns null only if a put or toString throws
			 * JSONException, which is logged.
			 */
			public String toJson(){
				JSONObject obj = new JSONObject();
				String tmp = null;
				try 
				{
					obj.put("enable", getEnable());
					obj.put("x", getX());
					obj.put("y", getY());
					tmp = obj.toString();
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				return tmp;
			}
		}	
}
