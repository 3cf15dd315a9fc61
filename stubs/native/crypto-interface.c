// Stand-in for the native crypto library "crypto-interface" behind
// com.ixnevan.teamviewerlib.crypto.NativeCryptoInterface: SRP-6a login (client and server side),
// random tokens and salts, the account key and the buddy-list group keys. OpenSSL does the work.
// libs: -lcrypto
//
// SRP-6a as done here (consistent within this library, so the stand-in servers can use it too):
//   N, g   the 2048-bit group of RFC 5054, g = 2; H = SHA-256; PAD(x) = x as 256 big-endian bytes
//   k = H(N | PAD(g)),  x = H(salt | H(I | ":" | P)),  v = g^x mod N
//   createPasswordVerifier(salt, I, P)            -> PAD(v)
//   client: createSrpUser(P) keeps P; startLogin  -> A = PAD(g^a), a random
//   finishSrpLogin(B, salt, I)                    -> M = H(PAD(A) | PAD(B) | K)  (32 bytes)
//       u = H(PAD(A) | PAD(B)), S = (B - k*g^x)^(a + u*x) mod N, K = H(PAD(S))
//   server: createChallengeAndSecret(A, v, out, secretOut) -> returns PAD(B), B = k*v + g^b;
//       S = (A * v^u)^b mod N; writes the same M into secretOut (and PAD(B) into out)
// Account key and group keys (AES-256):
//   exportAccountKey(P)                  -> salt(16) | iv(16) | AES-256-CBC(PBKDF2-HMAC-SHA256(P, salt,
//                                           10000), accountKey) (a random account key is made once)
//   createBuddyDataEncryption(id, P, blob) takes the account key back out of such a blob
//   createGroupKeyFromID(g)              -> new random group key, returned wrapped as
//                                           iv(16) | AES-256-CBC(accountKey, groupKey) (raw if no account key)
//   addGroupKey(g, key)                  unwraps such a key (or takes a raw 16/24/32-byte key)
//   decryptGroupData(g, iv(16) | AES-CBC(groupKey, UTF-16LE text)) -> the text ("" if it cannot)
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <pthread.h>
#include <openssl/bn.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/x509.h>

#define NLEN 256
#define MAX_HANDLES 64
#define MAX_KEYS 256

static const char *N_HEX =
	"AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193E0757767A13D"
	"D52312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE82918A9962F0B93B8"
	"55F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C6481"
	"F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6"
	"AF874E7303CE53299CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F5475"
	"9B65E372FCD68EF20FA7111F9E4AFF73";

typedef struct {
	int used;
	char *password;
	BIGNUM *a;
	unsigned char A[NLEN];
	int haveA;
} SrpUser;

typedef struct {
	int id;
	int len;
	unsigned char key[32];
} GroupKey;

typedef struct {
	int id;
	unsigned char *der;
	int len;
} PublicKey;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static SrpUser users[MAX_HANDLES];
static GroupKey groupKeys[MAX_KEYS];
static int groupKeyCount;
static PublicKey publicKeys[MAX_KEYS];
static int publicKeyCount;
static unsigned char accountKey[32];
static int haveAccountKey;

// ---------- helpers ----------

static unsigned char *bytesOf(JNIEnv *env, jbyteArray a, int *len)
{
	*len = 0;
	if (a == NULL) return NULL;
	*len = (*env)->GetArrayLength(env, a);
	unsigned char *p = malloc(*len > 0 ? *len : 1);
	if (p != NULL) (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)p);
	return p;
}

static jbyteArray newBytes(JNIEnv *env, const unsigned char *p, int len)
{
	jbyteArray r = (*env)->NewByteArray(env, len);
	if (r != NULL) (*env)->SetByteArrayRegion(env, r, 0, len, (const jbyte *)p);
	return r;
}

