/*
 * Main-thread Handler that shows or hides a border overlay: message 0 adds a new BorderView to the
 * window manager as a system overlay, message 1 removes it, and other codes do nothing. The
 * current view is kept in overlayView, and enabling first disables, so at most one overlay added
 * by this handler is attached.
 */
package app.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public class OverlayHandler extends Handler
{
    private BorderView overlayView;
    
    public OverlayHandler()
    {
        // Binding to the main looper makes every window manager call here run on the UI thread.
        super(Looper.getMainLooper());
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        Context ctx = TVApplication.getInstance().getApplicationContext();
        
        switch (msg.what)
        {
        case 0:
            enableOverlay(ctx);
            break;
            
        case 1:
            disableOverlay(ctx);
            break;
        }
    }

    private void enableOverlay(Context ctx)
    {
        // Removing any earlier view first keeps a repeated enable from stacking overlays.
        disableOverlay(ctx);
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm==null) {
            Logging.error("OverlayUiHandler", "cannot enable overlay: wm is null");
            return;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                263200, 
                PixelFormat.TRANSLUCENT);

        BorderView v = new BorderView(ctx);
        v.setPadding(0, 0, 0, 0);
        wm.addView(v, layoutParams);
        
        overlayView = v;
        Logging.info("OverlayUiHandler", "enabled overlay");
    }

    private void disableOverlay(Context ctx)
    {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm==null) {
            Logging.error("OverlayUiHandler", "cannot disable overlay: wm is null");
            return;
        }

        // The field is cleared before the view is removed, so a repeated disable finds null and
        // does nothing.
        BorderView view = overlayView;
        overlayView = null;

        if (view!=null) {
            wm.removeView(view);
            Logging.info("OverlayUiHandler", "disabled overlay");
        }
    }
}
