// Stand-in for the native screen decoding library "compress" behind
// com.ixnevan.teamviewerlib.NativeCompress: decodes the presenter's screen updates into a native
// pixel buffer of width*height and writes the changed part into the Java Bitmap given to Init
// (through Bitmap.setPixels, as Android's jnigraphics is not available). JPEG goes through libjpeg.
// The OpenGL calls stand in for a renderer and do nothing.
// libs: -ljpeg
//
// ---- Screen update byte format (the stand-in meeting server encodes the same way) ----
// Rectangles (TVCmdUpdate field Rect: left, top, right, bottom as 4 little-endian int32) are
// inclusive: right = left + width - 1, bottom = top + height - 1.
// Pixel ("wire pixel"), by the bits per pixel given to Init:
//   16: 2 bytes, RGB565 little endian;  24: 3 bytes B,G,R;  32 (and others): 4 bytes B,G,R,X
//   (the little-endian value 0x00RRGGBB). The native buffer keeps wire pixel values.
// Pixels of a rectangle run row by row, top to bottom, each row left to right.
// RLE packets (DecodeInt = EncodingRLE, DecodeXor = EncodingXOR_RLE_ZIP, DecodeIntWithTable):
//   header byte h < 128: h+1 literal pixels follow;  h >= 128: (h-128)+1 copies of the one pixel
//   that follows. DecodeIntWithTable: same packets, but each "pixel" is one byte, an index into the
//   palette (ColorsPal: entries of one wire pixel each). DecodeXor: the decoded values are XORed
//   onto the pixels already there (no zip stage).
// CopyRect: the rectangle's content is copied from (OldLeft, OldTop) to (left, top).
// EncodingJPEG: Data is a JPEG file (baseline or progressive, any colour space libjpeg reads); it
//   is drawn with its top-left corner at (left, top), clipped to the rectangle.
// 256 colours: EncodingRLE256 (SetEncoding256Params) sets the rectangle, the palette (ColorsPal,
//   wire pixels, at most 256) and the start row (Line, row within the rectangle, low 8 bits).
//   Each EncodingRLE256Line then carries pixel indices starting at column 0 of row Line (low 8 bits
//   of the row within the rectangle: the first row at or after the current row with those low
//   bits), running on across rows:
//     with SameMarker m (RleDecodeByte): byte m, count c (0 means 256), index i = c pixels of i;
//       any other byte is one pixel of that index;
//     without (RleDecodeByte128): byte b < 128 is one pixel of index b; b >= 128 is followed by
//       an index i: (b-128)+1 pixels of i.
// Tiles (TVCmdCombinedCommands field BCommandVector, DecodeTilesCombinedCommand): a list of records
//   u8 encoding, u16 LE tile column, u16 LE tile row, u32 LE payload length, payload.
//   The tile size is Init's 4th argument (64 if 0); a tile covers
//   (col*size, row*size) .. +size-1, clipped to the screen. Encodings:
//     10 TileSingleCol: one wire pixel, fills the tile
//     11 TileTwoCol: two wire pixels, then one bit per tile pixel (LSB first, row order):
//        0 = first colour, 1 = second
//     12 TileLowCol: u8 n (0 means 256), n wire pixels, then RLE packets of 1-byte indices
//     13 TileJpeg: a JPEG file drawn at the tile's top-left corner, clipped to the tile
//     15 TileStore: u32 LE cache key: the tile's current pixels are kept under that key
//     16 TileRestore: u32 LE cache key: the kept pixels are drawn into the tile
//     other encodings are skipped (logged). RemoveElementsFromTileCache takes u32 LE keys.
// The changed area is written into the Bitmap after each call that changes pixels.
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <setjmp.h>
#include <pthread.h>
#include <jpeglib.h>

typedef struct {
	unsigned int key;
	int w, h;
	unsigned int *pixels;
} CacheEntry;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int W, H, BPP, PIXBYTES, TILE;
static unsigned int *screen;
static jobject bitmap;
static int dirtyL, dirtyT, dirtyR, dirtyB, dirty;      // inclusive
static CacheEntry *cache;
static int cacheCount, cacheCap;
// 256-colour state
static int palL, palT, palR, palB, palCount, palRow, palCol;
static unsigned int palette[256];

