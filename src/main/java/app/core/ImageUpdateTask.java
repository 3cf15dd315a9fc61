/*
 * Runnable that hands a bitmap to a SessionContentViewGL's image view, applies the target's image
 * layout parameters and invalidates the view.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ImageUpdateTask implements Runnable
{
    final Bitmap bitmap;
    final SessionContentViewGL target;
    
    ImageUpdateTask(SessionContentViewGL target, Bitmap bitmap)
    {
        this.target = target;
        this.bitmap = bitmap;
    }
    
    public void run()
    {
        ImageView view = target.imageView;
        // The update is skipped when the target has no image view at the time it runs.
        if (view != null)
        {
            view.setImageBitmap(bitmap);
            view.setLayoutParams(target.imageLayoutParams);
            view.invalidate();
        }
    }
}
