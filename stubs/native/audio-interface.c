// Stand-in for the native audio library "audio-interface" behind
// com.ixnevan.teamviewerlib.audio.NativeAudioInterface: Speex encode/decode (libspeex) for the
// meeting's voice, Opus decode (libopus) for the remote computer's sound, a mixer that adds up the
// PCM of its member sources, PCM and file sources, Speex and PCM sinks.
// libs: -lspeex -lopus -lpthread -lm
//
// The microphone and the speaker are stand-ins for the device:
//   microphone: raw 16-bit little-endian mono PCM, at the sink's sample rate (16000 by default),
//     read from the file named by the system property or environment variable AUDIO_MIC_FILE
//     (property first); without it, or after its end, the microphone hears silence. While
//     recording, a device thread reads one 20 ms frame per 20 ms, encodes the frames of a packet
//     with the Speex sink (or hands 20 ms of raw PCM with a PCM sink) and calls
//     app.core.AudioManager2.getInstance().sendAudioData(byte[]). If the first second of
//     recording is never quiet (every 20 ms frame above RMS 300), it calls
//     sendNoiseGateEnable(true) once, so that listeners gate this sender.
//   speaker: every 20 ms the device thread takes one frame of the voice source (a mixed source
//     mixes its members) while playAudio(true) and of the remote sound source while
//     playRemoteAudio(true), adds them up and appends the result, raw 16-bit little-endian mono
//     PCM at the speaker rate (the mixed source's rate, 16000 by default), to the file named by
//     AUDIO_SPEAKER_FILE. Ticks with nothing to play write nothing.
//   file source (createAudioSourceFile): raw 16-bit little-endian mono PCM at its rate, read from
//     the file named by AUDIO_SOURCE_FILE as it is played.
// Wire formats: updateAudioSourceVOIP takes one Speex packet (the frames of one packet, as the Speex
// sink makes them) for a Speex source, raw 16-bit LE mono PCM for a PCM source;
// updateAudioSourceRemoteSound takes one Opus packet per chunk (lost chunk numbers are concealed).
// A source with the noise gate on has frames below RMS 400 silenced.
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>
#include <pthread.h>
#include <speex/speex.h>
#include <opus/opus.h>

#define MAX_ITEMS 64
#define MAX_MEMBERS 32
#define FIFO_MAX_SECONDS 2
#define TICK_MS 20

enum { SRC_SPEEX = 1, SRC_OPUS, SRC_MIXED, SRC_PCM, SRC_FILE };
enum { SINK_SPEEX = 1, SINK_PCM };

typedef struct {
	int used, type;
	jlong id;
	int rate;
	short *fifo;
	int fifoLen, fifoCap;
	double resamplePos;        // position of the next output sample, in input samples
	void *speexDec;
	SpeexBits bits;
	int frameSize;
	OpusDecoder *opus;
	int opusRate, lastChunk, haveChunk, lastSamples;
	jlong members[MAX_MEMBERS];
	int memberCount;
	int gate;
	FILE *file;
} Source;

typedef struct {
	int used, type;
	jlong id;
	int rate, frameSize, framesPerPacket;
	void *speexEnc;
	SpeexBits bits;
} Sink;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static JavaVM *javaVm;
static jclass managerClass;
static Source sources[MAX_ITEMS];
static Sink sinks[MAX_ITEMS];
static jlong voipSourceId = -1, remoteSourceId = -1, sinkId = -1;
static int outRate = 16000;
static int voipInit, remoteInit, remoteRate, remoteChannels;
static int recorderCreated, recording, playing, remotePlaying;
static char micPath[1024], speakerPath[1024], sourcePath[1024];
static FILE *micFile;
static pthread_t deviceThread;
static int threadRunning, stopThread;
// microphone packet being built
static short *micPacket;
static int micFrames, micFrameCap;
static int noiseFrames, noiseQuietSeen, noiseGateSent;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	javaVm = vm;
	return JNI_VERSION_1_6;
}

// ---------- helpers ----------