static void logError(const char *what)
{
	fprintf(stderr, "NativeCompress: %s\n", what);
}

static unsigned int readPixel(const unsigned char *p)
{
	switch (PIXBYTES) {
	case 2: return p[0] | (p[1] << 8);
	case 3: return p[0] | (p[1] << 8) | (p[2] << 16);
	}
	return (p[0] | (p[1] << 8) | (p[2] << 16)) & 0xFFFFFFu;
}

static unsigned int wireFromRgb(int r, int g, int b)
{
	if (BPP == 16) return ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
	return (r << 16) | (g << 8) | b;
}

static jint argbFromWire(unsigned int v)
{
	if (BPP == 16) {
		int r = (v >> 11) & 31, g = (v >> 5) & 63, b = v & 31;
		return (jint)(0xFF000000u | ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2));
	}
	return (jint)(0xFF000000u | (v & 0xFFFFFFu));
}

// Clips an inclusive rectangle to the screen; returns 0 if nothing is left.
static int clip(int *l, int *t, int *r, int *b)
{
	if (*l < 0) *l = 0;
	if (*t < 0) *t = 0;
	if (*r >= W) *r = W - 1;
	if (*b >= H) *b = H - 1;
	return screen != NULL && *l <= *r && *t <= *b;
}

static void markDirty(int l, int t, int r, int b)
{
	if (!clip(&l, &t, &r, &b)) return;
	if (!dirty) { dirtyL = l; dirtyT = t; dirtyR = r; dirtyB = b; dirty = 1; return; }
	if (l < dirtyL) dirtyL = l;
	if (t < dirtyT) dirtyT = t;
	if (r > dirtyR) dirtyR = r;
	if (b > dirtyB) dirtyB = b;
}

// Writes the changed area into the Java Bitmap.
static void flush(JNIEnv *env)
{
	if (!dirty) return;
	dirty = 0;
	if (bitmap == NULL || screen == NULL) return;
	int w = dirtyR - dirtyL + 1, h = dirtyB - dirtyT + 1;
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL) { (*env)->ExceptionClear(env); logError("out of memory"); return; }
	jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
	for (int y = 0; y < h; y++) {
		const unsigned int *src = screen + (size_t)(dirtyT + y) * W + dirtyL;
		for (int x = 0; x < w; x++) px[y * w + x] = argbFromWire(src[x]);
	}
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	jclass bc = (*env)->GetObjectClass(env, bitmap);
	jmethodID setPixels = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
	if (setPixels != NULL)
		(*env)->CallVoidMethod(env, bitmap, setPixels, arr, 0, w, dirtyL, dirtyT, w, h);
	if ((*env)->ExceptionCheck(env)) {
		// e.g. the Bitmap was recycled: stop writing into it
		(*env)->ExceptionClear(env);
		logError("Bitmap.setPixels failed, bitmap dropped");
		(*env)->DeleteGlobalRef(env, bitmap);
		bitmap = NULL;
	}
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, bc);
}

typedef struct {
	const unsigned char *p, *end;
} Reader;

static jbyte *getBytes(JNIEnv *env, jbyteArray a, Reader *rd)
{
	rd->p = rd->end = NULL;
	if (a == NULL) return NULL;
	jsize n = (*env)->GetArrayLength(env, a);
	jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
	if (b != NULL) { rd->p = (const unsigned char *)b; rd->end = rd->p + n; }
	return b;
}

