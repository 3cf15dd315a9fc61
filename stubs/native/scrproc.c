// Stand-in for the native screenshot processing library "scrproc" behind
// com.ixnevan.teamviewerlib.screencap.JNIScreenshotProcessor. Android's jnigraphics is not
// available, so pixels reach the Bitmap through its Java method setPixels.
// libs:
//
// The "size" value the Java side keeps per buffer is the Linux file descriptor of the shared memory
// block (jniGetLinuxFileDescriptor). Each call maps that descriptor and reads the screenshot from it:
//   width x height pixels, rows "pitch" apart (bytes; a pitch smaller than width*bytesPerPixel
//   counts pixels), starting at byte "offset" (0 when offset leaves no room for the image);
//   format is Android's PixelFormat: 1 RGBA_8888, 2 RGBX_8888 (bytes R,G,B,A), 4 RGB_565 (little endian).
// Update rectangles are found on a 32x32 pixel grid; each run of changed cells in a grid row
// becomes one rectangle, inclusive coordinates, shrunk to the changed pixels.
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <pthread.h>

#define CELL 32

typedef struct {
	unsigned char *base;
	size_t mapLen;
	const unsigned char *pixels;
	int bpp, pitch;
} Image;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int rectCount;
static int *rectL, *rectT, *rectR, *rectB;

static int bytesPerPixel(int format)
{
	return format == 4 ? 2 : (format == 1 || format == 2) ? 4 : 0;
}

static int mapImage(Image *img, int fd, int width, int height, int pitch, int format, int offset)
{
	struct stat st;
	memset(img, 0, sizeof *img);
	img->bpp = bytesPerPixel(format);
	if (img->bpp == 0 || width <= 0 || height <= 0 || fd < 0 || fstat(fd, &st) != 0 || st.st_size <= 0) return 0;
	img->pitch = pitch >= width * img->bpp ? pitch : (pitch >= width ? pitch * img->bpp : width * img->bpp);
	size_t need = (size_t)img->pitch * (height - 1) + (size_t)width * img->bpp;
	if (offset < 0 || (size_t)offset + need > (size_t)st.st_size) offset = 0;
	if (need > (size_t)st.st_size) return 0;
	void *p = mmap(NULL, st.st_size, PROT_READ, MAP_SHARED, fd, 0);
	if (p == MAP_FAILED) return 0;
	img->base = p;
	img->mapLen = st.st_size;
	img->pixels = img->base + offset;
	return 1;
}

static void unmapImage(Image *img)
{
	if (img->base != NULL) munmap(img->base, img->mapLen);
	img->base = NULL;
}

static jint argbAt(const Image *img, int format, int x, int y)
{
	const unsigned char *p = img->pixels + (size_t)y * img->pitch + (size_t)x * img->bpp;
	if (format == 4) {
		int v = p[0] | (p[1] << 8);
		int r = (v >> 11) & 31, g = (v >> 5) & 63, b = v & 31;
		return (jint)(0xFF000000u | ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2));
	}
	unsigned int a = format == 2 ? 0xFF : p[3];
	return (jint)((a << 24) | (p[0] << 16) | (p[1] << 8) | p[2]);
}

JNIEXPORT jint JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniGetLinuxFileDescriptor(JNIEnv *env, jobject self, jobject fdObj)
{
	if (fdObj == NULL) return -1;
	jclass c = (*env)->GetObjectClass(env, fdObj);
	jfieldID f = (*env)->GetFieldID(env, c, "descriptor", "I");
	if (f == NULL) { (*env)->ExceptionClear(env); f = (*env)->GetFieldID(env, c, "fd", "I"); }
	if (f == NULL) { (*env)->ExceptionClear(env); return -1; }
	return (*env)->GetIntField(env, fdObj, f);
}

JNIEXPORT jboolean JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniCopyScreenshotDataToBitmap(JNIEnv *env, jobject self, jint fd, jint width, jint height, jint pitch, jint format, jint offset, jobject bitmap)
{
	if (bitmap == NULL) return JNI_FALSE;
	jclass bc = (*env)->GetObjectClass(env, bitmap);
	jmethodID getW = (*env)->GetMethodID(env, bc, "getWidth", "()I");
	jmethodID getH = (*env)->GetMethodID(env, bc, "getHeight", "()I");
	jmethodID setPixels = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
	if (getW == NULL || getH == NULL || setPixels == NULL) { (*env)->ExceptionClear(env); return JNI_FALSE; }
	int bw = (*env)->CallIntMethod(env, bitmap, getW), bh = (*env)->CallIntMethod(env, bitmap, getH);
	int w = width < bw ? width : bw, h = height < bh ? height : bh;
	Image img;
	if (w <= 0 || h <= 0 || !mapImage(&img, fd, width, height, pitch, format, offset)) return JNI_FALSE;
	jintArray row = (*env)->NewIntArray(env, w);
	jint *line = malloc(sizeof(jint) * w);
	int ok = row != NULL && line != NULL;
	for (int y = 0; ok && y < h; y++) {
		for (int x = 0; x < w; x++) line[x] = argbAt(&img, format, x, y);
		(*env)->SetIntArrayRegion(env, row, 0, w, line);
		(*env)->CallVoidMethod(env, bitmap, setPixels, row, 0, w, 0, y, w, 1);
		if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); ok = 0; }
	}
	free(line);
	unmapImage(&img);
	return ok;
}

