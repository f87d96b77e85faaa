/*
 * Thin wrappers that pass app actions to a CameraDriver or NVSConnection, mostly forwarding
 * arguments unchanged and turning integer result codes into booleans. The driver or connection
 * belongs to the caller and is passed on every call; no state is kept in this class.
 */
package my.fun.cam.account_wiseye;

import android.util.Log;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;

import java.util.LinkedList;

public class Functions {
	
	//立即抓拍
	public int takePhoto(CameraDriver driver){
		// Returns the driver's code as is; its meaning is not interpreted here.
		int result = driver.RequestSnap();
		return result;
	}
	
	//麦克风开启、关闭
	public void setMICStatus( CameraDriver mCameraDriver, boolean enable ){
		if (enable){
			// 开启麦克风
			mCameraDriver.RequestSpeak(1);
		}
		else{
			// 关闭麦克风
			mCameraDriver.RequestSpeak(0);
		}
	}
	
	//开启、关闭声音
	public void setSoundStatus( CameraDriver mCameraDriver, boolean isMute ){
		Log.i("", "liufei : setSoundStatus :"+isMute );
		if(isMute){
			// 关闭摄像机端的音频数据发送
			mCameraDriver.EnableAudioData(0);
		}
		else{
			// 开启摄像机端的声音采集和发送
			mCameraDriver.EnableAudioData(1);
		}
	}
	
	//启用、停用录像
	public boolean enableCameraRecord( CameraDriver driver, boolean enable ){
		boolean result = false;
		int result_tmp;
		// Returns true only when the driver reports 1; disabling passes zeros for all four
		// arguments.
		if(enable){
			result_tmp = driver.EnableCameraRecord(1, 120, 1, 9 );
		}
		else{
			result_tmp = driver.EnableCameraRecord(0, 0, 0, 0 );
		}
		if( result_tmp==1 )result = true;
		return result;
	}
	
	//连接服务器
	public boolean ConnectNVS( NVSConnection mNVSConnection, String server_ip ){
		// 断开连接
		mNVSConnection.DisConnect();
		// 开始连接
		int connectResult = mNVSConnection.ConnectNVS(server_ip, 1701); 	
		Log.i("", "liufei : NVSconnectResult :"+connectResult);
		boolean Result;
		// A connect result of 0 gives true and any other value false; the call before it always
		// drops the existing connection first and uses port 1701.
		if(connectResult!=0){
			Result = false;
		}				
		else{
			Result = true;
		}
		return Result;
	}
	
	/*连接登录*/
	public boolean UserLogin( NVSConnection mNVSConnection, String account, String password, String camera_group_id ){
		boolean result = false;
		mNVSConnection.Login( account, password, camera_group_id );
		return result;
	}
	
	/*获取NVT列表信息*/
	public LinkedList<NVTInfo> getNVTList( NVSConnection mNVSConnection ){
		LinkedList<NVTInfo> nvtList = mNVSConnection.GetNVTList();
		return nvtList;
	}
	
	/*向服务器发送命令 更新 NVT设备列表*/
	public void updateNVTList( NVSConnection mNVSConnection ){
		// Only sends the update request; the refreshed list is read later through getNVTList.
		mNVSConnection.UpdateNVTList();
	}
	
	/*获取NVT设备的印记*/
	public int getStamp( CameraDriver mCameraDriver ){
		return mCameraDriver.GetStamp();
	}
	
	/*连接目标设备*/
	public boolean Connect_to_NVT(NVSConnection mNVSConnection, int NVT_id, int stamp ){
		boolean result = false;
		mNVSConnection.ConnectNVTDevice(NVT_id, stamp);
		return result;
	}
	
	/*修改密码*/
	public void ChangePassword( String oldPassword, String newPassword ){
		
	}
	
	/*设置比特率*/
	public void setBytesRate(CameraDriver mCameraDriver, int bytesRate ){
		
	}
	
	/*遥控器使用*/
	//放大
	public void zoomIn(CameraDriver mCameraDriver){
	}
	//缩小
	public void zoomOut(CameraDriver mCameraDriver){
		
	}
	
	/*设置报警状态*/
	public void setAlarm(CameraDriver mCameraDriver, String onOrOff ){
		
	}
	/*云旋转 - 暂时只做一个无限旋转功能*/
	public void setCruise( CameraDriver mCameraDriver ){
		mCameraDriver.SendCameraCommand(5);
	}
}
