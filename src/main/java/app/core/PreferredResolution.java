/*
 * Resolution preference parsed from a localized display string or a constant name. Empty or
 * unrecognized input yields DontChange, and only unrecognized input logs a warning.
 */
package app.core;

import android.content.res.Resources;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

public enum PreferredResolution {
	DontChange,
	BestFit,
	Custom;

	public static final PreferredResolution fromString(String toConvert) {
		
		Resources resources = TVApplication.getInstance().getResources();
		if (toConvert.equals(resources.getString(AppResources.Strings.options_PreferredResolutionDontChange)) || toConvert.equals(DontChange.name())) {
			return DontChange;
		}
		
		if (toConvert.equals(resources.getString(AppResources.Strings.options_PreferredResolutionBestFit)) || toConvert.equals(BestFit.name())) {
			return BestFit;
		}
		
		// Custom is matched only by its constant name, with no localized string.
		if (toConvert.equals(Custom.name())) {
			return Custom;
		}
		
		if (toConvert.equals("")) {
			return DontChange;
		}
		
		Logging.warning("EPreferredResolution", "Unknown string!! " + toConvert);
		return DontChange;
	}
}
