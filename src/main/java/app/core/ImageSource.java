/*
 * Session type that also exposes a current bitmap and a mouse controller.
 */
package app.core;

import android.graphics.Bitmap;

public interface ImageSource extends Session
{
    public Bitmap getBitmap();
    public MouseController getMouseController();
}