static char *utf8Of(JNIEnv *env, jstring s)
{
	if (s == NULL) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL) return NULL;
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void sha256(unsigned char out[32], const void *p1, size_t l1, const void *p2, size_t l2, const void *p3, size_t l3)
{
	EVP_MD_CTX *c = EVP_MD_CTX_new();
	EVP_DigestInit_ex(c, EVP_sha256(), NULL);
	if (p1) EVP_DigestUpdate(c, p1, l1);
	if (p2) EVP_DigestUpdate(c, p2, l2);
	if (p3) EVP_DigestUpdate(c, p3, l3);
	EVP_DigestFinal_ex(c, out, NULL);
	EVP_MD_CTX_free(c);
}

static BIGNUM *groupN(void)
{
	BIGNUM *n = NULL;
	BN_hex2bn(&n, N_HEX);
	return n;
}

static void pad(const BIGNUM *x, unsigned char out[NLEN])
{
	BN_bn2binpad(x, out, NLEN);
}

static BIGNUM *multiplierK(const BIGNUM *n, const BIGNUM *g)
{
	unsigned char pn[NLEN], pg[NLEN], h[32];
	pad(n, pn); pad(g, pg);
	sha256(h, pn, NLEN, pg, NLEN, NULL, 0);
	return BN_bin2bn(h, 32, NULL);
}

// x = H(salt | H(I ":" P))
static BIGNUM *privateX(const unsigned char *salt, int saltLen, const char *identity, const char *password)
{
	unsigned char inner[32], h[32];
	sha256(inner, identity, strlen(identity), ":", 1, password, strlen(password));
	sha256(h, salt, saltLen, inner, 32, NULL, 0);
	return BN_bin2bn(h, 32, NULL);
}

// M = H(PAD(A) | PAD(B) | H(PAD(S)))
static void proof(unsigned char out[32], const unsigned char A[NLEN], const unsigned char B[NLEN], const BIGNUM *S)
{
	unsigned char ps[NLEN], K[32];
	pad(S, ps);
	sha256(K, ps, NLEN, NULL, 0, NULL, 0);
	sha256(out, A, NLEN, B, NLEN, K, 32);
}

static BIGNUM *scrambleU(const unsigned char A[NLEN], const unsigned char B[NLEN])
{
	unsigned char h[32];
	sha256(h, A, NLEN, B, NLEN, NULL, 0);
	return BN_bin2bn(h, 32, NULL);
}

static SrpUser *userOf(jint handle)
{
	if (handle <= 0 || handle > MAX_HANDLES || !users[handle - 1].used) return NULL;
	return &users[handle - 1];
}

static void clearUser(SrpUser *u)
{
	if (u->password) { memset(u->password, 0, strlen(u->password)); free(u->password); }
	BN_clear_free(u->a);
	u->password = NULL; u->a = NULL; u->haveA = 0;
}

// AES-256-CBC with PKCS#7 padding; returns output length or -1.
static int aesCbc(int encrypt, const unsigned char *key, const unsigned char *iv, const unsigned char *in, int inLen, unsigned char *out)
{
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int l1 = 0, l2 = 0;
	const EVP_CIPHER *type = EVP_aes_256_cbc();
	int ok = EVP_CipherInit_ex(c, type, NULL, key, iv, encrypt)
		&& EVP_CipherUpdate(c, out, &l1, in, inLen)
		&& EVP_CipherFinal_ex(c, out + l1, &l2);
	EVP_CIPHER_CTX_free(c);
	return ok ? l1 + l2 : -1;
}

static GroupKey *findGroupKey(int id)
{
	for (int i = 0; i < groupKeyCount; i++)
		if (groupKeys[i].id == id) return &groupKeys[i];
	return NULL;
}

static int storeGroupKey(int id, const unsigned char *key, int len)
{
	GroupKey *g = findGroupKey(id);
	if (g == NULL) {
		if (groupKeyCount == MAX_KEYS) return 0;
		g = &groupKeys[groupKeyCount++];
	}
	g->id = id; g->len = len;
	memcpy(g->key, key, len);
	return 1;
}

// ---------- init / shutdown ----------