// System property first, then the environment.
static void readSetting(JNIEnv *env, const char *name, char *out, size_t size)
{
	out[0] = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	if (get != NULL) {
		jstring key = (*env)->NewStringUTF(env, name);
		jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
		if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
		else if (value != NULL) {
			const char *c = (*env)->GetStringUTFChars(env, value, NULL);
			if (c != NULL) { snprintf(out, size, "%s", c); (*env)->ReleaseStringUTFChars(env, value, c); }
		}
	} else {
		(*env)->ExceptionClear(env);
	}
	if (out[0] == 0 && getenv(name) != NULL) snprintf(out, size, "%s", getenv(name));
}

static Source *findSource(jlong id)
{
	for (int i = 0; i < MAX_ITEMS; i++) if (sources[i].used && sources[i].id == id) return &sources[i];
	return NULL;
}

static Sink *findSink(jlong id)
{
	for (int i = 0; i < MAX_ITEMS; i++) if (sinks[i].used && sinks[i].id == id) return &sinks[i];
	return NULL;
}

static void freeSource(Source *s)
{
	if (s->speexDec) { speex_decoder_destroy(s->speexDec); speex_bits_destroy(&s->bits); }
	if (s->opus) opus_decoder_destroy(s->opus);
	if (s->file) fclose(s->file);
	free(s->fifo);
	memset(s, 0, sizeof *s);
}

static void freeSink(Sink *k)
{
	if (k->speexEnc) { speex_encoder_destroy(k->speexEnc); speex_bits_destroy(&k->bits); }
	memset(k, 0, sizeof *k);
}

// Takes a fresh slot for the id (an older item with that id is replaced).
static Source *newSource(jlong id, int type, int rate)
{
	Source *s = findSource(id);
	if (s != NULL) freeSource(s);
	for (int i = 0; s == NULL && i < MAX_ITEMS; i++) if (!sources[i].used) s = &sources[i];
	if (s == NULL) return NULL;
	memset(s, 0, sizeof *s);
	s->used = 1; s->type = type; s->id = id; s->rate = rate > 0 ? rate : 16000;
	return s;
}

static Sink *newSink(jlong id, int type, int rate)
{
	Sink *k = findSink(id);
	if (k != NULL) freeSink(k);
	for (int i = 0; k == NULL && i < MAX_ITEMS; i++) if (!sinks[i].used) k = &sinks[i];
	if (k == NULL) return NULL;
	memset(k, 0, sizeof *k);
	k->used = 1; k->type = type; k->id = id; k->rate = rate > 0 ? rate : 16000;
	k->frameSize = k->rate / (1000 / TICK_MS);
	k->framesPerPacket = 1;
	return k;
}

// Appends mono samples at rate inRate to the source's queue, converted to the speaker rate
// (linear interpolation). The queue holds at most FIFO_MAX_SECONDS; older samples are dropped.
static void pushSamples(Source *s, const short *in, int n, int inRate)
{
	if (n <= 0) return;
	double step = (double)inRate / outRate;
	int outMax = (int)(n / step) + 2;
	if (s->fifoLen + outMax > s->fifoCap) {
		s->fifoCap = s->fifoLen + outMax + outRate / 2;
		s->fifo = realloc(s->fifo, sizeof(short) * s->fifoCap);
	}
	double pos = inRate == outRate ? 0 : s->resamplePos;
	while (pos < n) {
		int i = (int)pos;
		double f = pos - i;
		short a = in[i], b = i + 1 < n ? in[i + 1] : in[i];
		s->fifo[s->fifoLen++] = (short)lrint(a + (b - a) * f);
		pos += inRate == outRate ? 1 : step;
	}
	s->resamplePos = pos - n;
	int limit = outRate * FIFO_MAX_SECONDS;
	if (s->fifoLen > limit) {
		memmove(s->fifo, s->fifo + (s->fifoLen - limit), sizeof(short) * limit);
		s->fifoLen = limit;
	}
}

