/*
 * Stand-in for the native camera engine (libCameraControl_jni): the native methods of
 * com.ValtaBex.Core.CameraDriver and com.ValtaBex.Core.NVSConnection that the app calls. It answers as if no camera
 * and no NVS is reachable: Create/Release/Disconnect and local settings succeed (0), connect
 * and login calls and every request sent to a camera or NVS fail (-1), value getters return 0 or
 * NULL, and no events or media are posted back to Java.
 */
#include <jni.h>

#define OK 0
#define NOT_CONNECTED (-1)

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1Create(JNIEnv *env, jobject thiz, jobject pointer)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1Release(JNIEnv *env, jobject thiz)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetNVTInfo(JNIEnv *env, jobject thiz, jobject info)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetBaseUserInfo(JNIEnv *env, jobject thiz, jobject user)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1ConnectCameraDirectly(JNIEnv *env, jobject thiz, jstring nvt_ip, jint port, jbyteArray view_pass)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1ConnectCameraDirectly2(JNIEnv *env, jobject thiz, jint origin_sock, jbyteArray view_pass)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1ConnectNVS(JNIEnv *env, jobject thiz, jstring nvs_ip, jint port)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SendBeatHeart(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SendCameraCommand(JNIEnv *env, jobject thiz, jint cmd)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestRecord(JNIEnv *env, jobject thiz, jint nRecEnable, jint nRecTime, jint fileFormat, jint VideoCodec)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1GetMediaStreamBitRate(JNIEnv *env, jobject thiz)
{ return 0; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SendAudioData(JNIEnv *env, jobject thiz, jbyteArray data, jint off, jint nSize)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestRecPlay(JNIEnv *env, jobject thiz, jint playID, jstring filename, jobject param, jint mark)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestRecPlayCtrl(JNIEnv *env, jobject thiz, jint playID, jint RecPlayData, jobject param, jint mark)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestAudio(JNIEnv *env, jobject thiz, jint nAudioEnable)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1GetVideoSettings(JNIEnv *env, jobject thiz, jbyteArray buffer)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CmaeraDriver_1SetVideoSettings(JNIEnv *env, jobject thiz, jbyteArray buffer)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SynLocalTime(JNIEnv *env, jobject thiz, jlong time)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1Get3GSignalStrength(JNIEnv *env, jobject thiz)
{ return 0; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1Get3GStatus(JNIEnv *env, jobject thiz)
{ return 0; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1GetWIFIConfigure(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetWIFIConfigure(JNIEnv *env, jobject thiz, jobject conf)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1UpdateAp(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1GetAlarmConfigure(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetAlarmConfigure(JNIEnv *env, jobject thiz, jobject conf)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1GetPTZConfigure(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetPTZConfigure(JNIEnv *env, jobject thiz, jobject cfg)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDirver_1TurnToPresetPoint(JNIEnv *env, jobject thiz, jint point_Index)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDirver_1SetCurrentPosAsPresetPoint(JNIEnv *env, jobject thiz, jint point_Index)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestSnap(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestSpeak(JNIEnv *env, jobject thiz, jint enable)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestVideo(JNIEnv *env, jobject thiz, jint enable)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestWarningInfomation(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestCameraRecordList(JNIEnv *env, jobject thiz, jint Aplha, jint Beta)
{ return NOT_CONNECTED; }
JNIEXPORT void JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetSessionID(JNIEnv *env, jobject thiz, jint session_id)
{ }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestDownLoadRecord(JNIEnv *env, jobject thiz, jint nID, jstring Path, jint alpha, jint Beta)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestDelCameraFile(JNIEnv *env, jobject thiz, jobjectArray record)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestPauseDownLoad(JNIEnv *env, jobject thiz, jint nID, jstring Path)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestResumeDownLoad(JNIEnv *env, jobject thiz, jint nID, jstring Path, jint Alpha, jint Beta)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1CancelDownLoad(JNIEnv *env, jobject thiz, jint nID, jstring Path)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestCameraRecordInfomation(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1RequestWarningList(JNIEnv *env, jobject thiz, jint t1, jint t2)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDirver_1Disconnect(JNIEnv *env, jobject thiz)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1SetRelayKey(JNIEnv *env, jobject thiz, jbyteArray key)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1Create(JNIEnv *env, jobject thiz, jobject weak_this)
{ return OK; }
JNIEXPORT void JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1UpdateNVTList(JNIEnv *env, jobject thiz)
{ }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1Release(JNIEnv *env, jobject thiz)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1ConnectNVS(JNIEnv *env, jobject thiz, jstring ip, jint port)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1DisConnect(JNIEnv *env, jobject thiz)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1Login(JNIEnv *env, jobject thiz, jstring username, jstring password, jstring groupname)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1ConnectNVT(JNIEnv *env, jobject thiz, jint nvtid, jint stamp)
{ return NOT_CONNECTED; }
JNIEXPORT jobject JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1GetVIFsUserInfo(JNIEnv *env, jobject thiz)
{ return NULL; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1GetAllUser(JNIEnv *env, jobject thiz)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1AddGroupUser(JNIEnv *env, jobject thiz, jobject user)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1DelGroupUser(JNIEnv *env, jobject thiz, jstring userid, jstring group)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1UpdateGroupUser(JNIEnv *env, jobject thiz, jobject user)
{ return NOT_CONNECTED; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1RequestRelayKey(JNIEnv *env, jobject thiz, jobject nvt)
{ return NOT_CONNECTED; }
