// Codecs for the stand-in meeting server (stubs/server/MeetingServer.java, nested class Codec),
// not a stand-in for any library of the client: the JDK has no Speex or Opus, so the stand-in's
// scripted participant and presenter use Debian's libspeex and libopus through these few calls to
// speak (Speex encoder), to hear what the participants say (Speex decoder) and to play the
// presenter's computer sound (Opus encoder). All samples are 16-bit mono; handles are pointers.
// libs: -lspeex -lopus
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <opus/opus.h>

typedef struct {
	void *state;
	SpeexBits bits;
	int frameSize;
} SpeexCodec;

static const SpeexMode *modeFor(int rate)
{
	return speex_lib_get_mode(rate <= 8000 ? SPEEX_MODEID_NB : rate <= 16000 ? SPEEX_MODEID_WB : SPEEX_MODEID_UWB);
}

#define FN(name) Java_stubs_server_MeetingServer_00024Codec_##name

// A Speex encoder at this rate and quality (VBR, no VAD/DTX): its frame size in samples goes to
// the caller through speexFrameSize.
JNIEXPORT jlong JNICALL FN(speexEncoder)(JNIEnv *env, jclass cls, jint rate, jint quality)
{
	SpeexCodec *c = calloc(1, sizeof *c);
	c->state = speex_encoder_init(modeFor(rate));
	int q = quality, vbr = 1;
	speex_encoder_ctl(c->state, SPEEX_SET_QUALITY, &q);
	speex_encoder_ctl(c->state, SPEEX_SET_VBR, &vbr);
	float fq = (float)quality;
	speex_encoder_ctl(c->state, SPEEX_SET_VBR_QUALITY, &fq);
	speex_encoder_ctl(c->state, SPEEX_GET_FRAME_SIZE, &c->frameSize);
	speex_bits_init(&c->bits);
	return (jlong)(intptr_t)c;
}

JNIEXPORT jlong JNICALL FN(speexDecoder)(JNIEnv *env, jclass cls, jint rate)
{
	SpeexCodec *c = calloc(1, sizeof *c);
	c->state = speex_decoder_init(modeFor(rate));
	speex_decoder_ctl(c->state, SPEEX_GET_FRAME_SIZE, &c->frameSize);
	speex_bits_init(&c->bits);
	return (jlong)(intptr_t)c;
}

JNIEXPORT jint JNICALL FN(speexFrameSize)(JNIEnv *env, jclass cls, jlong h)
{
	return ((SpeexCodec *)(intptr_t)h)->frameSize;
}

// One packet holding every whole frame of pcm, ended with a terminator.
JNIEXPORT jbyteArray JNICALL FN(speexEncode)(JNIEnv *env, jclass cls, jlong h, jshortArray pcm)
{
	SpeexCodec *c = (SpeexCodec *)(intptr_t)h;
	jsize n = (*env)->GetArrayLength(env, pcm);
	jshort *s = (*env)->GetShortArrayElements(env, pcm, NULL);
	speex_bits_reset(&c->bits);
	for (int off = 0; off + c->frameSize <= n; off += c->frameSize) speex_encode_int(c->state, s + off, &c->bits);
	(*env)->ReleaseShortArrayElements(env, pcm, s, JNI_ABORT);
	speex_bits_insert_terminator(&c->bits);
	int size = speex_bits_nbytes(&c->bits);
	char *buf = malloc(size);
	size = speex_bits_write(&c->bits, buf, size);
	jbyteArray out = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *)buf);
	free(buf);
	return out;
}

// Every frame of one packet, decoded.
JNIEXPORT jshortArray JNICALL FN(speexDecode)(JNIEnv *env, jclass cls, jlong h, jbyteArray packet)
{
	SpeexCodec *c = (SpeexCodec *)(intptr_t)h;
	jsize len = (*env)->GetArrayLength(env, packet);
	jbyte *b = (*env)->GetByteArrayElements(env, packet, NULL);
	speex_bits_read_from(&c->bits, (char *)b, len);
	(*env)->ReleaseByteArrayElements(env, packet, b, JNI_ABORT);
	short *pcm = NULL;
	int n = 0;
	for (int f = 0; f < 64 && speex_bits_remaining(&c->bits) >= 5; f++) {
		pcm = realloc(pcm, sizeof(short) * (n + c->frameSize));
		if (speex_decode_int(c->state, &c->bits, pcm + n) != 0) break;
		n += c->frameSize;
	}
	jshortArray out = (*env)->NewShortArray(env, n);
	if (n > 0) (*env)->SetShortArrayRegion(env, out, 0, n, pcm);
	free(pcm);
	return out;
}

JNIEXPORT void JNICALL FN(speexFree)(JNIEnv *env, jclass cls, jlong h, jboolean encoder)
{
	SpeexCodec *c = (SpeexCodec *)(intptr_t)h;
	if (c == NULL) return;
	if (encoder) speex_encoder_destroy(c->state); else speex_decoder_destroy(c->state);
	speex_bits_destroy(&c->bits);
	free(c);
}

// An Opus encoder (application AUDIO) for mono at this rate; 0 if libopus refuses the rate.
JNIEXPORT jlong JNICALL FN(opusEncoder)(JNIEnv *env, jclass cls, jint rate)
{
	int err = 0;
	OpusEncoder *e = opus_encoder_create(rate, 1, OPUS_APPLICATION_AUDIO, &err);
	return err == OPUS_OK ? (jlong)(intptr_t)e : 0;
}

// One Opus packet for one frame (2.5 to 60 ms of samples).
JNIEXPORT jbyteArray JNICALL FN(opusEncode)(JNIEnv *env, jclass cls, jlong h, jshortArray pcm)
{
	jsize n = (*env)->GetArrayLength(env, pcm);
	jshort *s = (*env)->GetShortArrayElements(env, pcm, NULL);
	unsigned char buf[4000];
	int size = opus_encode((OpusEncoder *)(intptr_t)h, s, n, buf, sizeof buf);
	(*env)->ReleaseShortArrayElements(env, pcm, s, JNI_ABORT);
	if (size < 0) return NULL;
	jbyteArray out = (*env)->NewByteArray(env, size);
	(*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *)buf);
	return out;
}

JNIEXPORT void JNICALL FN(opusFree)(JNIEnv *env, jclass cls, jlong h)
{
	if (h != 0) opus_encoder_destroy((OpusEncoder *)(intptr_t)h);
}
