package com.ValtaBex.CloudStorage;

import java.util.ArrayList;

/**
 * A camera's cloud drive: its keys and the alarm files already known (proofList) and newly found
 * there (proofListNew, filled by CloudStorageManager.CheckDiff).
 */
public class CamProofInfo {
	public String cameraID = "";
	public int pcsType = 0;										//1 Baidu, 2 Dropbox
	public String key1 = "";
	public String key2 = "";
	public ArrayList<String> proofList = new ArrayList<String>();
	public ArrayList<String> proofListNew = new ArrayList<String>();
}