static double rms(const short *p, int n)
{
	double sum = 0;
	for (int i = 0; i < n; i++) sum += (double)p[i] * p[i];
	return n > 0 ? sqrt(sum / n) : 0;
}

// Takes one frame of n samples of the source into out (added, not overwritten: *any tells if
// something was there). Mixed sources add up their members.
static void pullFrame(Source *s, int *acc, int n, int *any, int depth)
{
	if (s == NULL || depth > 2) return;
	if (s->type == SRC_MIXED) {
		for (int i = 0; i < s->memberCount; i++) {
			Source *m = findSource(s->members[i]);
			if (m != NULL && m != s) pullFrame(m, acc, n, any, depth + 1);
		}
		return;
	}
	if (s->type == SRC_FILE && s->file != NULL && s->fifoLen < n) {
		int want = (int)((long)n * s->rate / outRate) + 1;
		short buf[want];
		int got = (int)fread(buf, sizeof(short), want, s->file);
		if (got > 0) pushSamples(s, buf, got, s->rate);
		if (got < want) { fclose(s->file); s->file = NULL; }
	}
	int take = s->fifoLen < n ? s->fifoLen : n;
	if (take <= 0) return;
	if (!(s->gate && rms(s->fifo, take) < 400)) {
		for (int i = 0; i < take; i++) acc[i] += s->fifo[i];
		*any = 1;
	}
	s->fifoLen -= take;
	memmove(s->fifo, s->fifo + take, sizeof(short) * s->fifoLen);
}

static void speakerTick(void)
{
	int n = outRate / (1000 / TICK_MS);
	int acc[n];
	int any = 0;
	memset(acc, 0, sizeof acc);
	if (playing && voipSourceId >= 0) pullFrame(findSource(voipSourceId), acc, n, &any, 0);
	if (remotePlaying && remoteSourceId >= 0) pullFrame(findSource(remoteSourceId), acc, n, &any, 0);
	if (!any || speakerPath[0] == 0) return;
	// opened for each frame, so that the file can be read, moved or removed while playing
	FILE *speakerFile = fopen(speakerPath, "ab");
	if (speakerFile == NULL) return;
	short out[n];
	for (int i = 0; i < n; i++) out[i] = acc[i] > 32767 ? 32767 : acc[i] < -32768 ? -32768 : acc[i];
	fwrite(out, sizeof(short), n, speakerFile);
	fclose(speakerFile);
}

// Reads one microphone frame; when a packet is complete, returns its encoded bytes (malloc'ed,
// *len) for the caller to hand to Java outside the lock. *noisy is set once if the noise check fires.
static unsigned char *micTick(int *len, int *noisy)
{
	*len = 0;
	Sink *k = findSink(sinkId);
	if (!recording || k == NULL) return NULL;
	int n = k->frameSize;
	if (micFrameCap < n * k->framesPerPacket) {
		micFrameCap = n * k->framesPerPacket;
		micPacket = realloc(micPacket, sizeof(short) * micFrameCap);
		micFrames = 0;
	}
	short *frame = micPacket + micFrames * n;
	int got = micFile != NULL ? (int)fread(frame, sizeof(short), n, micFile) : 0;
	if (got < n) memset(frame + (got > 0 ? got : 0), 0, sizeof(short) * (n - (got > 0 ? got : 0)));
	if (noiseFrames < 50) {
		if (rms(frame, n) <= 300) noiseQuietSeen = 1;
		if (++noiseFrames == 50 && !noiseQuietSeen && !noiseGateSent) { noiseGateSent = 1; *noisy = 1; }
	}
	if (++micFrames < k->framesPerPacket) return NULL;
	micFrames = 0;
	unsigned char *out = NULL;
	if (k->type == SINK_PCM) {
		out = malloc(sizeof(short) * n);
		memcpy(out, frame, sizeof(short) * n);
		*len = sizeof(short) * n;
		return out;
	}
	speex_bits_reset(&k->bits);
	int transmit = 0;
	for (int f = 0; f < k->framesPerPacket; f++) transmit |= speex_encode_int(k->speexEnc, micPacket + f * n, &k->bits) != 0;
	if (!transmit) return NULL;     // DTX: nothing worth sending
	speex_bits_insert_terminator(&k->bits);
	int size = speex_bits_nbytes(&k->bits);
	out = malloc(size);
	*len = speex_bits_write(&k->bits, (char *)out, size);
	return out;
}

