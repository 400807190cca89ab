/* Stand-in for MOA's native DRM library libmoadrm (not available). Licence: lines NAME=VALUE with UUID, F_TYPE, DOWN_URL, DRM_ORD, S_ORD and CONTENT_KEY (32 hex digits); encrypted file: the marker "MOADRM1\n", then the content XORed with the 16-byte content key. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MARKER "MOADRM1\n"
#define MARKER_LENGTH 8
#define FIELD_COUNT 6

static const char *FIELD_NAMES[FIELD_COUNT] = {"UUID", "F_TYPE", "DOWN_URL", "DRM_ORD", "S_ORD", "CONTENT_KEY"};
static char fields[FIELD_COUNT][1024];
static int processed = 0;
static unsigned char key[16];
static int keyReady = 0;

static void setBytes(JNIEnv *env, jobject rtn, const char *name, const unsigned char *data, jsize length)
{
	jbyteArray array = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
	(*env)->SetObjectField(env, rtn, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, rtn), name, "[B"), array);
}

/* the 16 bytes of 32 hex digits; 0 when they are not */
static int parseKey(const char *hex, unsigned char *out)
{
	int i;
	unsigned int byte;
	if (strlen(hex) != 32)
		return 0;
	for (i = 0; i < 16; i++) {
		if (sscanf(hex + 2 * i, "%2x", &byte) != 1)
			return 0;
		out[i] = (unsigned char) byte;
	}
	return 1;
}

/* decrypts data[0, length) in place when it carries the marker; the plain length, or -1 */
static jsize decrypt(unsigned char *data, jsize length)
{
	jsize i;
	if (!keyReady || length < MARKER_LENGTH || memcmp(data, MARKER, MARKER_LENGTH) != 0)
		return -1;
	for (i = MARKER_LENGTH; i < length; i++)
		data[i - MARKER_LENGTH] = data[i] ^ key[(i - MARKER_LENGTH) % 16];
	return length - MARKER_LENGTH;
}

JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmProcess(JNIEnv *env, jclass cls, jstring license)
{
	const char *text, *line;
	int i, found = 0;
	memset(fields, 0, sizeof(fields));
	processed = 0;
	if (license == NULL)
		return 1;
	text = (*env)->GetStringUTFChars(env, license, NULL);
	line = text;
	while (*line) {
		const char *end = strchr(line, '\n');
		size_t length = end ? (size_t) (end - line) : strlen(line);
		for (i = 0; i < FIELD_COUNT; i++) {
			size_t nameLength = strlen(FIELD_NAMES[i]);
			if (length > nameLength && strncmp(line, FIELD_NAMES[i], nameLength) == 0 && line[nameLength] == '='
					&& length - nameLength - 1 < sizeof(fields[i]) && !fields[i][0]) {
				memcpy(fields[i], line + nameLength + 1, length - nameLength - 1);
				while (fields[i][0] && fields[i][strlen(fields[i]) - 1] == '\r')
					fields[i][strlen(fields[i]) - 1] = 0;
				found++;
			}
		}
		line += length + (end ? 1 : 0);
	}
	(*env)->ReleaseStringUTFChars(env, license, text);
	processed = found == FIELD_COUNT;
	return processed ? 0 : 1;
}

JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmProcessResult(JNIEnv *env, jclass cls, jstring field, jobject rtn)
{
	const char *name = (*env)->GetStringUTFChars(env, field, NULL);
	int i, index = -1;
	for (i = 0; i < FIELD_COUNT - 1; i++) {
		if (strcmp(name, FIELD_NAMES[i]) == 0)
			index = i;
	}
	(*env)->ReleaseStringUTFChars(env, field, name);
	if (!processed || index < 0)
		return 2;
	setBytes(env, rtn, "arrFieldData", (const unsigned char *) fields[index], (jsize) strlen(fields[index]));
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmLicense(JNIEnv *env, jclass cls, jstring siteId, jobject rtn)
{
	if (!processed)
		return 3;
	setBytes(env, rtn, "arrLicense", (const unsigned char *) fields[FIELD_COUNT - 1], (jsize) strlen(fields[FIELD_COUNT - 1]));
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmInitializeForUse(JNIEnv *env, jclass cls,
		jstring encryptionXml, jstring userId, jstring license, jstring type, jobject rtn)
{
	const char *xml = (*env)->GetStringUTFChars(env, encryptionXml, NULL);
	const char *hex = (*env)->GetStringUTFChars(env, license, NULL);
	const char *at;
	jint count = 0;
	jclass rtnClass = (*env)->GetObjectClass(env, rtn);
	keyReady = parseKey(hex, key);
	for (at = strstr(xml, "URI="); at; at = strstr(at + 4, "URI="))
		count++;
	(*env)->SetIntField(env, rtn, (*env)->GetFieldID(env, rtnClass, "encryptCount", "I"), count);
	(*env)->SetBooleanField(env, rtn, (*env)->GetFieldID(env, rtnClass, "IsSaveLicense_New", "Z"), JNI_FALSE);
	setBytes(env, rtn, "arrLicense_New", (const unsigned char *) hex, (jsize) strlen(hex));
	(*env)->ReleaseStringUTFChars(env, encryptionXml, xml);
	(*env)->ReleaseStringUTFChars(env, license, hex);
	return keyReady ? 0 : 4;
}

JNIEXPORT jboolean JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmIsEncrypt(JNIEnv *env, jclass cls, jstring filePath)
{
	const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
	char head[MARKER_LENGTH];
	FILE *file = fopen(path, "rb");
	int encrypted = file != NULL && fread(head, 1, MARKER_LENGTH, file) == MARKER_LENGTH && memcmp(head, MARKER, MARKER_LENGTH) == 0;
	if (file)
		fclose(file);
	(*env)->ReleaseStringUTFChars(env, filePath, path);
	return encrypted ? JNI_TRUE : JNI_FALSE;
}

static jlong returnDecrypted(JNIEnv *env, jobject rtn, unsigned char *data, jsize length)
{
	jsize plain = decrypt(data, length);
	if (plain < 0)
		return 5;
	setBytes(env, rtn, "arrDecryptData", data, plain);
	(*env)->SetIntField(env, rtn, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, rtn), "length", "I"), plain);
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmFileDecrypt(JNIEnv *env, jclass cls, jstring encryptFile, jobject rtn)
{
	const char *path = (*env)->GetStringUTFChars(env, encryptFile, NULL);
	FILE *file = fopen(path, "rb");
	unsigned char *data;
	long length;
	jlong result;
	(*env)->ReleaseStringUTFChars(env, encryptFile, path);
	if (file == NULL)
		return 6;
	fseek(file, 0, SEEK_END);
	length = ftell(file);
	fseek(file, 0, SEEK_SET);
	data = malloc(length > 0 ? length : 1);
	length = (long) fread(data, 1, length, file);
	fclose(file);
	result = returnDecrypted(env, rtn, data, (jsize) length);
	free(data);
	return result;
}

JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmDecryptMem(JNIEnv *env, jclass cls, jbyteArray encrypted, jobject rtn)
{
	jsize length = (*env)->GetArrayLength(env, encrypted);
	unsigned char *data = malloc(length > 0 ? length : 1);
	jlong result;
	(*env)->GetByteArrayRegion(env, encrypted, 0, length, (jbyte *) data);
	result = returnDecrypted(env, rtn, data, length);
	free(data);
	return result;
}

JNIEXPORT void JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmFinalize(JNIEnv *env, jclass cls)
{
	memset(fields, 0, sizeof(fields));
	memset(key, 0, sizeof(key));
	processed = 0;
	keyReady = 0;
}
