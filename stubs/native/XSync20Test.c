/* Stand-in for Talsara's native libXSync20Test (not available): nativeExternalCall decrypts an XSync file through the Java XSync core. */
#include <jni.h>
#include <stdio.h>

/* the XSync error code of a pending exception, or -1 */
static jint pendingError(JNIEnv *env)
{
	jthrowable e = (*env)->ExceptionOccurred(env);
	jclass xsyncException;
	jint code = -1;

	(*env)->ExceptionClear(env);
	xsyncException = (*env)->FindClass(env, "com/talsara/xsync/XSyncException");
	if (xsyncException != NULL && (*env)->IsInstanceOf(env, e, xsyncException)) {
		code = (jint) (*env)->CallLongMethod(env, e,
				(*env)->GetMethodID(env, xsyncException, "getErrorCode", "()J"));
	}
	(*env)->ExceptionClear(env);
	return code;
}

JNIEXPORT jint JNICALL Java_com_talsara_xsync20_android_performTest_nativeExternalCall(JNIEnv *env,
		jobject activity, jstring contentPath, jstring decOutPath, jstring deviceKey, jint contentVersion)
{
	jclass fileClass = (*env)->FindClass(env, "java/io/File");
	jclass contentClass = (*env)->FindClass(env, "com/talsara/xsync/core/XSyncContent");
	jclass streamClass = (*env)->FindClass(env, "java/io/InputStream");
	jobject file, content, in;
	jbyteArray buffer;
	jbyte bytes[8192];
	const char *outPath;
	FILE *out;
	jint count;

	file = (*env)->NewObject(env, fileClass,
			(*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;)V"), contentPath);
	content = (*env)->NewObject(env, contentClass,
			(*env)->GetMethodID(env, contentClass, "<init>", "(Ljava/io/File;Ljava/lang/String;)V"), file, deviceKey);
	if ((*env)->ExceptionCheck(env))
		return pendingError(env);
	in = (*env)->CallObjectMethod(env, content, (*env)->GetMethodID(env, contentClass, "getInputStream",
			"(Landroid/content/Context;)Ljava/io/InputStream;"), activity);
	if ((*env)->ExceptionCheck(env))
		return pendingError(env);

	outPath = (*env)->GetStringUTFChars(env, decOutPath, NULL);
	out = fopen(outPath, "wb");
	(*env)->ReleaseStringUTFChars(env, decOutPath, outPath);
	if (out == NULL)
		return -1;

	buffer = (*env)->NewByteArray(env, sizeof(bytes));
	for (;;) {
		count = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, streamClass, "read", "([B)I"), buffer);
		if ((*env)->ExceptionCheck(env)) {
			fclose(out);
			return pendingError(env);
		}
		if (count <= 0)
			break;
		(*env)->GetByteArrayRegion(env, buffer, 0, count, bytes);
		fwrite(bytes, 1, count, out);
	}
	(*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, streamClass, "close", "()V"));
	fclose(out);
	if ((*env)->ExceptionCheck(env))
		return pendingError(env);
	return 0;
}
