package app.core;

import android.content.res.Resources;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * How touches drive the remote pointer; parses a stored or displayed setting, localized labels and
 * enum names both map.
 */
public enum InputMethod {
	Mouse,
	Touch;

	public static final InputMethod parseInputMethod(String toConvert) {
		Resources resources = TVApplication.getInstance().getResources();
		if (toConvert.equals(resources.getString(AppResources.Strings.options_InputMethodMouse)) || toConvert.equals(Mouse.name())) {
			return Mouse;
		}

		if (toConvert.equals(resources.getString(AppResources.Strings.options_InputMethodTouch)) || toConvert.equals(Touch.name())) {
			return Touch;
		}

		Logging.warning("EInputMethod", "Unknown string!! " + toConvert);
		return Mouse;
	}
}
