package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Represents a preference that opens an activity when it's selected.
 */
public class PreferenceWithActivity extends BasePreferenceItem
{
	private final Class<? extends Activity> activityClass;

    /**
     * Resolves the activity class by name. Returns null after logging when the class is missing or
     * is not an Activity subclass, so callers must handle a null result.
     */
    public static final PreferenceWithActivity create(Context context, int preferenceText, String activityClassName)
    {
        try
        {
            Class<? extends Activity> activityClass = 
            		Class.forName(activityClassName).asSubclass(Activity.class);
            
            return new PreferenceWithActivity(context, preferenceText, activityClass);
        }
        catch (java.lang.ClassNotFoundException e)
        {
        	Logging.error("PreferenceWithActivity", "ClassNotFoundException " + e.getMessage());
        	return null;
        }
        catch (java.lang.ClassCastException e)
        {
        	Logging.error("PreferenceWithActivity", "ClassCastException " + e.getMessage());
        	return null;
        }
	}

	/**
	 * Creates a new instance of PreferenceWithActivity.
	 * 
	 * @param context The context used to start the activity.
	 * @param preferenceText The text id of this preference.
	 * @param activityClass The activity class that will be started when this preference is selected.
	 */
	private PreferenceWithActivity(Context context, int preferenceText,
			Class<? extends Activity> activityClass)
	{
		super(context, AppResources.Layouts.listitem_options, preferenceText);
		this.activityClass = activityClass;
		// Kept so that onSelected can start the activity from the same context that built the
		// item.
		this.context = context;
	}

	/**
	 * Overrides preference item selected event handler. This event handler opens
	 * the activity that is specified as a constructor parameter.
	 */
	@Override
	public void onSelected()
	{
        try {
            Intent i = new Intent(context, activityClass);
            // If no activity matches the intent, startActivity throws ActivityNotFoundException.
            // It is logged and shown as a toast instead of being propagated.
            context.startActivity(i);
        } catch (ActivityNotFoundException e)
        {
            Logging.error("PreferenceWithActivity", "ActivityNotFoundException for " + activityClass);
            TVApplication.showToastResource(AppResources.Strings.ActivityNotFoundException);
        }
	}
	
	private final Context context;
}
