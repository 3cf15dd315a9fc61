/*
 * Check box option backed by a boolean in the default shared preferences. The initial state is
 * read from key, or defaultValue if it is absent, and each toggle writes the new state back. It
 * then fires a settings-changed event carrying the key.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BooleanPreference extends CheckBoxOption
{

	private final String key;

	public BooleanPreference(Context context, int headerStringRes, boolean defaultValue, String key)
	{
		super(context, headerStringRes, PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue));
		this.key = key;
	}

	@Override
	protected void onToggled(boolean enabled)
	{
		final Context context = getContext();
		final SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();

		settings.putBoolean(key, enabled);
		// commit() writes synchronously on the calling thread, so the value is persisted before
		// the event below is fired.
		settings.commit();

		final EventData data = new EventData();
		data.setString(EventKeys.EP_SETTINGS_KEY, key);
		EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_SETTINGS_CHANGED, data);
	}
}
