/*
 * Stand-in for the game's native library libhelloworld.so (the Cocos2d-x game's C++ side):
 * the JNI functions that GameEngine, GamePlatform and SGHBSoundRec declare. Each logs its call
 * and arguments through android.util.Log.i with the tag "helloworld". The game has one server
 * (id 1, alias S1) and one role on it; the uid that nativePlatformEnterGame hands in is the
 * player's until nativeCocosCloseGame ends the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SERVER_ID "1"
#define SERVER_ALIAS "S1"
#define ROLE_ID "10001"
#define ROLE_LEVEL 1
#define ROLE_NAME "hero"

static char player_uid[64] = "";

static void log_i(JNIEnv *env, const char *fmt, ...)
{
	va_list ap;
	int len;
	char *msg;
	jclass log;
	jmethodID i;
	jstring tag, text;

	va_start(ap, fmt);
	len = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	msg = malloc(len + 1);
	va_start(ap, fmt);
	vsnprintf(msg, len + 1, fmt, ap);
	va_end(ap);

	log = (*env)->FindClass(env, "android/util/Log");
	i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	tag = (*env)->NewStringUTF(env, "helloworld");
	text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
	free(msg);
}

/* Reads the "uid" value (string or number) of the user JSON into player_uid. */
static void read_uid(const char *json)
{
	const char *p = strstr(json, "\"uid\"");
	size_t n = 0;

	if (p == NULL)
		return;
	p += 5;
	while (*p == ' ' || *p == ':')
		p++;
	if (*p == '"') {
		p++;
		while (p[n] != '\0' && p[n] != '"')
			n++;
	} else {
		while (p[n] != '\0' && p[n] != ',' && p[n] != '}' && p[n] != ' ')
			n++;
	}
	if (n >= sizeof(player_uid))
		n = sizeof(player_uid) - 1;
	memcpy(player_uid, p, n);
	player_uid[n] = '\0';
}

/* "<uid>,<role id>,<role level>,<role name>,<server id>,<server alias>" */
JNIEXPORT jstring JNICALL Java_com_lt_game_sgcards_GameEngine_nativeGetPlayerInfo(JNIEnv *env, jclass cls)
{
	char info[256];

	snprintf(info, sizeof(info), "%s,%s,%d,%s,%s,%s", player_uid, ROLE_ID, ROLE_LEVEL, ROLE_NAME,
			SERVER_ID, SERVER_ALIAS);
	log_i(env, "nativeGetPlayerInfo() -> %s", info);
	return (*env)->NewStringUTF(env, info);
}

/* "<server id>,<server alias>" */
JNIEXPORT jstring JNICALL Java_com_lt_game_sgcards_GameEngine_nativeGetServerInfo(JNIEnv *env, jclass cls)
{
	const char *info = SERVER_ID "," SERVER_ALIAS;

	log_i(env, "nativeGetServerInfo() -> %s", info);
	return (*env)->NewStringUTF(env, info);
}

JNIEXPORT void JNICALL Java_com_lt_game_sgcards_GameEngine_nativeFileCallBack(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);

	log_i(env, "nativeFileCallBack(%s)", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_com_lt_game_sgcards_GameEngine_nativeCocosCloseGame(JNIEnv *env, jclass cls)
{
	log_i(env, "nativeCocosCloseGame()");
	player_uid[0] = '\0';
}

JNIEXPORT void JNICALL Java_com_lt_game_platform_GamePlatform_nativePlatformEnterGame(JNIEnv *env, jclass cls, jstring json)
{
	const char *j = (*env)->GetStringUTFChars(env, json, NULL);

	read_uid(j);
	log_i(env, "nativePlatformEnterGame(%s) uid=%s", j, player_uid);
	(*env)->ReleaseStringUTFChars(env, json, j);
}

JNIEXPORT void JNICALL Java_com_lt_game_soundrecorder_SGHBSoundRec_soundRecCallBack(JNIEnv *env, jclass cls,
		jstring recKey, jint state, jlong additional)
{
	const char *k = (*env)->GetStringUTFChars(env, recKey, NULL);

	log_i(env, "soundRecCallBack(%s, %d, %lld)", k, (int) state, (long long) additional);
	(*env)->ReleaseStringUTFChars(env, recKey, k);
}
