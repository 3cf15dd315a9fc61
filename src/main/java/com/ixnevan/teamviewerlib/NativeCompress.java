package com.ixnevan.teamviewerlib;

import android.graphics.Bitmap;

/**
 * Native screen decoding (library "compress"). Init takes the bitmap that each decode call
 * updates; a missing library makes the first use throw an UnsatisfiedLinkError.
 */
public class NativeCompress
{
    static
    {
        System.loadLibrary("compress");
    }

    //---Init/Release---

    public static native void Init(int width, int height, int bitsPerPixel, int tileSize, long tileFeatures, Bitmap bitmap);
    public static native void Release();

    //---Tiles---

    public static native void DecodeTilesCombinedCommand(byte[] data, boolean isParallel);
    public static native void TileUpdateComplete();
    public static native void RemoveElementsFromTileCache(byte[] entries);
    public static native void ClearTileCache();

    //---Rectangle updates---

    public static native void DecodeInt(int left, int top, int right, int bottom, byte[] data);
    public static native void DecodeIntWithTable(int left, int top, int right, int bottom, byte[] data, int paletteEntries, byte[] palette);
    public static native void DecodeXor(int left, int top, int right, int bottom, byte[] data);
    public static native void CopyRectangle(int oldLeft, int oldTop, int left, int top, int right, int bottom);
    public static native void SetEncoding256Params(int left, int top, int right, int bottom, byte line, byte[] palette);
    public static native void RleDecodeByte(byte[] data, byte line, byte sameMarker);
    public static native void RleDecodeByte128(byte[] data, byte line);
    public static native void DecodeJPEG(int left, int top, int right, int bottom, byte[] data);

    //---OpenGL---

    public static native void OpenGLSurfaceCreated();
    public static native void OpenGLSurfaceChanged(int width, int height);
    public static native void OpenGLStep(float zoomX, float zoomY, int left, int top);
}
