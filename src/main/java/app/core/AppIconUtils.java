/*
 * Loads an installed app's icon through PackageManager, turns it into a Bitmap, scales it to the
 * requested size if needed and encodes it as PNG bytes inside an IconImage. listToNullJson
 * separately builds a JSON object whose keys are the given strings.
 */
package app.core;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIconUtils {
	public static final Bitmap.CompressFormat iconFormat = Bitmap.CompressFormat.PNG;
	
	/**
	 * A BitmapDrawable hands back its own bitmap at its native size. Any other drawable is drawn
	 * onto a new ARGB_8888 canvas at its intrinsic size, and a non-positive intrinsic width or
	 * height falls back to the requested value.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable)drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth();
			if (w <= 0) w = width;
			int h = drawable.getIntrinsicHeight();
			if (h <= 0) h = height;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
	}
	
	public static final IconImage loadAppIcon(PackageManager pm, String packageName, int width, int height) {
		try {
			Drawable drawable = pm.getApplicationIcon(packageName);
			Bitmap bitmap = drawableToBitmap(drawable, width, height);
			// Scaling happens only when both requested sizes are positive, so passing 0 for either
			// keeps the drawable's own size.
			if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality argument of 40 for this format.
			bitmap.compress(iconFormat, 40, bos);
			return new IconImage(bitmap.getWidth(), bitmap.getHeight(), bos.toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields null rather than an exception, so callers must check for
			// null.
			return null;
		}
	}
	
	public static final JSONObject listToNullJson(List<String> list) throws JSONException {
		final JSONObject json = new JSONObject();
		for (String s : list) {
			// Each string becomes a key mapped to JSON null, and duplicate strings collapse into
			// one key.
			json.put(s, JSONObject.NULL);
		}
		return json;
	}
	
	public static final class IconImage {
		public final int width;
		public final int height;
		public final byte[] data;
		
		public IconImage(int width, int height, byte[] data) {
			this.width = width;
			this.height = height;
			this.data = data;
		}
	}
}
