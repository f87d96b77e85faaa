/*
 * Stand-in for the native P2P client library (libP2PClient_jni): the natives of
 * com.ralnoria.p2p.P2P_Client and P2P_ConnectObject that the app calls. It answers as if no peer is reachable:
 * NewConnectSocket fails (handle 0), LastError reports -1, and no connection callbacks are made.
 */
#include <jni.h>

#define NOT_CONNECTED (-1)

JNIEXPORT jlong JNICALL Java_com_ralnoria_p2p_P2P_1Client_native_1P2PClient_1NewConnectSocket(JNIEnv *env, jclass clazz, jstring name, jstring ip, jint port)
{ return 0; }
JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1Client_native_1P2PClient_1LastError(JNIEnv *env, jclass clazz)
{ return NOT_CONNECTED; }
/* com.ralnoria.p2p.P2P_ConnectObject: no peer answers a connect. */
JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1ConnectObject_native_1P2PConnectObject_1Connect(JNIEnv *env, jclass clazz, jlong handle, jobject ctx)
{ return NOT_CONNECTED; }
