/*
 * SurfaceView that paints the part of a bitmap selected by a zoom state onto a black background,
 * and runs a render thread tied to the surface lifecycle. The zoom state gives the normalized
 * center and the per-axis zoom factors. The view state is refreshed with view and image sizes on
 * layout and in setImage, and zoom-state notifications invalidate the view. The render thread
 * receives this view and its holder; it is started when the surface is created and stopped and
 * joined when the surface is destroyed.
 */
package com.ixnevan.meetinglib.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixnevan.meetinglib.gui.state.ViewState;
import com.ixnevan.meetinglib.gui.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class TestClientContentView extends SurfaceView implements SurfaceHolder.Callback, Observer
{
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private ZoomState zoomState;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final ViewState viewState = new ViewState();
    /**
     * Replaced in surfaceCreated once the previous thread has terminated, since a Java thread can
     * be started only once.
     */
    RenderThread renderThread;

    public TestClientContentView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
	SurfaceHolder holder = getHolder();
	// The callback is registered before any surface exists, so surfaceCreated will start the
	// thread.
	holder.addCallback(this);
	renderThread = new RenderThread(this, holder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || zoomState == null) {
            return;
        }
        
        float zoom = viewState.getAspect();
        int w = getWidth();
        int h = getHeight();
        int bw = (int)image.getWidth();
        int bh = (int)image.getHeight();
        float centerX = zoomState.getCenterX();
        float centerY = zoomState.getCenterY();
        // Screen pixels per image pixel: a view 800 wide, a bitmap 1600 wide and a horizontal
        // factor of 2 give scaleX 1; with centerX 0.5 the source then runs from 400 to 1200.
        float scaleX = w * zoomState.getZoomX(zoom) / bw;
        float scaleY = h * zoomState.getZoomY(zoom) / bh;

        // srcRect is the part of the bitmap shown on the screen
        srcRect.left = (int)(centerX * bw - w / (scaleX * 2));  // left edge of the visible part of the image
        srcRect.top = (int)(centerY * bh - h / (scaleY * 2));   // top edge of the visible part of the image
        srcRect.right = (int)(srcRect.left + w / scaleX);
        srcRect.bottom = (int)(srcRect.top + h / scaleY);
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = w;
        dstRect.bottom = h;
        
        // Clipping keeps the scale: the part of srcRect outside the bitmap is removed, and dstRect
        // shrinks by the same amount in screen pixels.
        if (srcRect.left < 0) {
            dstRect.left += -srcRect.left * scaleX;
            srcRect.left = 0;
        }
        if (srcRect.right > bw) {
            dstRect.right -= (srcRect.right - bw) * scaleX;
            srcRect.right = bw;
        }
        if (srcRect.top < 0) {
            dstRect.top += -srcRect.top * scaleY;
            srcRect.top = 0;
        }
        if (srcRect.bottom > bh) {
            dstRect.bottom -= (srcRect.bottom - bh) * scaleY;
            srcRect.bottom = bh;
        }
        
        // The black fill comes first, so any view area outside the shrunken dstRect is black
        // rather than showing the previous frame.
        canvas.drawColor(0xff000000);
        canvas.drawBitmap(image, srcRect, dstRect, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // image is read without a null check, so setImage must have run before the first layout
        // pass.
        viewState.setSizes(right - left, bottom - top, image.getWidth(), image.getHeight());
        viewState.notifyObservers();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // The bitmap must not be null. Before layout the view size is 0 by 0, and onLayout repeats
        // this update with real sizes.
        viewState.setSizes(getWidth(), getHeight(), image.getWidth(), image.getHeight());
        viewState.notifyObservers();
        invalidate();
    }

    public void setZoomState(ZoomState zoomState) {
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        // The argument must not be null; the old zoom state is detached first so only the current
        // one triggers redraws.
        this.zoomState.addObserver(this);
        invalidate();
    }

    public void update(Observable o, Object arg) {
        this.invalidate();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
	// A thread still in the NEW state from the constructor is started as it is.
	if (renderThread.getState() == Thread.State.TERMINATED) renderThread = new RenderThread(this, holder);
	renderThread.setRunning(true);
	renderThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
	boolean retry = true;
	// The running flag is cleared before joining so the thread can leave its loop. This callback
	// returns only once the thread has ended, so the thread no longer touches the destroyed
	// surface.
	renderThread.setRunning(false);
	while (retry) {
	    try {
		renderThread.join();
		retry = false;
	    } catch (InterruptedException e) {
		// We will try it again and again...
	    }
	}
    }
}
