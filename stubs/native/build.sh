#!/bin/bash
# Builds the native stand-ins (libCameraControl_jni.so, libAVCodec_jni.so, libP2PClient_jni.so)
# into the folder given as the only argument, with gcc and the JDK's JNI headers.
set -e
out="$1"
if [ -z "$out" ]; then
	echo "usage: $0 OUTPUT_DIR" >&2
	exit 1
fi
src="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
mkdir -p "$out"
cc() {
	gcc -shared -fPIC -O2 -Wall -Wno-unused-parameter -I"$jdk/include" -I"$jdk/include/linux" -o "$out/$1" "$src/$2"
}
cc libCameraControl_jni.so camera_control.c
cc libAVCodec_jni.so avcodec.c
cc libP2PClient_jni.so p2p_client.c