JNIEXPORT jint JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_initN(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	int handle = 0;
	for (int i = 0; i < MAX_HANDLES; i++)
		if (!users[i].used) { memset(&users[i], 0, sizeof users[i]); users[i].used = 1; handle = i + 1; break; }
	pthread_mutex_unlock(&lock);
	return handle;
}

JNIEXPORT jboolean JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_shutdownN(JNIEnv *env, jobject self, jint handle)
{
	pthread_mutex_lock(&lock);
	SrpUser *u = userOf(handle);
	if (u != NULL) { clearUser(u); u->used = 0; }
	pthread_mutex_unlock(&lock);
	return u != NULL;
}

// ---------- SRP ----------

JNIEXPORT jboolean JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPCreateN(JNIEnv *env, jobject self, jint handle, jstring password)
{
	char *p = utf8Of(env, password);
	if (p == NULL) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	SrpUser *u = userOf(handle);
	if (u != NULL) { clearUser(u); u->password = p; p = NULL; }
	pthread_mutex_unlock(&lock);
	free(p);
	return u != NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPStartLoginN(JNIEnv *env, jobject self, jint handle)
{
	unsigned char A[NLEN];
	int ok = 0;
	pthread_mutex_lock(&lock);
	SrpUser *u = userOf(handle);
	if (u != NULL && u->password != NULL) {
		BN_CTX *ctx = BN_CTX_new();
		BIGNUM *n = groupN(), *g = BN_new(), *bigA = BN_new();
		BN_set_word(g, 2);
		BN_clear_free(u->a);
		u->a = BN_new();
		ok = BN_rand(u->a, 256, BN_RAND_TOP_ANY, BN_RAND_BOTTOM_ANY) && BN_mod_exp(bigA, g, u->a, n, ctx);
		if (ok) { pad(bigA, A); memcpy(u->A, A, NLEN); u->haveA = 1; }
		BN_free(n); BN_free(g); BN_free(bigA); BN_CTX_free(ctx);
	}
	pthread_mutex_unlock(&lock);
	return ok ? newBytes(env, A, NLEN) : NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPFinishLoginN(JNIEnv *env, jobject self, jint handle, jbyteArray serverB, jbyteArray salt, jstring identity)
{
	int bLen, sLen;
	unsigned char *bBytes = bytesOf(env, serverB, &bLen), *sBytes = bytesOf(env, salt, &sLen);
	char *id = utf8Of(env, identity);
	unsigned char M[32];
	int ok = 0;
	pthread_mutex_lock(&lock);
	SrpUser *u = userOf(handle);
	if (u != NULL && u->haveA && u->password != NULL && bBytes != NULL && sBytes != NULL && id != NULL && bLen > 0 && bLen <= NLEN) {
		BN_CTX *ctx = BN_CTX_new();
		BIGNUM *n = groupN(), *g = BN_new(), *B = BN_bin2bn(bBytes, bLen, NULL), *rem = BN_new();
		BN_set_word(g, 2);
		BN_mod(rem, B, n, ctx);
		if (!BN_is_zero(rem)) {
			unsigned char pb[NLEN];
			pad(B, pb);
			BIGNUM *k = multiplierK(n, g), *x = privateX(sBytes, sLen, id, u->password), *uu = scrambleU(u->A, pb);
			BIGNUM *gx = BN_new(), *kgx = BN_new(), *base = BN_new(), *ux = BN_new(), *e = BN_new(), *S = BN_new();
			ok = !BN_is_zero(uu)
				&& BN_mod_exp(gx, g, x, n, ctx)
				&& BN_mod_mul(kgx, k, gx, n, ctx)
				&& BN_mod_sub(base, B, kgx, n, ctx)
				&& BN_mul(ux, uu, x, ctx)
				&& BN_add(e, u->a, ux)
				&& BN_mod_exp(S, base, e, n, ctx);
			if (ok) proof(M, u->A, pb, S);
			BN_free(k); BN_clear_free(x); BN_free(uu); BN_clear_free(gx); BN_clear_free(kgx);
			BN_clear_free(base); BN_clear_free(ux); BN_clear_free(e); BN_clear_free(S);
		}
		BN_free(n); BN_free(g); BN_free(B); BN_free(rem); BN_CTX_free(ctx);
	}
	pthread_mutex_unlock(&lock);
	free(bBytes); free(sBytes); free(id);
	return ok ? newBytes(env, M, 32) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPCreateRandomTokenN(JNIEnv *env, jobject self, jint handle, jint size)
{
	static const char alphabet[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	if (size <= 0 || size > 4096) return NULL;
	char *s = malloc(size + 1);
	if (s == NULL) return NULL;
	int i = 0;
	while (i < size) {
		unsigned char r;
		if (RAND_bytes(&r, 1) != 1) { free(s); return NULL; }
		if (r < 248) s[i++] = alphabet[r % 62];   // 248 = 4 * 62: keeps the choice uniform
	}
	s[size] = 0;
	jstring result = (*env)->NewStringUTF(env, s);
	free(s);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPCreateSaltN(JNIEnv *env, jobject self, jint handle)
{
	unsigned char salt[32];
	if (RAND_bytes(salt, sizeof salt) != 1) return NULL;
	return newBytes(env, salt, sizeof salt);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPCreatePasswordVerifierN(JNIEnv *env, jobject self, jint handle, jbyteArray salt, jstring identity, jstring password)
{
	int sLen;
	unsigned char *s = bytesOf(env, salt, &sLen);
	char *id = utf8Of(env, identity), *pw = utf8Of(env, password);
	unsigned char pv[NLEN];
	int ok = 0;
	if (s != NULL && id != NULL && pw != NULL) {
		BN_CTX *ctx = BN_CTX_new();
		BIGNUM *n = groupN(), *g = BN_new(), *x = privateX(s, sLen, id, pw), *v = BN_new();
		BN_set_word(g, 2);
		ok = BN_mod_exp(v, g, x, n, ctx);
		if (ok) pad(v, pv);
		BN_free(n); BN_free(g); BN_clear_free(x); BN_free(v); BN_CTX_free(ctx);
	}
	free(s); free(id); free(pw);
	return ok ? newBytes(env, pv, NLEN) : NULL;
}

// Server side: clientA = A, verifier = v; challengeOut gets PAD(B), secretOut gets M.
JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_SRPCreateChallengeAndSecretN(JNIEnv *env, jobject self, jbyteArray clientA, jbyteArray verifier, jbyteArray challengeOut, jbyteArray secretOut, jint length)
{
	int aLen, vLen;
	unsigned char *aBytes = bytesOf(env, clientA, &aLen), *vBytes = bytesOf(env, verifier, &vLen);
	unsigned char pa[NLEN], pb[NLEN], M[32];
	int ok = 0;
	if (aBytes != NULL && vBytes != NULL && aLen > 0 && aLen <= NLEN && vLen > 0 && vLen <= NLEN) {
		BN_CTX *ctx = BN_CTX_new();
		BIGNUM *n = groupN(), *g = BN_new(), *A = BN_bin2bn(aBytes, aLen, NULL), *v = BN_bin2bn(vBytes, vLen, NULL);
		BIGNUM *rem = BN_new(), *b = BN_new(), *gb = BN_new(), *kv = BN_new(), *B = BN_new();
		BIGNUM *vu = BN_new(), *avu = BN_new(), *S = BN_new(), *k = NULL, *uu = NULL;
		BN_set_word(g, 2);
		k = multiplierK(n, g);
		ok = BN_mod(rem, A, n, ctx) && !BN_is_zero(rem)
			&& BN_rand(b, 256, BN_RAND_TOP_ANY, BN_RAND_BOTTOM_ANY)
			&& BN_mod_exp(gb, g, b, n, ctx)
			&& BN_mod_mul(kv, k, v, n, ctx)
			&& BN_mod_add(B, kv, gb, n, ctx);
		if (ok) {
			pad(A, pa); pad(B, pb);
			uu = scrambleU(pa, pb);
			ok = !BN_is_zero(uu)
				&& BN_mod_exp(vu, v, uu, n, ctx)
				&& BN_mod_mul(avu, A, vu, n, ctx)
				&& BN_mod_exp(S, avu, b, n, ctx);
			if (ok) proof(M, pa, pb, S);
		}
		BN_free(n); BN_free(g); BN_free(A); BN_free(v); BN_free(rem); BN_clear_free(b); BN_clear_free(gb);
		BN_free(kv); BN_free(B); BN_free(vu); BN_free(avu); BN_clear_free(S); BN_free(k); BN_free(uu);
		BN_CTX_free(ctx);
	}
	free(aBytes); free(vBytes);
	if (!ok) return NULL;
	if (challengeOut != NULL) {
		int l = (*env)->GetArrayLength(env, challengeOut);
		(*env)->SetByteArrayRegion(env, challengeOut, 0, l < NLEN ? l : NLEN, (jbyte *)pb);
	}
	if (secretOut != NULL) {
		int l = (*env)->GetArrayLength(env, secretOut);
		if (length < l) l = length;
		(*env)->SetByteArrayRegion(env, secretOut, 0, l < 32 ? l : 32, (jbyte *)M);
	}
	return newBytes(env, pb, NLEN);
}

// ---------- groups, public keys ----------

JNIEXPORT jboolean JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_addGroupKey(JNIEnv *env, jobject self, jint id, jbyteArray key)
{
	int len;
	unsigned char *k = bytesOf(env, key, &len);
	int ok = 0;
	pthread_mutex_lock(&lock);
	if (k != NULL && len == 64 && haveAccountKey) {
		unsigned char plain[64];
		int pl = aesCbc(0, accountKey, k, k + 16, 48, plain);
		ok = pl == 32 && storeGroupKey(id, plain, 32);
		memset(plain, 0, sizeof plain);
	} else if (k != NULL && (len == 16 || len == 24 || len == 32)) {
		ok = storeGroupKey(id, k, len);
	}
	pthread_mutex_unlock(&lock);
	free(k);
	return ok;
}

// Keeps the account's public key (DER SubjectPublicKeyInfo) for the id; false if it does not parse.
JNIEXPORT jboolean JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_addPublicKey(JNIEnv *env, jobject self, jint id, jbyteArray key)
{
	int len;
	unsigned char *k = bytesOf(env, key, &len);
	if (k == NULL) return JNI_FALSE;
	const unsigned char *p = k;
	EVP_PKEY *pk = d2i_PUBKEY(NULL, &p, len);
	int ok = pk != NULL;
	EVP_PKEY_free(pk);
	pthread_mutex_lock(&lock);
	if (ok) {
		PublicKey *slot = NULL;
		for (int i = 0; i < publicKeyCount; i++) if (publicKeys[i].id == id) slot = &publicKeys[i];
		if (slot == NULL && publicKeyCount < MAX_KEYS) slot = &publicKeys[publicKeyCount++];
		if (slot != NULL) { free(slot->der); slot->id = id; slot->der = k; slot->len = len; k = NULL; }
		else ok = 0;
	}
	pthread_mutex_unlock(&lock);
	free(k);
	return ok;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_createGroupKeyFromID(JNIEnv *env, jobject self, jint id)
{
	unsigned char key[32], out[64];
	int outLen = -1;
	if (RAND_bytes(key, 32) != 1) return NULL;
	pthread_mutex_lock(&lock);
	if (storeGroupKey(id, key, 32)) {
		if (haveAccountKey) {
			if (RAND_bytes(out, 16) == 1) {
				int l = aesCbc(1, accountKey, out, key, 32, out + 16);
				if (l == 48) outLen = 64;
			}
		} else {
			memcpy(out, key, 32);
			outLen = 32;
		}
	}
	pthread_mutex_unlock(&lock);
	memset(key, 0, sizeof key);
	return outLen > 0 ? newBytes(env, out, outLen) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_decryptGroupData(JNIEnv *env, jobject self, jint id, jbyteArray data)
{
	int len;
	unsigned char *d = bytesOf(env, data, &len);
	jstring result = NULL;
	unsigned char key[32];
	int keyLen = 0;
	pthread_mutex_lock(&lock);
	GroupKey *g = findGroupKey(id);
	if (g != NULL) { keyLen = g->len; memcpy(key, g->key, keyLen); }
	pthread_mutex_unlock(&lock);
	if (d != NULL && keyLen > 0 && len >= 32 && len % 16 == 0) {
		const EVP_CIPHER *type = keyLen == 16 ? EVP_aes_128_cbc() : keyLen == 24 ? EVP_aes_192_cbc() : EVP_aes_256_cbc();
		unsigned char *plain = malloc(len);
		EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
		int l1 = 0, l2 = 0;
		if (plain != NULL && EVP_DecryptInit_ex(c, type, NULL, key, d)
				&& EVP_DecryptUpdate(c, plain, &l1, d + 16, len - 16)
				&& EVP_DecryptFinal_ex(c, plain + l1, &l2)) {
			int n = (l1 + l2) / 2;
			jchar *chars = malloc(sizeof(jchar) * (n > 0 ? n : 1));
			if (chars != NULL) {
				for (int i = 0; i < n; i++) chars[i] = (jchar)(plain[2 * i] | (plain[2 * i + 1] << 8));
				while (n > 0 && chars[n - 1] == 0) n--;
				result = (*env)->NewString(env, chars, n);
				free(chars);
			}
		}
		EVP_CIPHER_CTX_free(c);
		free(plain);
	}
	memset(key, 0, sizeof key);
	free(d);
	return result != NULL ? result : (*env)->NewStringUTF(env, "");
}

// ---------- account key ----------

static void passwordKey(unsigned char out[32], const char *password, const unsigned char salt[16])
{
	PKCS5_PBKDF2_HMAC(password, strlen(password), salt, 16, 10000, EVP_sha256(), 32, out);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_exportAccountKey(JNIEnv *env, jobject self, jstring password)
{
	char *pw = utf8Of(env, password);
	if (pw == NULL) return NULL;
	unsigned char out[80], wrapKey[32];
	int ok = 0;
	pthread_mutex_lock(&lock);
	if (!haveAccountKey) haveAccountKey = RAND_bytes(accountKey, 32) == 1;
	if (haveAccountKey && RAND_bytes(out, 32) == 1) {
		passwordKey(wrapKey, pw, out);
		ok = aesCbc(1, wrapKey, out + 16, accountKey, 32, out + 32) == 48;
	}
	pthread_mutex_unlock(&lock);
	memset(wrapKey, 0, sizeof wrapKey);
	free(pw);
	return ok ? newBytes(env, out, 80) : NULL;
}

JNIEXPORT jboolean JNICALL Java_com_ixnevan_teamviewerlib_crypto_NativeCryptoInterface_createBuddyDataEncryption(JNIEnv *env, jobject self, jint accountId, jstring password, jbyteArray encrypted)
{
	int len;
	unsigned char *e = bytesOf(env, encrypted, &len);
	char *pw = utf8Of(env, password);
	int ok = 0;
	if (e != NULL && pw != NULL && len == 80) {
		unsigned char wrapKey[32], plain[64];
		passwordKey(wrapKey, pw, e);
		if (aesCbc(0, wrapKey, e + 16, e + 32, 48, plain) == 32) {
			pthread_mutex_lock(&lock);
			memcpy(accountKey, plain, 32);
			haveAccountKey = 1;
			pthread_mutex_unlock(&lock);
			ok = 1;
		}
		memset(wrapKey, 0, sizeof wrapKey);
		memset(plain, 0, sizeof plain);
	}
	free(e); free(pw);
	return ok;
}
