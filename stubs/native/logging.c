// Stand-in for the native logging library "logging" (liblogging.so) behind
// com.ixnevan.corelib.logging.Logging: keeps the native log level and the log file paths.
// libs:
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>
#include <pthread.h>

#define MAX_LOG_SIZE (256 * 1024)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int logLevel = 3;
static char activePath[1024];
static char oldPath[1024];

static void copyString(JNIEnv *env, jstring s, char *out, size_t size)
{
	out[0] = 0;
	if (s == NULL) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL) return;
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_ixnevan_corelib_logging_Logging_SetNativeLogLevel(JNIEnv *env, jclass cls, jint level)
{
	pthread_mutex_lock(&lock);
	logLevel = level;
	pthread_mutex_unlock(&lock);
}

// Moves a too large active log to the old path, then notes the start in the active log.
JNIEXPORT void JNICALL Java_com_ixnevan_corelib_logging_Logging_InitNativeLogging(JNIEnv *env, jclass cls, jstring active, jstring old)
{
	pthread_mutex_lock(&lock);
	copyString(env, active, activePath, sizeof activePath);
	copyString(env, old, oldPath, sizeof oldPath);
	struct stat st;
	if (activePath[0] && oldPath[0] && stat(activePath, &st) == 0 && st.st_size > MAX_LOG_SIZE)
		rename(activePath, oldPath);
	if (activePath[0]) {
		FILE *f = fopen(activePath, "a");
		if (f != NULL) {
			char stamp[32];
			time_t now = time(NULL);
			struct tm tmv;
			strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime_r(&now, &tmv));
			fprintf(f, "%s native logging started, level %d\n", stamp, logLevel);
			fclose(f);
		}
	}
	pthread_mutex_unlock(&lock);
}
