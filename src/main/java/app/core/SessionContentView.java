/*
 * Draws the visible part of a bitmap scaled into this view, then overlays the current session's
 * mouse cursor bitmap at the matching screen point. The zoom state supplies the normalized center
 * and the per-axis zoom factors. This view observes the zoom state and redraws whenever it is
 * notified. Three size models are exposed through the getters: the scale model is refreshed from
 * the view and image sizes, the view size from layout, and the image size from setImage. Both
 * setImage and setZoomState must have run before onDraw paints anything, and resetView detaches
 * the observer and clears the image.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixnevan.corelib.logging.Logging;

import java.util.Observable;
import java.util.Observer;

public class SessionContentView extends View implements Observer, ImageViewCallback
{
    /**
     * Bitmap filtering smooths the image and the cursor when they are drawn at a scale other than
     * 1.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap image;
    private ZoomState zoomState;
    /**
     * Both rectangles are reused by every onDraw call; dstRect is first the image target and is
     * then overwritten as the cursor target.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final ScaleModel viewState = new ScaleModel();
    private final ScaleAdapter viewSize = new ScaleAdapter();
    private final BaseDialogStub imageSize = new BaseDialogStub();

    Rect cursorRect = new Rect();
    
    /**
     * Cursor position as a fraction of image width and height, kept from the last frame that read
     * a cursor point; used when the image is clipped on both sides of an axis.
     */
    float cursorXRatio = 0.0f;
    float cursorYRatio = 0.0f;
    
    Point cursorPoint = new Point(0,0);
    /**
     * Fallback point used when the mouse controller reports no position.
     */
    private final Point defaultCursorPoint = new Point(0,0);

    public SessionContentView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public ScaleModel getViewport() {
        return viewState;
    }

    @Override
    public ScaleAdapter getViewSize() {
        return viewSize;
    }

    @Override
    public BaseDialogStub getImageSize() {
        return imageSize;
    }

    @Override
    public void resetView() {
        image = null;
        // Removes this view from the old zoom state's observers so that state's changes no longer
        // trigger redraws here.
        if (zoomState != null) {
            zoomState.deleteObserver(this);
        }
        zoomState = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (image == null) {
            return;
        }

    	if( zoomState == null ) {
    		return;
    	}
        
        // The scale model's value is passed to the zoom state, which returns the effective zoom
        // factor for each axis.
        float zoom = viewState.getScale();
        float centerX = zoomState.getZoom();
        float centerY = zoomState.getRotation();
        // scaleX is screen pixels per image pixel: with a view 1000 wide, an image 2000 wide and a
        // horizontal factor of 1, scaleX is 0.5.
        float scaleX = zoomState.zoomInLimit(zoom) * viewSize.getWidth() / imageSize.getWidth();
        float scaleY = zoomState.zoomOutLimit(zoom) * viewSize.getHeight() / imageSize.getHeight();

        // srcRect is the image region around the normalized center that fills the view; with
        // center 0.5, left is 1000 - 1000/(0.5*2) = 0 and right is 0 + 1000/0.5 = 2000, the whole
        // image width.
        srcRect.left = (int)(centerX * imageSize.getWidth() - viewSize.getWidth() / (scaleX * 2));
        srcRect.top = (int)(centerY * imageSize.getHeight() - viewSize.getHeight() / (scaleY * 2));
        srcRect.right = (int)(srcRect.left + viewSize.getWidth() / scaleX);
        srcRect.bottom = (int)(srcRect.top + viewSize.getHeight() / scaleY);
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = getWidth();
        dstRect.bottom = getHeight();
        
        
        boolean drawCursor = false;
        boolean clippedLeft = false, clippedTop = false;
        boolean adjustX = false, adjustY = false;
        
        Session currentSession = SessionManager.getCurrentSession();
        ImageSource imageSource = currentSession instanceof ImageSource ? (ImageSource)currentSession : null;
        
        // Cursor data comes only from a current session that is an ImageSource with a mouse
        // controller; otherwise drawCursor stays false.
        if( imageSource!= null ) {
        	MouseController mouse = imageSource.getMouseController();
        	if( mouse != null ) {
        		cursorPoint = mouse.getPosition();
        		drawCursor = mouse.isCursorVisible();
        	}
        } else {
        	Logging.error("SessionContentView", "onDraw: session is null" );
        }

        if( drawCursor ) {
        	if( cursorPoint != null) {
        		// The ratios record the cursor's place in the image, e.g. x 500 in an image 2000
        		// wide gives 0.25.
        		cursorXRatio = cursorPoint.x / (float)imageSize.getWidth();
        		cursorYRatio = cursorPoint.y / (float)imageSize.getHeight();
        	} else {
        		Logging.error("SessionContentView", "onDraw: mouse not found - disable mouse drawing" );
        		drawCursor = false;
        		cursorPoint = defaultCursorPoint;
        	}
        }
        
        // the cursor is placed by its ratio only when the image is clipped on both opposite sides
        if (srcRect.left < 0) {
        	// The overshoot is cut from srcRect, and the same amount in screen pixels is cut from
        	// dstRect, so the image keeps its scale. With a factor of 0.5, scaleX is 0.25 and the
        	// source runs from -1000 to 3000, so dstRect shrinks to 250..750.
        	dstRect.left += -srcRect.left * scaleX;
        	srcRect.left = 0;
        	cursorPoint.x += srcRect.left * scaleX;
        	clippedLeft = true;
        }
        if (srcRect.right > imageSize.getWidth()) {
        	dstRect.right -= (srcRect.right - imageSize.getWidth()) * scaleX;
        	srcRect.right = imageSize.getWidth();
        	// The left check must run before this one because it sets clippedLeft.
        	adjustX = clippedLeft;
        }
        if (srcRect.top < 0) {
        	dstRect.top += -srcRect.top * scaleY;
        	srcRect.top = 0;
        	cursorPoint.y += srcRect.top * scaleY;
        	clippedTop = true;
        }
        if (srcRect.bottom > imageSize.getHeight()) {
        	dstRect.bottom -= (srcRect.bottom - imageSize.getHeight()) * scaleY;
        	srcRect.bottom = imageSize.getHeight();
        	adjustY = clippedTop;
        }
        
        try {
        	// The image is drawn before dstRect is reused for the cursor, so the cursor lands on
        	// top of it.
        	canvas.drawBitmap(image, srcRect, dstRect, paint);
        	
            // The cursor is mapped from image pixels to view pixels through the same offset and
            // scale as the image: with srcRect.left 0, scaleX 0.5 and dstRect.left 0, cursor x 500
            // lands at 250.
            if( drawCursor ) {
            	// draw cursor
                int x = (int)((cursorPoint.x - srcRect.left) * scaleX) + dstRect.left;
                int y = (int)((cursorPoint.y - srcRect.top) * scaleY) + dstRect.top;
                
                // image was clipped on both sides - draw cursor at last known position ratio
                if( adjustX ) {
                	// Ratio placement spreads the cursor over the drawn image width, e.g. ratio
                	// 0.25 over dstRect 250..750 gives x 375.
                	x = (int)(cursorXRatio * dstRect.width()) + dstRect.left;
                }
                if( adjustY ) {
                	y = (int)(cursorYRatio * dstRect.height()) + dstRect.top;
                }
                
                // use mouse from the session
                if( imageSource!= null ) {
	                // The controller is fetched again here rather than reused, and a missing one
	                // is only logged.
	                MouseController mouse = imageSource.getMouseController();
	                
		            if( mouse != null ) {
		            	Bitmap mouseBitmap = mouse.getBitmap();
		            	Point hotspot = mouse.getHotspot();
		
			            if( mouseBitmap != null) {
			                // The hotspot offset puts the cursor bitmap's hotspot pixel at (x, y);
			                // the cursor is drawn at its own size, not scaled by the zoom.
			                dstRect.left = x - hotspot.x ;
			                dstRect.top = y - hotspot.y ;
			                dstRect.right = dstRect.left + mouseBitmap.getWidth();
			                dstRect.bottom = dstRect.top + mouseBitmap.getHeight();
			                
			                cursorRect.left = 0;
			                cursorRect.top = 0;
			                cursorRect.right = mouseBitmap.getWidth() ;
			                cursorRect.bottom = mouseBitmap.getHeight()  ;
			                
			                canvas.drawBitmap(mouseBitmap, cursorRect, dstRect, paint);
			             }
		            } else {
		            	Logging.error("SessionContentView", "onDraw: mouse 2 is null" ); 
		            }
	            }
            }
            
        } catch (RuntimeException e) {
            // Drawing a recycled bitmap throws a RuntimeException; the frame is abandoned after
            // logging instead of failing the draw pass.
            Logging.error("SessionContentView", "recycled bitmap exception: " + e.getMessage());
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Runs on every layout pass, so the scale model and the view size follow view resizes; the
        // scale model is updated first.
        viewState.updateScale(width, height, imageSize.getWidth(), imageSize.getHeight());
        viewState.notifyObservers();

        viewSize.setDimensions(width, height);
        viewSize.notifyObservers();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // A null bitmap only clears the field; nothing is invalidated and the size models keep the
        // previous image's values.
        if (image != null) {
            // Before the first layout the view reports 0 by 0, and onLayout repeats this update
            // once real sizes exist.
            viewState.updateScale(getWidth(), getHeight(), image.getWidth(), image.getHeight());
            viewState.notifyObservers();

            imageSize.setDimensions(image.getWidth(), image.getHeight());
            imageSize.notifyObservers();
            
            invalidate();
       }
    }

    @Override
    public void setZoomState(ZoomState zoomState) {
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        // The argument must not be null, since addObserver is called on it; the old zoom state is
        // detached first so only one source triggers redraws.
        this.zoomState.addObserver(this);
        invalidate();
    }

    /**
     * The region is in image pixels (or empty for a cursor change), so the whole view is redrawn.
     */
    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        // postInvalidate may be called from a non-UI thread; the redraw runs later on the UI
        // thread.
        postInvalidate();
    }

    public void update(Observable o, Object arg) {
        // Called by the observed zoom state on each notification; it only schedules a redraw, and
        // onDraw rereads all state at that time.
        this.invalidate();
    }
}
