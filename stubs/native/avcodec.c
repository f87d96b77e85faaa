/*
 * Stand-in for the native H.264 decoder (libAVCodec_jni): the natives of
 * com.ValtaBex.Core.H264Decoder that the app calls. Open and Close succeed; since no camera sends video,
 * nothing is ever decoded: Decode returns 0 (no picture written).
 */
#include <jni.h>

#define OK 0

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1Open(JNIEnv *env, jobject thiz)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1Close(JNIEnv *env, jobject thiz)
{ return OK; }
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1Decode(JNIEnv *env, jobject thiz, jbyteArray data, jbyteArray buffer)
{ return 0; }
