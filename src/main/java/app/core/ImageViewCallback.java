package app.core;

import android.graphics.Bitmap;

public interface ImageViewCallback
{

    ScaleModel getViewport();
    
    /*
     * Set the state of the zoom / pan /scale.
     */
    void setZoomState(ZoomState state);
    
    ScaleAdapter getViewSize();
    
    BaseDialogStub getImageSize();
    
    /*
     * Callback for redraws.
     */
    void postInvalidate(int l, int t, int r, int b);
    
    /*
     * Callback for setting the bitmap.
     */
    void setImage(Bitmap bitmap);
    
    void resetView();
}
