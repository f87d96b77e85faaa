/*
 * Defines integer message-type codes as constants of an interface, so classes can refer to them by
 * name or inherit them by implementing it. The codes fall into three hex ranges: 0x64–0x75,
 * 0xC9–0xDF and 0xE0–0xEA. Every value is distinct, so all of them can serve as cases of a single
 * switch without clashing.
 */
package com.ValtaBex.Core;

public interface VIF_DEF {
	/**
	 * The first range runs from 100 to 117 in decimal; 0x6A to 0x6D are not assigned here.
	 */
	public static final int VIFS_MSG_NVS_CONNECTED = 0x00000064;
	public static final int VIFS_MSG_NVS_CLOSE = 0x00000065;
	public static final int VIFS_MSG_NVS_ACCESS_RES = 0x00000066;
	public static final int VIFS_MSG_CONNECT_NVT_RES = 0x00000067;
	public static final int VIFS_MSG_NVT_LIST = 0x00000068;
	public static final int VIFS_MSG_NVT_SEIZED = 0x00000069;
	public static final int VIFS_MSG_ADDUSER_RES = 0x0000006E;
	public static final int VIFS_MSG_DELUSER_RES = 0x0000006F;
	public static final int VIFS_MSG_UPDATEUSER_RES = 0x00000070;
	public static final int VIFS_MSG_GETUSER_RES = 0x00000071;
	public static final int VIFS_MSG_FLOW_CONTROL = 0x00000072;
	public static final int VIFS_MSG_RELAY_KEY = 0x00000073;
	/**
	 * The name uses a lowercase "s" in its prefix, unlike its neighbours, and references must use
	 * that exact spelling.
	 */
	public static final int VIFs_MSG_USER_SEIZED = 0x00000074;
	public static final int VIFS_MSG_OFFLINE_WARNING = 0x00000075;

	/**
	 * The second range runs from 201 to 223 in decimal.
	 */
	public static final int VIF_MSG_CONNECTION_FINISH = 0x000000C9;
	public static final int VIF_MSG_CONNECTION_CLOSE = 0x000000CA;
	public static final int VIF_MSG_NVT_WARNING = 0x000000CB;
	public static final int VIF_MSG_HEART = 0x000000CC;
	public static final int VIF_MSG_NVT_BASESTATION = 0x000000CD;
	public static final int VIF_MSG_NVT_PPP_FLOWCOUNT = 0x000000D0;
	public static final int VIF_MSG_NVT_SIGNAL_STRENGTH = 0x000000D1;
	public static final int VIF_MSG_NVT_START_RECORD_RES = 0x000000D2;
	public static final int VIF_MSG_NVT_RECORD_END = 0x000000D3;
	public static final int VIF_MSG_NVT_RECORD_STATISTIC = 0x000000D4;
	public static final int VIF_MSG_NVT_RECORD_LIST = 0x000000D5;
	public static final int VIF_MSG_NVT_DEL_RECORD_RES = 0x000000D6;
	public static final int VIF_MSG_NVT_DOWNLOAD_FILEDATA = 0x000000D7;
	public static final int VIF_MSG_NVT_RECORD_DOWNLOAD_RES = 0x000000D8;
	public static final int VIF_MSG_NVT_WARNING_STATISTIC = 0x000000D9;
	public static final int VIF_MSG_NVT_WARNING_LIST = 0x000000DA;
	public static final int VIF_MSG_NVT_BITRATE_OVERFLOW = 0x000000DB;
	public static final int VIF_MSG_NVT_COMMON_ERROR = 0x000000DC;
	public static final int VIF_MSG_NVT_REC_START_RES = 0x000000DD;
	public static final int VIF_MSG_NVT_REC_PLAY_END = 0x000000DE;
	public static final int VIF_MSG_NVT_ENVSENSOR_MSG = 0x000000DF;
	/**
	 * This constant is listed after 0xDF, but its value 0xCF lies inside the second range, between
	 * 0xCD and 0xD0.
	 */
	public static final int VIF_MSG_NVT_VIDEO_SETTING = 0x000000CF;

	/**
	 * The third range runs from 224 to 234 in decimal, directly after the second.
	 */
	public static final int VIF_MSG_NVD_ETH_CONFIG = 0x000000E0;
	public static final int VIF_MSG_NVD_SERVICE_CONFIG = 0x000000E1;
	public static final int VIF_MSG_NVD_WIFI_CONFIG = 0x000000E2;
	public static final int VIF_MSG_NVD_ALARM_CONFIG = 0x000000E3;
	public static final int VIF_MSG_NVD_3G_CONFIG = 0x000000E4;
	public static final int VIF_MSG_NVD_ADMINPASS_CONFIG = 0x000000E5;
	public static final int VIF_MSG_NVD_CONFIG_RES = 0x000000E6;
	public static final int VIF_MSG_NVD_3G_STATUS = 0x000000E7;
	public static final int VIF_MSG_NVD_PTZ_CONFIG = 0x000000E8;
	public static final int VIF_MSG_NVD_RECORD_CONFIG = 0x000000E9;
	public static final int VIF_MSG_NVD_PTZ_ACK = 0x000000EA;

}