// Decodes RLE packets into the inclusive rectangle (clipped to the screen).
// table: palette for 1-byte indices (NULL: wire pixels); xorMode: XOR onto the old pixels.
static void decodeRle(Reader *rd, int l, int t, int r, int b, const unsigned int *table, int tableCount, int xorMode)
{
	int rw = r - l + 1, rh = b - t + 1;
	if (rw <= 0 || rh <= 0 || screen == NULL) return;
	long total = (long)rw * rh, pos = 0;
	int unit = table ? 1 : PIXBYTES;
	while (pos < total && rd->p < rd->end) {
		int h = *rd->p++;
		int count = (h & 0x7F) + 1, run = h >= 128;
		unsigned int value = 0;
		for (int i = 0; i < count && pos < total; i++, pos++) {
			if (!run || i == 0) {
				if (rd->end - rd->p < unit) { pos = total; break; }
				if (table) { int idx = *rd->p; value = idx < tableCount ? table[idx] : 0; }
				else value = readPixel(rd->p);
				rd->p += unit;
			}
			int x = l + (int)(pos % rw), y = t + (int)(pos / rw);
			if (x < 0 || y < 0 || x >= W || y >= H) continue;
			unsigned int *dst = screen + (size_t)y * W + x;
			*dst = xorMode ? (*dst ^ value) : value;
		}
	}
	markDirty(l, t, r, b);
}

// ---- JPEG ----

typedef struct {
	struct jpeg_error_mgr mgr;
	jmp_buf jump;
} JpegError;

static void jpegFail(j_common_ptr cinfo)
{
	char msg[JMSG_LENGTH_MAX];
	(*cinfo->err->format_message)(cinfo, msg);
	logError(msg);
	longjmp(((JpegError *)cinfo->err)->jump, 1);
}

// Draws the JPEG with its top-left at (x0, y0), clipped to the inclusive rectangle.
static int decodeJpeg(const unsigned char *data, size_t len, int x0, int y0, int l, int t, int r, int b)
{
	if (data == NULL || len == 0 || !clip(&l, &t, &r, &b)) return 0;
	struct jpeg_decompress_struct cinfo;
	JpegError err;
	unsigned char *volatile row = NULL;
	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = jpegFail;
	if (setjmp(err.jump)) {
		jpeg_destroy_decompress(&cinfo);
		free(row);
		return 0;
	}
	jpeg_create_decompress(&cinfo);
	jpeg_mem_src(&cinfo, (unsigned char *)data, len);
	jpeg_read_header(&cinfo, TRUE);
	cinfo.out_color_space = JCS_RGB;
	jpeg_start_decompress(&cinfo);
	row = malloc((size_t)cinfo.output_width * cinfo.output_components);
	while (cinfo.output_scanline < cinfo.output_height) {
		int y = y0 + (int)cinfo.output_scanline;
		JSAMPROW rowPtr = row;
		jpeg_read_scanlines(&cinfo, &rowPtr, 1);
		if (y < t || y > b) continue;
		for (int i = 0; i < (int)cinfo.output_width; i++) {
			int x = x0 + i;
			if (x < l || x > r) continue;
			const unsigned char *p = row + i * 3;
			screen[(size_t)y * W + x] = wireFromRgb(p[0], p[1], p[2]);
		}
	}
	int h = (int)cinfo.output_height, w = (int)cinfo.output_width;
	jpeg_finish_decompress(&cinfo);
	jpeg_destroy_decompress(&cinfo);
	free(row);
	int rr = x0 + w - 1 < r ? x0 + w - 1 : r, bb = y0 + h - 1 < b ? y0 + h - 1 : b;
	markDirty(x0 > l ? x0 : l, y0 > t ? y0 : t, rr, bb);
	return 1;
}

// ---- tile cache ----

static CacheEntry *findCache(unsigned int key)
{
	for (int i = 0; i < cacheCount; i++) if (cache[i].key == key) return &cache[i];
	return NULL;
}

static void removeCache(unsigned int key)
{
	CacheEntry *e = findCache(key);
	if (e == NULL) return;
	free(e->pixels);
	*e = cache[--cacheCount];
}

static void clearCache(void)
{
	for (int i = 0; i < cacheCount; i++) free(cache[i].pixels);
	free(cache);
	cache = NULL;
	cacheCount = cacheCap = 0;
}

static unsigned int u32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int)p[3] << 24);
}

