/*
 * Downloads recorded videos from a camera to external storage, with at most upperBound transfers
 * active at once. startDownload either admits a file into downloadingQueue and asks the camera
 * driver to stream it, or parks the request in downloadOrder. writeLocalFile appends each received
 * chunk to the matching local file and reports progress through the Handler. When a file
 * completes, it marks the file's record finished and calls goOnToNext to start the next parked
 * request. A records file with one JSON object per line remembers each started file, so a partial
 * file can resume from its current length.
 */
package my.fun.cam.account_wiseye;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.DownloadFileData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVideo {

	/**
	 * Requests waiting for a free slot, each holding fileName, fileSize, cameraID and fileDate;
	 * goOnToNext always takes index 0, so they are served in arrival order.
	 */
	private ArrayList<Map<String,Object>> downloadOrder=new ArrayList<Map<String,Object>>();
	/**
	 * Active transfers, each holding ID, filePath and totalSize; the ID is what incoming chunks
	 * are matched on in writeLocalFile and what pause, resume and cancel pass to the driver.
	 */
	private ArrayList<Map<String,Object>> downloadingQueue= new ArrayList<Map<String,Object>>();
	/**
	 * With a bound of 1, a second startDownload while one file is active lands in downloadOrder.
	 */
	private int upperBound=1;//upper bound of downloading queue
	private final String SDCardPath=ValtaBexApplication.getSDcardPath();
	private final String downloadDirPath=SDCardPath
	+"/"+"account_wiseye_"+"/Download/";//Directory to store all the videos
	/**
	 * Each line is a JSON object with FileName, CameraID, FileTotalSize, FileDate and FileFlag;
	 * FileFlag is written as "1" when a download starts and rewritten as 0 once it completes.
	 */
	private final String recordsFileName=SDCardPath+"/"+"account_wiseye_"+"/Download/DownloadRecords.txt";//Records of the downloads
	/**
	 * These codes are sent as Handler message what values; NO_PROBLEM is only returned, never
	 * sent.
	 */
	public final int HAS_NO_SDCARD=1601;
	public final int STORAGE_NOT_ENOUGH=1602;
	private final int NO_PROBLEM=1600;
	public final int PERCENTAGE_ALREADY_DOWNLOADED=1603;
	
	
	
	/**
	 * Overwritten by every admitted startDownload; resumeDownload and writeLocalFile build paths
	 * and match records with it, so they assume the camera of the most recent start.
	 */
	private String currentCameraID;
	/**
	 * Static, so IDs keep increasing across instances; it is incremented after each
	 * StartDownLoadRecord, which gives every transfer a new ID.
	 */
	public static int downloadIDCount=0;
	
	CameraDriver mCameraDriver;
	Handler mHandler;

	public DownloadVideo(CameraDriver cCameraDriver,Handler hHandler){
	
		mCameraDriver = cCameraDriver;
		mHandler=hHandler;
	}
	
	/**
	 * Check SDCard inside mobile
	 * @param fileSize file Size of the video to be downloaded
	 * @return HAS_NO_SDCARD has no sdcard 
	 * 		   STORAGE_NOT_ENOUGH storage is not enough
	 * 		   NO_PROBLEM size of video is ok 
	 */
	public int checkSdcard(int fileSize){
		
		int has_no_sdcard=HAS_NO_SDCARD;
		int storage_not_enough=STORAGE_NOT_ENOUGH;
		int no_problem=NO_PROBLEM;
		
		// Each failure is sent to mHandler as well as returned, so callers need not notify the UI
		// again.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			//SDCARD has no sdcard
			mHandler.sendEmptyMessage(has_no_sdcard);
			return has_no_sdcard;
		}
		
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
		long blockSize = sf.getBlockSize(); 
		long availableBlockCount = sf.getAvailableBlocks();
		
		// Free bytes are block size times available blocks: 4096 × 1000 = 4,096,000, so a
		// 5,000,000-byte file gets STORAGE_NOT_ENOUGH.
		if(blockSize*availableBlockCount<fileSize){
			//storage is not enough
			mHandler.sendEmptyMessage(storage_not_enough);
			return storage_not_enough;
		}
		return no_problem;
	}
	
	/**
	 * Get SDCard information parse it into header of record info message is constructed by camera
	 */
	public  void getRecordInfomation(){
		
		// Skipped when no driver was supplied; getVideoList has no such check.
		if(mCameraDriver!=null){
		mCameraDriver.GetCameraRecordInfomation();
	}
	}
	
	/**
	 * Get video list by info message is constructed by camera
	 * @param start the first index of video list
	 * @param count amount of videos 
	 */
	
	public void getVideoList(int start,int count){
		
		mCameraDriver.GetCameraRecordList(start, count);
	}
	
	/**
	 * check whether current file is existed in downloading queue dir.
	 * @param fileName chosen by user
	 * @param cameraID
	 * @param fileSize 
	 * @param fileDate 
	 */
	@SuppressWarnings("unchecked")
	public void startDownload(String fileName,String cameraID,int fileSize,String fileDate) {
		//check SDCard
		Log.i("", "jdoe start: fileName:"+fileName+", fileSize: "+fileSize);
		if(downloadingQueue.size()<upperBound){
			// On a storage failure the request is dropped, neither started nor parked; the Handler
			// has already received the code.
			if(checkSdcard(fileSize)==NO_PROBLEM){
				String downloadPath=downloadDirPath+cameraID;
				File fileDir=new File(downloadPath);
				if(!fileDir.exists()){
					fileDir.mkdirs();
				}
				String currentFilePath=downloadPath+"/"+fileName;
				currentCameraID=cameraID;
				String read;
				File file = new File(currentFilePath);
				// Comparing canonical paths rejects names that would resolve outside this camera's
				// folder, for example names containing "..".
				if(!isInsideDir(fileDir, file)){
					log("invalid file name: "+fileName);
					return;
				}
				// An existing local file is a partial download; it resumes only if a record for
				// the same file and camera exists.
				if(file.exists()&&file.isFile()){
					//already downloaded many bytes
					try {
						if(new File(recordsFileName).exists()){
							FileReader fr=new FileReader(recordsFileName);
							BufferedReader br=new BufferedReader(fr);
							boolean flag=true;
							read=null;
							try {
							while (flag&&(read=br.readLine())!=null) {
								log("read: "+read);
								JSONObject jso=new JSONObject(read);
								// Resumes from the local length: with FileTotalSize 1000 and 400
								// bytes on disk, the offset is 400 and the driver is asked for 600
								// bytes.
								if(jso.opt("FileName").equals(fileName)&&jso.optString("CameraID").equals(cameraID)){
									Log.i("", "jdoe : find"+fileName);
									int fileOffset;
									fileOffset=(int)file.length();
									HashMap<String,Object> tmpmap=new HashMap<String,Object>();
									tmpmap.put("ID", downloadIDCount);
									
									tmpmap.put("filePath", downloadPath+"/"+fileName);//local File
									tmpmap.put("totalSize", fileSize);
									downloadingQueue.add(tmpmap);
									
									getPercentage(fileOffset, fileSize,fileName);
									flag=false;
									mCameraDriver.StartDownLoadRecord(downloadIDCount, fileName, fileOffset, jso.optInt("FileTotalSize")-fileOffset);
									downloadIDCount++;
								}
							}
							} finally {
								fr.close();
								br.close();
							}
							
							log("read :"+read);
							// After a match, read still holds the matched line, so null means no
							// record was found. The partial file is deleted, and the recursive
							// call then takes the new-file branch.
							if(read==null){
								file.delete();
								startDownload(fileName, cameraID, fileSize,fileDate);
							}
						}else{
							// Without a records file there is nothing to resume from, so the same
							// delete-and-restart applies.
							file.delete();
							startDownload(fileName, cameraID, fileSize,fileDate);
						}
					
						
					} catch (FileNotFoundException e) {
						Log.i("", "jdoe : Records doesn't exist");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(!file.exists()){
					Log.i("", "jdoe : create new file");
					//create new file in directory to store
					try {
						file.createNewFile();
						File fileRecords=new File(recordsFileName);
						if(!fileRecords.exists()){
							fileRecords.createNewFile();
						}
						// Drops any stale line for the same camera and file before appending, so a
						// restarted file leaves no second record.
						deleteRecord(cameraID, fileName);;
							
						String records="{\"FileName\":\""+fileName+"\","+"\"CameraID\":"+"\""
						+cameraID+"\","+"\"FileTotalSize\":"
						+"\""+fileSize+"\","+"\"FileDate\":"
						+"\""+fileDate+"\","+"\"FileFlag\":"
						+"\"1\"}"+"\r\n";
						
						
						// Seeking to the current length makes the write an append to the records
						// file.
						RandomAccessFile tmpFile=new RandomAccessFile(fileRecords, "rw");
						tmpFile.seek(tmpFile.length());
						tmpFile.writeBytes(records);
						if(tmpFile!=null){
							tmpFile.close();
						}
					
					} catch (IOException e) {
						Log.i("", "jdoe :File create failed");
						// If file creation fails, nothing is queued and the driver is never asked
						// to start.
						return;
					}
					
					HashMap<String,Object> tmpmap=new HashMap<String,Object>();
					tmpmap.put("ID", downloadIDCount);
					tmpmap.put("filePath", downloadPath+"/"+fileName);//local File
					tmpmap.put("totalSize", fileSize);
					synchronized (downloadingQueue) {
					downloadingQueue.add(tmpmap);
					}
					//Start to downLoad from 0
					getPercentage(0, fileSize,fileName);
					mCameraDriver.StartDownLoadRecord(downloadIDCount, fileName, 0, fileSize);
					downloadIDCount++;
				}
			}
			
			
		}else{
			// The queue is full, so the request waits here until goOnToNext admits it.
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("fileName", fileName);
			map.put("fileSize", fileSize);
			map.put("cameraID", cameraID);
			map.put("fileDate", fileDate);
			synchronized (downloadOrder) {
			downloadOrder.add(map);
			}
		}
					
		log("downloadingQueue size :"+downloadingQueue.size());
		log("downloadOrder size :"+downloadOrder.size());
		
	}
	
	/**
	 * 
	 * @param fileName paused File
	 */
	public void pauseDownload(String fileName){
		
		log("pause");
		log("pause name :"+fileName);
		// Compares only the part after the last "/"; the entry stays in downloadingQueue so
		// resumeDownload can still find it.
		for(int i=0;i<downloadingQueue.size();i++){
			String tmp=downloadingQueue.get(i).get("filePath").toString();
			log("queue name:"+tmp.substring(tmp.lastIndexOf("/")+1));
			if(tmp.substring(tmp.lastIndexOf("/")+1).equals(fileName)){
				String s=downloadingQueue.get(i).get("ID").toString();
				mCameraDriver.PauseDownload(Integer.parseInt(s), fileName);
			}
		}

	}
	
	/**
	 * 
	 * @param fileName resume downloading File
	 */
	public void resumeDownload(String fileName){
		// The path uses currentCameraID, so only a file of the last started camera can match; the
		// offset is taken from the bytes already on disk.
		String currentFilePath=downloadDirPath+currentCameraID+"/"+fileName;
		for(int i=0;i<downloadingQueue.size();i++){
			if(downloadingQueue.get(i).get("filePath").equals(currentFilePath)){
				int currentFileOffset=(int)(new File(currentFilePath).length());
				int currentFileTotalSize=Integer.parseInt(downloadingQueue.get(i).get("totalSize").toString());
				String s=downloadingQueue.get(i).get("ID").toString();
				mCameraDriver.ResumeDownload(Integer.parseInt(s), fileName, currentFileOffset, currentFileTotalSize-currentFileOffset);
			}
		}
	}
	
	/**
	 * write byte[] into local file
	 * @param dataOriginal
	 */
	@SuppressWarnings("unchecked")
	public void writeLocalFile(byte[] dataOriginal) {
		
		// receive stream
		
		log(" write ");
			log(""+downloadingQueue.size());
			DownloadFileData df=new DownloadFileData();
			// The parsed chunk's d_id is compared with each queue entry's ID to find the target
			// file.
			df.Parse(dataOriginal);
			for (int i1=0;i1< downloadingQueue.size();i1++) {
				log("ID :"+downloadingQueue.get(i1).get("ID"));
				if (downloadingQueue.get(i1).get("ID").equals(df.d_id)) {
					String currentFilePath=downloadingQueue.get(i1).get("filePath").toString();
					log("find file: "+currentFilePath);
					try {
						RandomAccessFile rmFile=new RandomAccessFile(currentFilePath,"rw");
						try {
							// Each chunk is appended at the file's end; the chunk's offset field
							// is only logged, never used for positioning.
							rmFile.seek(rmFile.length());
							rmFile.write(df.data, 0, df.length);
						} finally {
							rmFile.close();
						}
						//get percentage
						String totalSize=downloadingQueue.get(i1).get("totalSize").toString();
						
						String currentFileName= currentFilePath.substring(currentFilePath.lastIndexOf("/")+1);
						getPercentage((int)(new File(currentFilePath).length()), Integer.parseInt(totalSize),currentFileName);
						
						//mark the current record as finished in the records file
						
						String tmp=null;
						FileReader tmpfr=new FileReader(recordsFileName);
						BufferedReader tmpbr= new BufferedReader(tmpfr);
						try {
						StringBuffer buf=new StringBuffer();
						boolean flag=true;
						JSONObject jso=null;
						// A download is complete when the local length reaches totalSize or the
						// chunk carries end_tag 1.
						if((int)(new File(currentFilePath).length())==Integer.parseInt(totalSize)||df.end_tag==1){
							
							//download Finished: rewrite its record with FileFlag 0 and start another downloading process if there is some.
							
							while (flag&&(tmp=tmpbr.readLine())!=null) {
								
								jso=new JSONObject(tmp);
								if(jso.optString("FileName").equals(currentFileName)&&jso.optString("CameraID").equals(currentCameraID)){
							
									flag=false;
								}else{
									buf.append(tmp);
									buf.append(System.getProperty("line.separator"));
								}
							}
							if(!flag){
								jso.put("FileFlag", 0);
								buf.append(jso.toString());
								buf.append(System.getProperty("line.separator"));
							}
							while ((tmp=tmpbr.readLine())!=null) {
								buf.append(tmp);
								buf.append(System.getProperty("line.separator"));
							}
							
							tmpbr.close();
							tmpfr.close();
							BufferedWriter bw = new BufferedWriter(new FileWriter(recordsFileName));
							bw.write(buf.toString().toCharArray());
							bw.flush();
							bw.close();
						
							//delete from downloading Queue
							removeFromDownloadingQueue(currentFileName);
							goOnToNext();
						}else{
							tmpbr.close();
							tmpfr.close();
						}
						} finally {
							tmpfr.close();
						}
					} catch (FileNotFoundException e) {
							Log.i("", "jdoe : File doesn't exist");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						Log.i("", "jdoe : JSONException ");
					}
				}
			}
		
		log("df : d_id :"+df.d_id+" length :"+df.length+" endTag :"+(int)df.end_tag+
				" offset :"+df.offset+" trans_id :"+df.trans_id);
		
	}
	

	/**
	 * Removes the file from both lists, so it is cancelled whether it was active or still waiting,
	 * then starts the next waiting file.
	 */
	public void cancelDownload(String fileName){
		log("cancel download : fileName");
		//delete from downloadingQueue & downloadOrder Queue
		removeFromDownloadingQueue(fileName);
		removeFromDownloadOrder(fileName);
		goOnToNext();
	}
	
	public void getPercentage(int currentFileOffset,int currentFileTotalSize,String fileName){
		// 250 of 1000 gives 0.25, sent as "name:25.0%" with one decimal.
		double result=(double)currentFileOffset/currentFileTotalSize;
		DecimalFormat df=new DecimalFormat("0.0");
		
		
		Message msg=new Message();
		msg.what=PERCENTAGE_ALREADY_DOWNLOADED;
		msg.obj=fileName+":"+df.format(result*100)+"%";
		mHandler.sendMessage(msg);
		
	}
	
	/**
	 * Static and builds the records path itself; copies every line except all matches for the pair
	 * and rewrites the file. If the file is missing, the exception is caught and nothing is
	 * written.
	 */
	public static void deleteRecord(String cameraID,String fileName){
		
		try {
			FileReader tmpfr;
			tmpfr = new FileReader(ValtaBexApplication.getSDcardPath()+"/account_wiseye_/Download/DownloadRecords.txt");
			BufferedReader tmpbr= new BufferedReader(tmpfr);
			StringBuffer buf=new StringBuffer();
			String tmp=null;
			try {
			while ((tmp=tmpbr.readLine())!=null) {
				JSONObject jso=new JSONObject(tmp);
				if(jso.optString("FileName").equals(fileName)&&jso.optString("CameraID").equals(cameraID)){
				}else{
					buf.append(tmp);
					buf.append(System.getProperty("line.separator"));
				}
			}
			} finally {
				tmpbr.close();
				tmpfr.close();
			}
			BufferedWriter bw = new BufferedWriter(new FileWriter(ValtaBexApplication.getSDcardPath()+"/account_wiseye_/Download/DownloadRecords.txt",false));
			bw.write(buf.toString().toCharArray());
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	
	
	}
	
	//go on to downloadOrder queue's next file
	@SuppressWarnings("unchecked")
	private void goOnToNext(){
		// startDownload runs before index 0 is removed. Because the slot was checked free, the
		// request is admitted or dropped, never parked again, so the removal takes the same
		// request.
		if(downloadOrder.size()!=0&&downloadingQueue.size()<upperBound){
			Map map=downloadOrder.get(0);
			startDownload( map.get("fileName").toString(), map.get("cameraID").toString(), 
					((Integer)map.get("fileSize")), map.get("fileDate").toString());
			downloadOrder.remove(0);
		}
	}
	
	/**
	 * After a removal, i-- keeps the element that shifted into index i from being skipped.
	 */
	private void removeFromDownloadingQueue(String fileName){
		for(int i=0;i<downloadingQueue.size();i++){
			String tmp=downloadingQueue.get(i).get("filePath").toString();
			if(tmp.substring(tmp.lastIndexOf("/")+1).equals(fileName)){
				String ID=downloadingQueue.get(i).get("ID").toString();
				mCameraDriver.CancelDownload(Integer.parseInt(ID), fileName);
				synchronized (downloadingQueue) {
					downloadingQueue.remove(i);
					i--;
					log("downloadingQueue remove");
				}
			}
		}
	}
	
	/**
	 * Same backward step as in removeFromDownloadingQueue; every entry with the name is removed.
	 */
	private void removeFromDownloadOrder(String fileName){
		
		for (int i=0;i<downloadOrder.size();i++) {
			if(downloadOrder.get(i).get("fileName").equals(fileName)){
				synchronized (downloadOrder) {
					downloadOrder.remove(i);
					i--;
					log("downloadOrder remove");
				}
			}
		}
	}
	

	private void log(String msg){

		Log.i("", "jdoe : "+msg);
	}
	
	private static boolean isInsideDir(File dir, File file){
		try {
			// The trailing separator stops a sibling folder sharing the prefix, such as cam1x
			// against cam1, from passing; an unresolvable path returns false and is rejected.
			String base=dir.getCanonicalPath()+File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
}