static void callManager(JNIEnv *env, const char *method, const char *sig, jvalue arg)
{
	if (managerClass == NULL) return;
	jmethodID getInstance = (*env)->GetStaticMethodID(env, managerClass, "getInstance", "()Lapp/core/AudioManager2;");
	jmethodID m = (*env)->GetMethodID(env, managerClass, method, sig);
	if (getInstance != NULL && m != NULL) {
		jobject manager = (*env)->CallStaticObjectMethod(env, managerClass, getInstance);
		if (manager != NULL && !(*env)->ExceptionCheck(env)) (*env)->CallVoidMethodA(env, manager, m, &arg);
		if (manager != NULL) (*env)->DeleteLocalRef(env, manager);
	}
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static void *deviceLoop(void *unused)
{
	JNIEnv *env = NULL;
	if (javaVm != NULL && (*javaVm)->AttachCurrentThreadAsDaemon(javaVm, (void **)&env, NULL) != JNI_OK) env = NULL;
	struct timespec next;
	clock_gettime(CLOCK_MONOTONIC, &next);
	for (;;) {
		next.tv_nsec += TICK_MS * 1000000L;
		if (next.tv_nsec >= 1000000000L) { next.tv_nsec -= 1000000000L; next.tv_sec++; }
		clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
		int len = 0, noisy = 0;
		pthread_mutex_lock(&lock);
		if (stopThread) { pthread_mutex_unlock(&lock); break; }
		speakerTick();
		unsigned char *packet = micTick(&len, &noisy);
		pthread_mutex_unlock(&lock);
		if (env != NULL && packet != NULL && len > 0) {
			jbyteArray a = (*env)->NewByteArray(env, len);
			if (a != NULL) {
				(*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *)packet);
				jvalue v; v.l = a;
				callManager(env, "sendAudioData", "([B)V", v);
				(*env)->DeleteLocalRef(env, a);
			}
		}
		free(packet);
		if (env != NULL && noisy) {
			jvalue v; v.z = JNI_TRUE;
			callManager(env, "sendNoiseGateEnable", "(Z)V", v);
		}
	}
	if (env != NULL) (*javaVm)->DetachCurrentThread(javaVm);
	return NULL;
}

// Must be called with the lock held.
static void startDevice(JNIEnv *env)
{
	if (speakerPath[0] == 0) readSetting(env, "AUDIO_SPEAKER_FILE", speakerPath, sizeof speakerPath);
	if (threadRunning) return;
	stopThread = 0;
	if (pthread_create(&deviceThread, NULL, deviceLoop, NULL) == 0) threadRunning = 1;
}

static int validBits(int bits)
{
	return bits == 16 || bits == 0;
}

static const SpeexMode *speexModeFor(int rate)
{
	return speex_lib_get_mode(rate <= 8000 ? SPEEX_MODEID_NB : rate <= 16000 ? SPEEX_MODEID_WB : SPEEX_MODEID_UWB);
}

#define FN(name) Java_com_ixnevan_teamviewerlib_audio_NativeAudioInterface_##name

// ---------- init / shutdown ----------