static int cellDiffers(const Image *a, const Image *b, int x0, int y0, int x1, int y1, int *minX, int *minY, int *maxX, int *maxY)
{
	int changed = 0;
	for (int y = y0; y < y1; y++) {
		const unsigned char *pa = a->pixels + (size_t)y * a->pitch, *pb = b->pixels + (size_t)y * b->pitch;
		for (int x = x0; x < x1; x++) {
			if (memcmp(pa + (size_t)x * a->bpp, pb + (size_t)x * b->bpp, a->bpp) != 0) {
				if (!changed || x < *minX) *minX = x;
				if (!changed || x > *maxX) *maxX = x;
				if (!changed || y < *minY) *minY = y;
				if (!changed || y > *maxY) *maxY = y;
				changed = 1;
			}
		}
	}
	return changed;
}

static void addRect(int *cap, int l, int t, int r, int b)
{
	if (rectCount == *cap) {
		*cap = *cap ? *cap * 2 : 64;
		rectL = realloc(rectL, sizeof(int) * *cap); rectT = realloc(rectT, sizeof(int) * *cap);
		rectR = realloc(rectR, sizeof(int) * *cap); rectB = realloc(rectB, sizeof(int) * *cap);
	}
	rectL[rectCount] = l; rectT[rectCount] = t; rectR[rectCount] = r; rectB[rectCount] = b;
	rectCount++;
}

// Compares the two screenshots; returns the number of changed rectangles (0: equal, -1: error).
JNIEXPORT jint JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniCalcUpdateRects(JNIEnv *env, jobject self, jint fd, jint fdOld, jint width, jint height, jint pitch, jint format, jint offset)
{
	Image cur, old;
	if (!mapImage(&cur, fd, width, height, pitch, format, offset)) return -1;
	if (!mapImage(&old, fdOld, width, height, pitch, format, offset)) { unmapImage(&cur); return -1; }
	pthread_mutex_lock(&lock);
	static int cap;
	rectCount = 0;
	for (int cy = 0; cy < height; cy += CELL) {
		int y1 = cy + CELL < height ? cy + CELL : height;
		int inRun = 0, l = 0, t = 0, r = 0, b = 0;
		for (int cx = 0; cx < width; cx += CELL) {
			int x1 = cx + CELL < width ? cx + CELL : width;
			int minX, minY, maxX, maxY;
			if (cellDiffers(&cur, &old, cx, cy, x1, y1, &minX, &minY, &maxX, &maxY)) {
				if (!inRun) { l = minX; t = minY; r = maxX; b = maxY; inRun = 1; }
				else { r = maxX; if (minY < t) t = minY; if (maxY > b) b = maxY; }
			} else if (inRun) {
				addRect(&cap, l, t, r, b);
				inRun = 0;
			}
		}
		if (inRun) addRect(&cap, l, t, r, b);
	}
	int n = rectCount;
	pthread_mutex_unlock(&lock);
	unmapImage(&cur);
	unmapImage(&old);
	return n;
}

static jintArray copyRects(JNIEnv *env, const int *values)
{
	pthread_mutex_lock(&lock);
	jintArray a = (*env)->NewIntArray(env, rectCount);
	if (a != NULL && rectCount > 0) (*env)->SetIntArrayRegion(env, a, 0, rectCount, values);
	pthread_mutex_unlock(&lock);
	return a;
}

JNIEXPORT jintArray JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniCopyUpdateRectsLeft(JNIEnv *env, jobject self) { return copyRects(env, rectL); }
JNIEXPORT jintArray JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniCopyUpdateRectsRight(JNIEnv *env, jobject self) { return copyRects(env, rectR); }
JNIEXPORT jintArray JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniCopyUpdateRectsTop(JNIEnv *env, jobject self) { return copyRects(env, rectT); }
JNIEXPORT jintArray JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniCopyUpdateRectsBottom(JNIEnv *env, jobject self) { return copyRects(env, rectB); }

static int isGrey(jint argb, int level)
{
	int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
	return abs(r - level) <= 2 && abs(g - level) <= 2 && abs(b - level) <= 2;
}

// Finds how the captured buffer is turned against the display. The calibration overlay draws a
// frame whose left, top, right and bottom edges have the grey levels leftGrey, topGrey, rightGrey
// and bottomGrey. The raw buffer turn R is 0 when the display's left edge is the buffer's left
// column, 1 when it is the top row, 2 the right column, 3 the bottom row (the same turns as the
// Java side's Surface.ROTATION_* handling); the result is (R - orientation) mod 4, or -1 if the
// frame is not found.
JNIEXPORT jint JNICALL Java_com_ixnevan_teamviewerlib_screencap_JNIScreenshotProcessor_jniGetOrientationOffset(JNIEnv *env, jobject self, jint orientation, jint fd, jint width, jint height, jint pitch, jint format, jint offset, jint leftGrey, jint topGrey, jint rightGrey, jint bottomGrey)
{
	Image img;
	if (!mapImage(&img, fd, width, height, pitch, format, offset)) return -1;
	// middle pixel of each buffer edge: left column, top row, right column, bottom row
	jint edge[4] = {
		argbAt(&img, format, 0, height / 2), argbAt(&img, format, width / 2, 0),
		argbAt(&img, format, width - 1, height / 2), argbAt(&img, format, width / 2, height - 1)
	};
	unmapImage(&img);
	int greys[4] = { leftGrey, topGrey, rightGrey, bottomGrey };
	for (int turn = 0; turn < 4; turn++) {
		int all = 1;
		// display edge i (left, top, right, bottom) lies on buffer edge (i + turn) mod 4
		for (int i = 0; i < 4 && all; i++) all = isGrey(edge[(i + turn) % 4], greys[i]);
		if (all) return ((turn - orientation) % 4 + 4) % 4;
	}
	return -1;
}
