/*
 * Keeps alarm records as lines in a private app file whose first line must be "v3". Every other
 * method first calls CheckVersion, which recreates the file holding only that header when it is
 * missing, empty or starts with anything else, so earlier records are lost then. Writers either
 * overwrite the file with the header or append a line; UpdateRecord reads all records, clears the
 * file and writes them back in order.
 */
package com.example.androidalarmtarget_account;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class AlarmRecordFileManager {
	private static final String FILENAME = "myAlarmRecord.txt";
	/**
	 * Any exception while opening or reading, including a missing file, counts as a failed check.
	 */
	public void CheckVersion(Context context){
    	boolean isOK = true;
    	InputStream instream = null;
    	try{
    		instream = context.openFileInput(FILENAME);
    		if (instream != null){
    			InputStreamReader inputreader =  new InputStreamReader(instream);
    			BufferedReader bufferreader = new BufferedReader(inputreader);
    			
    			String aLine=bufferreader.readLine();
    			if(aLine==null)
    				isOK=false;
    			else{
    				// The match is exact, so "v2" or "v3 " also triggers the rewrite.
    				if(!aLine.equals("v3")){
    					isOK=false;
    				}
    			}
    		}else
    			isOK=false;
    	}
    	catch(Exception e){
    		isOK=false;
    	}finally{
    		if(instream!=null){
    			try{ instream.close(); }catch(IOException e){}
    		}
    		if(isOK==false){
    			//明显地删除所有记录!!
    			try{
        			Log.e("myu","Create new file"+FILENAME);   			
    			   OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME,Context.MODE_PRIVATE));
    			   outputStreamWriter.write("v3"+"\r\n");
        		   outputStreamWriter.close();
        		}catch (Exception e) {
        			
				}
    		}
    	}
    	
    }
	public void GetRecord(Context context,ArrayList<String> records){
		CheckVersion(context);
		InputStream instream = null;
		try {
   			instream = context.openFileInput(FILENAME);
   			if (instream != null){
   				InputStreamReader inputreader = new InputStreamReader(instream);
   				BufferedReader bufferreader = new BufferedReader(inputreader);   				
   				// Skips the header; readLine drops the "\r\n" ending, so stored lines come back
   				// without it. Records are added to the caller's list without clearing it first.
   				bufferreader.readLine();//Read First Line 	
   				String recordLine="";
   				while((recordLine=bufferreader.readLine())!=null){
   					records.add(recordLine);
   				}
   			}
   		} catch (Exception e) {			
   		} finally {
   			if (instream != null){
   				try { instream.close(); } catch (IOException e) { }
   			}
   		}
		Log.e("myu","records size: "+records.size());
	}
	public void ClearRecord(Context context){   
		CheckVersion(context); //Warning: if viersion not same, clear all old Record
		
		try {
			// 参数设置为MODE_PRIVATE，表示只有当前程序可以访问该文件  
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME,Context.MODE_PRIVATE));
			outputStreamWriter.write("v3"+"\r\n");
			outputStreamWriter.close();
		} catch (IOException e) { 
		}  
	}    
    public void WriteRecord(Context context,String msg){    
        CheckVersion(context);
    	try {  
			// 参数设置为MODE_APPEND，表示将要写入的内容追加在原有内容后,而不覆盖掉原来的内容  
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME,Context.MODE_PRIVATE|Context.MODE_APPEND));			
			// Each new record gets the suffix "&0"; UpdateRecord later turns a matching record's
			// last field into "1".
			outputStreamWriter.write(msg+"&0"+"\r\n");
			outputStreamWriter.close();
		} catch (IOException e) { 
		}  
	}          
    public void WriteRecordNew(Context context,String msg){
    	CheckVersion(context);
    	try {    		
    		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME,Context.MODE_PRIVATE));			
    		outputStreamWriter.write("v3"+"\r\n");
    		outputStreamWriter.write(msg+"\r\n");
    		outputStreamWriter.close();
		} catch (IOException e) { 
		}  
    }
    public void WriteRecordUpdate(Context context,String msg){
    	CheckVersion(context);
    	try {    		
    		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME,Context.MODE_PRIVATE|Context.MODE_APPEND));			
    		outputStreamWriter.write(msg+"\r\n");
    		outputStreamWriter.close();
		} catch (IOException e) { 
		}  
    }    
    public String UpdateRecord(Context context,String msg){
    	Log.e("myu","UpdateRecord "+msg);
    	String retRecord="";
    	CheckVersion(context);
		ArrayList<String> record=new ArrayList<String>();
		GetRecord(context,record);				
		// The file is cut back to its header before the loop, so each record must be written back
		// below or it is lost.
		ClearRecord(context);
				
		int num=0;
		boolean isFirst=true;
		String tmpTextAll="";
		for (num=0;num<record.size();num++){
			Log.e("myu","UpdateRecord check "+msg+" "+record.get(num));
			// Only lines exactly equal to msg are changed; a matching line that is not CameraAlarm
			// with at least five '&' fields is not written back.
			if (msg.equals(record.get(num)) ){
				Log.e("myu","UpdateRecord equal"+msg);
				//Same ID, Same Ser
				String[] tmpText=msg.split("&");
				if(tmpText.length>=5 && tmpText[0].equals("CameraAlarm") ){
					if(isFirst){	
						tmpTextAll="";
						// Copies all fields but the last and appends "1": "CameraAlarm&7&S1&t&0"
						// becomes "CameraAlarm&7&S1&t&1".
						for(int i=0;i<tmpText.length-1;i++){
							tmpTextAll+=tmpText[i]+"&";
						}
						tmpTextAll+="1";
						WriteRecordNew(context,tmpTextAll);
						retRecord=tmpTextAll;
						isFirst=false;
					}else{
						tmpTextAll="";
						for(int i=0;i<tmpText.length-1;i++){
							tmpTextAll+=tmpText[i]+"&";
						}
						tmpTextAll+="1";
						WriteRecordUpdate(context,tmpTextAll);
						retRecord=tmpTextAll;
					}
				}
			}else{
				// The first line written goes through WriteRecordNew, which rewrites the header
				// with it; later lines are appended.
				if(isFirst ){
					WriteRecordNew(context,record.get(num));
					isFirst=false;
				}else{
					WriteRecordUpdate(context,record.get(num));
				}
			}
		}
		// Returns the record as updated, or "" when no record matched.
		return retRecord;
    }
    
}
