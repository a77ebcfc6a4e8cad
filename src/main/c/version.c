/*
 * fdlVersion natives: the build number and the date this library was compiled, for the about box.
 */
#include <jni.h>
#include "fdlVersion.h"

#ifndef FDL_BUILD
#define FDL_BUILD "1"
#endif

JNIEXPORT jstring JNICALL Java_fdlVersion_build(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, FDL_BUILD);
}

JNIEXPORT jstring JNICALL Java_fdlVersion_date(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, __DATE__);
}
