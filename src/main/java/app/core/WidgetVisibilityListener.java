package app.core;

/**
 * Receives widget visibility changes and takes no action on them.
 */
class WidgetVisibilityListener implements SessionListeners.OnWidgetVisibilityChangedListener
{
	final SessionActivity activity;

	WidgetVisibilityListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onWidgetVisibilityChanged(FeatureType type, boolean isVisible)
	{
	}
}
