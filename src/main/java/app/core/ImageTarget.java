/*
 * Display contract for a bitmap, with visibility control and a style chosen by a
 * Connection2.ResultCode.
 */
package app.core;

import android.graphics.Bitmap;

public interface ImageTarget {
	void clear2();

	void setImage(final Bitmap image, boolean forceUpdate);

	boolean isVisible();
	
	void setVisible(boolean visibility);

	void setStyle(final Connection2.ResultCode state);
}