static void decodeTile(int enc, int col, int rowIdx, const unsigned char *p, unsigned int len)
{
	int l = col * TILE, t = rowIdx * TILE, r = l + TILE - 1, b = t + TILE - 1;
	if (!clip(&l, &t, &r, &b)) return;
	int tw = r - l + 1, th = b - t + 1;
	switch (enc) {
	case 10:	// single colour
		if (len < (unsigned)PIXBYTES) break;
		for (int y = t; y <= b; y++)
			for (int x = l; x <= r; x++) screen[(size_t)y * W + x] = readPixel(p);
		markDirty(l, t, r, b);
		break;
	case 11: {	// two colours and a bit mask
		if (len < (unsigned)(2 * PIXBYTES) + (unsigned)((tw * th + 7) / 8)) { logError("TileTwoCol too short"); break; }
		unsigned int c[2] = { readPixel(p), readPixel(p + PIXBYTES) };
		const unsigned char *mask = p + 2 * PIXBYTES;
		for (int i = 0; i < tw * th; i++)
			screen[(size_t)(t + i / tw) * W + l + i % tw] = c[(mask[i >> 3] >> (i & 7)) & 1];
		markDirty(l, t, r, b);
		break;
	}
	case 12: {	// few colours: palette and RLE of indices
		if (len < 1) break;
		int n = p[0] ? p[0] : 256;
		if (len < 1 + (unsigned)(n * PIXBYTES)) { logError("TileLowCol too short"); break; }
		unsigned int pal[256];
		for (int i = 0; i < n; i++) pal[i] = readPixel(p + 1 + i * PIXBYTES);
		Reader rd = { p + 1 + n * PIXBYTES, p + len };
		decodeRle(&rd, l, t, r, b, pal, n, 0);
		break;
	}
	case 13:	// JPEG
		decodeJpeg(p, len, l, t, l, t, r, b);
		break;
	case 15: {	// store into the cache
		if (len < 4) break;
		unsigned int key = u32(p);
		removeCache(key);
		if (cacheCount == cacheCap) {
			cacheCap = cacheCap ? cacheCap * 2 : 64;
			cache = realloc(cache, sizeof(CacheEntry) * cacheCap);
		}
		CacheEntry *e = &cache[cacheCount++];
		e->key = key; e->w = tw; e->h = th;
		e->pixels = malloc(sizeof(unsigned int) * tw * th);
		for (int y = 0; y < th; y++) memcpy(e->pixels + y * tw, screen + (size_t)(t + y) * W + l, sizeof(unsigned int) * tw);
		break;
	}
	case 16: {	// restore from the cache
		if (len < 4) break;
		CacheEntry *e = findCache(u32(p));
		if (e == NULL) { logError("TileRestore: key not in cache"); break; }
		int cw = e->w < tw ? e->w : tw, ch = e->h < th ? e->h : th;
		for (int y = 0; y < ch; y++) memcpy(screen + (size_t)(t + y) * W + l, e->pixels + y * e->w, sizeof(unsigned int) * cw);
		markDirty(l, t, l + cw - 1, t + ch - 1);
		break;
	}
	default: {
		char msg[64];
		snprintf(msg, sizeof msg, "tile encoding %d not supported", enc);
		logError(msg);
	}
	}
}

// ---- JNI ----

#define FN(name) Java_com_ixnevan_teamviewerlib_NativeCompress_##name

