// Stand-in for the native AES library "teamviewer-aes" behind
// com.ixnevan.teamviewerlib.encryption.AesOfbCipher (AES-OFB keystream) and PBKDF2 (key derivation).
// The work is done by OpenSSL.
// libs: -lcrypto
//
// The opaque state "iv2" that ofbinit returns to Java holds, in this order:
//   4 bytes  key length in bits (little endian)
//   32 bytes AES key (the first keyBits/8 bytes are used)
//   16 bytes current OFB feedback block (at start the IV)
// The keystream is E(iv), E(E(iv)), ... : the same bytes the Java fallback path of AesOfbCipher
// produces with AES/ECB fed back on its own output.
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

#define STATE_LEN 52
#define KEY_OFF 4
#define BLOCK_OFF 36

static const EVP_CIPHER *cipherFor(int bits)
{
	switch (bits) {
	case 128: return EVP_aes_128_ecb();
	case 192: return EVP_aes_192_ecb();
	case 256: return EVP_aes_256_ecb();
	}
	return NULL;
}

// Writes len keystream bytes to out (may be NULL to only advance) and advances the feedback block.
// Returns 0 on success.
static int keystream(unsigned char *state, unsigned char *out, int len)
{
	int bits = state[0] | (state[1] << 8) | (state[2] << 16) | (state[3] << 24);
	const EVP_CIPHER *c = cipherFor(bits);
	if (c == NULL) return -1;
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	if (ctx == NULL) return -1;
	int ok = EVP_EncryptInit_ex(ctx, c, NULL, state + KEY_OFF, NULL);
	EVP_CIPHER_CTX_set_padding(ctx, 0);
	unsigned char *block = state + BLOCK_OFF;
	for (int pos = 0; ok && pos < len; pos += 16) {
		unsigned char next[32];
		int outl = 0;
		ok = EVP_EncryptUpdate(ctx, next, &outl, block, 16) && outl == 16;
		if (!ok) break;
		memcpy(block, next, 16);
		if (out != NULL) memcpy(out + pos, block, len - pos < 16 ? len - pos : 16);
	}
	EVP_CIPHER_CTX_free(ctx);
	return ok ? 0 : -1;
}

static jbyte *stateOf(JNIEnv *env, jbyteArray iv2)
{
	if (iv2 == NULL || (*env)->GetArrayLength(env, iv2) != STATE_LEN) return NULL;
	return (*env)->GetByteArrayElements(env, iv2, NULL);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_encryption_AesOfbCipher_ofbinit(JNIEnv *env, jclass cls, jint keyBits, jbyteArray key, jbyteArray iv)
{
	if (cipherFor(keyBits) == NULL || key == NULL || iv == NULL) return NULL;
	if ((*env)->GetArrayLength(env, key) < keyBits / 8 || (*env)->GetArrayLength(env, iv) < 16) return NULL;
	unsigned char state[STATE_LEN];
	memset(state, 0, sizeof state);
	state[0] = keyBits & 0xff; state[1] = (keyBits >> 8) & 0xff;
	state[2] = (keyBits >> 16) & 0xff; state[3] = (keyBits >> 24) & 0xff;
	(*env)->GetByteArrayRegion(env, key, 0, keyBits / 8, (jbyte *)(state + KEY_OFF));
	(*env)->GetByteArrayRegion(env, iv, 0, 16, (jbyte *)(state + BLOCK_OFF));
	jbyteArray result = (*env)->NewByteArray(env, STATE_LEN);
	if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, STATE_LEN, (jbyte *)state);
	memset(state, 0, sizeof state);
	return result;
}

// XORs plaintext with the next keystream bytes into ciphertext.
JNIEXPORT void JNICALL Java_com_ixnevan_teamviewerlib_encryption_AesOfbCipher_ofbprocess(JNIEnv *env, jclass cls, jbyteArray iv2, jbyteArray plaintext, jbyteArray ciphertext)
{
	jbyte *state = stateOf(env, iv2);
	if (state == NULL || plaintext == NULL || ciphertext == NULL) {
		if (state != NULL) (*env)->ReleaseByteArrayElements(env, iv2, state, JNI_ABORT);
		return;
	}
	jsize n = (*env)->GetArrayLength(env, plaintext);
	if ((*env)->GetArrayLength(env, ciphertext) < n) n = (*env)->GetArrayLength(env, ciphertext);
	jbyte *in = (*env)->GetByteArrayElements(env, plaintext, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, ciphertext, NULL);
	int ok = keystream((unsigned char *)state, (unsigned char *)out, n) == 0;
	for (jsize i = 0; ok && i < n; i++) out[i] ^= in[i];
	(*env)->ReleaseByteArrayElements(env, plaintext, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, ciphertext, out, 0);
	(*env)->ReleaseByteArrayElements(env, iv2, state, ok ? 0 : JNI_ABORT);
}

// Fills the whole keystream array with the next keystream bytes.
JNIEXPORT void JNICALL Java_com_ixnevan_teamviewerlib_encryption_AesOfbCipher_ofbupdate(JNIEnv *env, jclass cls, jbyteArray iv2, jbyteArray ks)
{
	jbyte *state = stateOf(env, iv2);
	if (state == NULL || ks == NULL) {
		if (state != NULL) (*env)->ReleaseByteArrayElements(env, iv2, state, JNI_ABORT);
		return;
	}
	jsize n = (*env)->GetArrayLength(env, ks);
	jbyte *out = (*env)->GetByteArrayElements(env, ks, NULL);
	int ok = keystream((unsigned char *)state, (unsigned char *)out, n) == 0;
	(*env)->ReleaseByteArrayElements(env, ks, out, 0);
	(*env)->ReleaseByteArrayElements(env, iv2, state, ok ? 0 : JNI_ABORT);
}

// Restarts the keystream from a new IV.
JNIEXPORT void JNICALL Java_com_ixnevan_teamviewerlib_encryption_AesOfbCipher_ofbSetIV(JNIEnv *env, jclass cls, jbyteArray iv2, jbyteArray iv)
{
	if (iv2 == NULL || iv == NULL || (*env)->GetArrayLength(env, iv2) != STATE_LEN || (*env)->GetArrayLength(env, iv) < 16) return;
	jbyte block[16];
	(*env)->GetByteArrayRegion(env, iv, 0, 16, block);
	(*env)->SetByteArrayRegion(env, iv2, BLOCK_OFF, 16, block);
}

// PBKDF2 with HMAC-SHA1 (RFC 2898) over the raw password bytes; keySize is in bytes.
JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_encryption_PBKDF2_derive(JNIEnv *env, jclass cls, jint keySize, jbyteArray password, jbyteArray salt, jint iterations)
{
	if (keySize <= 0 || password == NULL || salt == NULL || iterations <= 0) return NULL;
	jsize plen = (*env)->GetArrayLength(env, password), slen = (*env)->GetArrayLength(env, salt);
	jbyte *p = (*env)->GetByteArrayElements(env, password, NULL);
	jbyte *s = (*env)->GetByteArrayElements(env, salt, NULL);
	unsigned char out[keySize];
	int ok = PKCS5_PBKDF2_HMAC((const char *)p, plen, (const unsigned char *)s, slen, iterations, EVP_sha1(), keySize, out);
	(*env)->ReleaseByteArrayElements(env, password, p, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, salt, s, JNI_ABORT);
	if (!ok) return NULL;
	jbyteArray result = (*env)->NewByteArray(env, keySize);
	if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, keySize, (jbyte *)out);
	return result;
}