JNIEXPORT jboolean JNICALL FN(initAudioVOIP)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	voipInit = 1;
	startDevice(env);
	int ok = threadRunning;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(initAudioRemoteSound)(JNIEnv *env, jobject self, jint rate, jint bits, jint channels)
{
	if (rate <= 0 || channels < 1 || channels > 2 || !validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	remoteInit = 1; remoteRate = rate; remoteChannels = channels;
	startDevice(env);
	int ok = threadRunning;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(shutdownAudio)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	int wasRunning = threadRunning;
	stopThread = 1;
	pthread_mutex_unlock(&lock);
	if (wasRunning) pthread_join(deviceThread, NULL);
	pthread_mutex_lock(&lock);
	threadRunning = 0;
	voipInit = remoteInit = 0;
	recording = playing = remotePlaying = 0;
	recorderCreated = 0;
	if (micFile) { fclose(micFile); micFile = NULL; }
	speakerPath[0] = 0;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

// ---------- recorder and player ----------

JNIEXPORT jboolean JNICALL FN(createRecorder)(JNIEnv *env, jobject self)
{
	jclass c = (*env)->FindClass(env, "app/core/AudioManager2");
	if (c == NULL) (*env)->ExceptionClear(env);
	pthread_mutex_lock(&lock);
	if (managerClass != NULL) (*env)->DeleteGlobalRef(env, managerClass);
	managerClass = c != NULL ? (*env)->NewGlobalRef(env, c) : NULL;
	readSetting(env, "AUDIO_MIC_FILE", micPath, sizeof micPath);
	if (micFile) fclose(micFile);
	micFile = micPath[0] ? fopen(micPath, "rb") : NULL;
	if (micPath[0] && micFile == NULL) fprintf(stderr, "NativeAudioInterface: cannot open AUDIO_MIC_FILE %s, microphone is silent\n", micPath);
	recorderCreated = 1;
	recording = 0;
	startDevice(env);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(isRecorderValid)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	int ok = recorderCreated && threadRunning;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(recordAudio)(JNIEnv *env, jobject self, jboolean on)
{
	pthread_mutex_lock(&lock);
	int ok = recorderCreated;
	if (ok) {
		if (on && !recording) { micFrames = 0; noiseFrames = 0; noiseQuietSeen = 0; }
		recording = on;
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(playAudio)(JNIEnv *env, jobject self, jboolean on)
{
	pthread_mutex_lock(&lock);
	if (on) startDevice(env);
	playing = on;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(playRemoteAudio)(JNIEnv *env, jobject self, jboolean on)
{
	pthread_mutex_lock(&lock);
	int ok = !on || remoteSourceId >= 0;
	if (ok) {
		if (on) startDevice(env);
		remotePlaying = on;
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

// ---------- routing ----------

JNIEXPORT jboolean JNICALL FN(setAudioSink)(JNIEnv *env, jobject self, jlong id)
{
	pthread_mutex_lock(&lock);
	int ok = findSink(id) != NULL;
	if (ok) { sinkId = id; micFrames = 0; }
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(setAudioSourceVOIP)(JNIEnv *env, jobject self, jlong id)
{
	pthread_mutex_lock(&lock);
	int ok = findSource(id) != NULL;
	if (ok) voipSourceId = id;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(setAudioSourceRemoteSound)(JNIEnv *env, jobject self, jlong id)
{
	pthread_mutex_lock(&lock);
	int ok = findSource(id) != NULL;
	if (ok) remoteSourceId = id;
	pthread_mutex_unlock(&lock);
	return ok;
}

// Takes the two ids in either order: the one that names a mixed source is the mixer.
JNIEXPORT jboolean JNICALL FN(addAudioSourceToMixedSource)(JNIEnv *env, jobject self, jlong first, jlong second)
{
	pthread_mutex_lock(&lock);
	Source *a = findSource(first), *b = findSource(second);
	Source *mix = a != NULL && a->type == SRC_MIXED ? a : b != NULL && b->type == SRC_MIXED ? b : NULL;
	jlong member = mix == a ? second : first;
	int ok = mix != NULL && findSource(member) != NULL && findSource(member)->type != SRC_MIXED;
	for (int i = 0; ok && i < mix->memberCount; i++) if (mix->members[i] == member) ok = 2;
	if (ok == 1) {
		if (mix->memberCount < MAX_MEMBERS) mix->members[mix->memberCount++] = member;
		else ok = 0;
	}
	pthread_mutex_unlock(&lock);
	return ok != 0;
}

JNIEXPORT jboolean JNICALL FN(removeAudioSourceFromMixedSource)(JNIEnv *env, jobject self, jlong first, jlong second)
{
	pthread_mutex_lock(&lock);
	Source *a = findSource(first), *b = findSource(second);
	Source *mix = a != NULL && a->type == SRC_MIXED ? a : b != NULL && b->type == SRC_MIXED ? b : NULL;
	jlong member = mix == a ? second : first;
	int ok = 0;
	for (int i = 0; mix != NULL && i < mix->memberCount; i++)
		if (mix->members[i] == member) { mix->members[i] = mix->members[--mix->memberCount]; ok = 1; break; }
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(destroyAudioSource)(JNIEnv *env, jobject self, jlong id)
{
	pthread_mutex_lock(&lock);
	Source *s = findSource(id);
	if (s != NULL) freeSource(s);
	if (id == voipSourceId) voipSourceId = -1;
	if (id == remoteSourceId) { remoteSourceId = -1; remotePlaying = 0; }
	pthread_mutex_unlock(&lock);
	return s != NULL;
}

// ---------- incoming audio ----------

JNIEXPORT jboolean JNICALL FN(updateAudioSourceVOIP)(JNIEnv *env, jobject self, jlong id, jbyteArray data)
{
	if (data == NULL) return JNI_FALSE;
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Source *s = findSource(id);
	int ok = 0;
	if (s != NULL && s->type == SRC_SPEEX) {
		short frame[s->frameSize];
		speex_bits_read_from(&s->bits, (char *)bytes, len);
		for (int f = 0; f < 64 && speex_bits_remaining(&s->bits) >= 5; f++) {
			if (speex_decode_int(s->speexDec, &s->bits, frame) != 0) break;
			pushSamples(s, frame, s->frameSize, s->rate);
			ok = 1;
		}
	} else if (s != NULL && (s->type == SRC_PCM || s->type == SRC_FILE)) {
		pushSamples(s, (const short *)bytes, len / 2, s->rate);
		ok = 1;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(updateAudioSourceRemoteSound)(JNIEnv *env, jobject self, jlong id, jint chunkNo, jlong captureTime, jbyteArray data)
{
	if (data == NULL) return JNI_FALSE;
	jsize len = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (bytes == NULL) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Source *s = findSource(id);
	int ok = 0;
	if (s != NULL && s->type == SRC_OPUS && s->opus != NULL) {
		int maxSamples = s->opusRate * 120 / 1000;
		short pcm[maxSamples];
		// conceal up to 5 lost chunks
		if (s->haveChunk && s->lastSamples > 0) {
			int lost = chunkNo - s->lastChunk - 1;
			for (int i = 0; i < lost && i < 5; i++) {
				int n = opus_decode(s->opus, NULL, 0, pcm, s->lastSamples, 0);
				if (n > 0) pushSamples(s, pcm, n, s->opusRate);
			}
		}
		int n = opus_decode(s->opus, (const unsigned char *)bytes, len, pcm, maxSamples, 0);
		if (n > 0) { pushSamples(s, pcm, n, s->opusRate); s->lastSamples = n; ok = 1; }
		s->lastChunk = chunkNo;
		s->haveChunk = 1;
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(handleNoiseGate)(JNIEnv *env, jobject self, jlong id, jboolean enable)
{
	pthread_mutex_lock(&lock);
	Source *s = findSource(id);
	if (s != NULL) s->gate = enable;
	pthread_mutex_unlock(&lock);
	return s != NULL;
}

// ---------- factories ----------

JNIEXPORT jboolean JNICALL FN(createAudioSourceSpeex)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits, jint framesPerPacket, jint reserved, jint bitrate, jint quality, jint complexity, jint vbr, jint vad, jint dtx)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Source *s = newSource(id, SRC_SPEEX, rate);
	if (s != NULL) {
		s->speexDec = speex_decoder_init(speexModeFor(s->rate));
		int enh = 1;
		speex_decoder_ctl(s->speexDec, SPEEX_SET_ENH, &enh);
		speex_decoder_ctl(s->speexDec, SPEEX_GET_FRAME_SIZE, &s->frameSize);
		speex_bits_init(&s->bits);
	}
	pthread_mutex_unlock(&lock);
	return s != NULL;
}

// bitrate is the target bits per second, used only with VBR off.
JNIEXPORT jboolean JNICALL FN(createAudioSinkSpeex)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits, jint framesPerPacket, jint reserved, jint bitrate, jint quality, jint complexity, jint vbr, jint vad, jint dtx)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Sink *k = newSink(id, SINK_SPEEX, rate);
	if (k != NULL) {
		k->speexEnc = speex_encoder_init(speexModeFor(k->rate));
		speex_encoder_ctl(k->speexEnc, SPEEX_GET_FRAME_SIZE, &k->frameSize);
		k->framesPerPacket = framesPerPacket > 0 && framesPerPacket <= 16 ? framesPerPacket : 1;
		int q = quality, c = complexity, v = vbr ? 1 : 0, a = vad ? 1 : 0, d = dtx ? 1 : 0;
		speex_encoder_ctl(k->speexEnc, SPEEX_SET_QUALITY, &q);
		speex_encoder_ctl(k->speexEnc, SPEEX_SET_COMPLEXITY, &c);
		speex_encoder_ctl(k->speexEnc, SPEEX_SET_VBR, &v);
		if (v) { float fq = (float)quality; speex_encoder_ctl(k->speexEnc, SPEEX_SET_VBR_QUALITY, &fq); }
		else if (bitrate >= 2400) { int b = bitrate; speex_encoder_ctl(k->speexEnc, SPEEX_SET_BITRATE, &b); }
		speex_encoder_ctl(k->speexEnc, SPEEX_SET_VAD, &a);
		speex_encoder_ctl(k->speexEnc, SPEEX_SET_DTX, &d);
		speex_bits_init(&k->bits);
		micFrames = 0;
	}
	pthread_mutex_unlock(&lock);
	return k != NULL;
}

JNIEXPORT jboolean JNICALL FN(createAudioSourceOpus)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits, jint channels, jint framesPerPacket, jint frameSize)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Source *s = newSource(id, SRC_OPUS, rate);
	int ok = s != NULL;
	if (ok) {
		// Opus decodes any stream at any of its rates and down-mixes to mono itself
		int r = outRate;
		s->opusRate = (r == 8000 || r == 12000 || r == 16000 || r == 24000 || r == 48000) ? r : 48000;
		int err = 0;
		s->opus = opus_decoder_create(s->opusRate, 1, &err);
		if (err != OPUS_OK || s->opus == NULL) { freeSource(s); ok = 0; }
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jboolean JNICALL FN(createAudioSourceMixed)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Source *s = newSource(id, SRC_MIXED, rate);
	if (s != NULL) outRate = s->rate;
	pthread_mutex_unlock(&lock);
	return s != NULL;
}

JNIEXPORT jboolean JNICALL FN(createAudioSourcePCM)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Source *s = newSource(id, SRC_PCM, rate);
	pthread_mutex_unlock(&lock);
	return s != NULL;
}

JNIEXPORT jboolean JNICALL FN(createAudioSourceFile)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	readSetting(env, "AUDIO_SOURCE_FILE", sourcePath, sizeof sourcePath);
	Source *s = newSource(id, SRC_FILE, rate);
	if (s != NULL && sourcePath[0]) {
		s->file = fopen(sourcePath, "rb");
		if (s->file == NULL) fprintf(stderr, "NativeAudioInterface: cannot open AUDIO_SOURCE_FILE %s\n", sourcePath);
	}
	pthread_mutex_unlock(&lock);
	return s != NULL;
}

JNIEXPORT jboolean JNICALL FN(createAudioSinkPCM)(JNIEnv *env, jobject self, jlong id, jint rate, jint bits)
{
	if (!validBits(bits)) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	Sink *k = newSink(id, SINK_PCM, rate);
	micFrames = 0;
	pthread_mutex_unlock(&lock);
	return k != NULL;
}