JNIEXPORT void JNICALL FN(Init)(JNIEnv *env, jclass cls, jint w, jint h, jint bpp, jint tileSize, jlong caps, jobject bmp)
{
	pthread_mutex_lock(&lock);
	free(screen);
	screen = NULL;
	if (bitmap != NULL) (*env)->DeleteGlobalRef(env, bitmap);
	bitmap = NULL;
	clearCache();
	dirty = 0;
	palCount = 0;
	W = w > 0 ? w : 0; H = h > 0 ? h : 0; BPP = bpp;
	PIXBYTES = bpp == 16 ? 2 : bpp == 24 ? 3 : 4;
	TILE = tileSize > 0 ? tileSize : 64;
	if (W > 0 && H > 0) screen = calloc((size_t)W * H, sizeof(unsigned int));
	if (bmp != NULL) bitmap = (*env)->NewGlobalRef(env, bmp);
	// the screen starts black
	markDirty(0, 0, W - 1, H - 1);
	flush(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(Release)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	free(screen);
	screen = NULL;
	W = H = 0;
	if (bitmap != NULL) (*env)->DeleteGlobalRef(env, bitmap);
	bitmap = NULL;
	clearCache();
	dirty = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(DecodeTilesCombinedCommand)(JNIEnv *env, jclass cls, jbyteArray data, jboolean isParallel)
{
	Reader rd;
	pthread_mutex_lock(&lock);
	jbyte *raw = getBytes(env, data, &rd);
	while (screen != NULL && rd.end - rd.p >= 9) {
		int enc = rd.p[0];
		int col = rd.p[1] | (rd.p[2] << 8), row = rd.p[3] | (rd.p[4] << 8);
		unsigned int len = u32(rd.p + 5);
		rd.p += 9;
		if (len > (unsigned int)(rd.end - rd.p)) { logError("tile record longer than the command"); break; }
		decodeTile(enc, col, row, rd.p, len);
		rd.p += len;
	}
	if (raw != NULL) (*env)->ReleaseByteArrayElements(env, data, raw, JNI_ABORT);
	flush(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(TileUpdateComplete)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	flush(env);
	pthread_mutex_unlock(&lock);
}

// decodes the run-length bytes of data into l,t,r,b and shows the result (the lock held)
static void decodeRleBytes(JNIEnv *env, jbyteArray data, int l, int t, int r, int b, const unsigned int *table, int tableCount, int xorMode)
{
	Reader rd;
	jbyte *raw = getBytes(env, data, &rd);
	decodeRle(&rd, l, t, r, b, table, tableCount, xorMode);
	if (raw != NULL) (*env)->ReleaseByteArrayElements(env, data, raw, JNI_ABORT);
	flush(env);
}

JNIEXPORT void JNICALL FN(DecodeInt)(JNIEnv *env, jclass cls, jint l, jint t, jint r, jint b, jbyteArray data)
{
	pthread_mutex_lock(&lock);
	decodeRleBytes(env, data, l, t, r, b, NULL, 0, 0);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(DecodeIntWithTable)(JNIEnv *env, jclass cls, jint l, jint t, jint r, jint b, jbyteArray data, jint palEntries, jbyteArray pal)
{
	Reader pr;
	unsigned int table[256];
	pthread_mutex_lock(&lock);
	jbyte *praw = getBytes(env, pal, &pr);
	int n = 0;
	while (n < palEntries && n < 256 && pr.end - pr.p >= PIXBYTES) { table[n++] = readPixel(pr.p); pr.p += PIXBYTES; }
	if (praw != NULL) (*env)->ReleaseByteArrayElements(env, pal, praw, JNI_ABORT);
	decodeRleBytes(env, data, l, t, r, b, table, n, 0);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(DecodeXor)(JNIEnv *env, jclass cls, jint l, jint t, jint r, jint b, jbyteArray data)
{
	pthread_mutex_lock(&lock);
	decodeRleBytes(env, data, l, t, r, b, NULL, 0, 1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(CopyRectangle)(JNIEnv *env, jclass cls, jint oldL, jint oldT, jint l, jint t, jint r, jint b)
{
	pthread_mutex_lock(&lock);
	int w = r - l + 1, h = b - t + 1;
	if (screen != NULL && w > 0 && h > 0) {
		unsigned int *tmp = malloc(sizeof(unsigned int) * (size_t)w * h);
		if (tmp != NULL) {
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int sx = oldL + x, sy = oldT + y;
					tmp[y * w + x] = (sx >= 0 && sy >= 0 && sx < W && sy < H) ? screen[(size_t)sy * W + sx] : 0;
				}
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++) {
					int dx = l + x, dy = t + y;
					if (dx >= 0 && dy >= 0 && dx < W && dy < H) screen[(size_t)dy * W + dx] = tmp[y * w + x];
				}
			free(tmp);
			markDirty(l, t, r, b);
		}
	}
	flush(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(SetEncoding256Params)(JNIEnv *env, jclass cls, jint l, jint t, jint r, jint b, jbyte line, jbyteArray pal)
{
	Reader pr;
	pthread_mutex_lock(&lock);
	palL = l; palT = t; palR = r; palB = b;
	palCount = 0;
	jbyte *praw = getBytes(env, pal, &pr);
	while (palCount < 256 && pr.end - pr.p >= PIXBYTES) { palette[palCount++] = readPixel(pr.p); pr.p += PIXBYTES; }
	if (praw != NULL) (*env)->ReleaseByteArrayElements(env, pal, praw, JNI_ABORT);
	palRow = line & 0xFF;
	palCol = 0;
	pthread_mutex_unlock(&lock);
}

static void put256(int index)
{
	int rw = palR - palL + 1;
	if (palCol >= rw) { palCol = 0; palRow++; }
	int x = palL + palCol, y = palT + palRow;
	palCol++;
	if (y > palB || x < 0 || y < 0 || x >= W || y >= H) return;
	screen[(size_t)y * W + x] = index < palCount ? palette[index] : 0;
}

static void startLine(int line)
{
	int row = (palRow & ~0xFF) | (line & 0xFF);
	if (row < palRow) row += 256;
	palRow = row;
	palCol = 0;
}

static void decode256(JNIEnv *env, jbyteArray data, jbyte line, int marker)
{
	Reader rd;
	if (screen == NULL || palR < palL || palB < palT) return;
	jbyte *raw = getBytes(env, data, &rd);
	startLine(line);
	int firstRow = palRow;
	while (rd.p < rd.end && palT + palRow <= palB) {
		int v = *rd.p++;
		if (marker >= 0 && v == marker) {
			if (rd.end - rd.p < 2) break;
			int count = rd.p[0] ? rd.p[0] : 256, index = rd.p[1];
			rd.p += 2;
			for (int i = 0; i < count; i++) put256(index);
		} else if (marker < 0 && v >= 128) {
			if (rd.end - rd.p < 1) break;
			int count = (v & 0x7F) + 1, index = *rd.p++;
			for (int i = 0; i < count; i++) put256(index);
		} else {
			put256(v);
		}
	}
	int lastRow = palCol > 0 ? palRow : palRow - 1;
	if (lastRow >= firstRow) markDirty(palL, palT + firstRow, palR, palT + lastRow);
	if (raw != NULL) (*env)->ReleaseByteArrayElements(env, data, raw, JNI_ABORT);
	flush(env);
}

JNIEXPORT void JNICALL FN(RleDecodeByte)(JNIEnv *env, jclass cls, jbyteArray data, jbyte line, jbyte sameMarker)
{
	pthread_mutex_lock(&lock);
	decode256(env, data, line, sameMarker & 0xFF);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(RleDecodeByte128)(JNIEnv *env, jclass cls, jbyteArray data, jbyte line)
{
	pthread_mutex_lock(&lock);
	decode256(env, data, line, -1);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(DecodeJPEG)(JNIEnv *env, jclass cls, jint l, jint t, jint r, jint b, jbyteArray data)
{
	Reader rd;
	pthread_mutex_lock(&lock);
	jbyte *raw = getBytes(env, data, &rd);
	if (raw != NULL && screen != NULL) decodeJpeg(rd.p, rd.end - rd.p, l, t, l, t, r, b);
	if (raw != NULL) (*env)->ReleaseByteArrayElements(env, data, raw, JNI_ABORT);
	flush(env);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(RemoveElementsFromTileCache)(JNIEnv *env, jclass cls, jbyteArray entries)
{
	Reader rd;
	pthread_mutex_lock(&lock);
	jbyte *raw = getBytes(env, entries, &rd);
	for (; rd.end - rd.p >= 4; rd.p += 4) removeCache(u32(rd.p));
	if (raw != NULL) (*env)->ReleaseByteArrayElements(env, entries, raw, JNI_ABORT);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(ClearTileCache)(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	clearCache();
	pthread_mutex_unlock(&lock);
}

// Renderer stand-ins: there is no OpenGL here.
JNIEXPORT void JNICALL FN(OpenGLSurfaceCreated)(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL FN(OpenGLSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height) {}
JNIEXPORT void JNICALL FN(OpenGLStep)(JNIEnv *env, jclass cls, jfloat zoomX, jfloat zoomY, jint left, jint top) {}
