/*
 * Implements the SessionListeners widget visibility callback with an empty body, so every change
 * is ignored.
 */
package app.core;

class WidgetVisibilityListener implements SessionListeners.WidgetVisibilityListener
{
	final SessionActivity activity;

	WidgetVisibilityListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onVisibilityChanged(FeatureType type, boolean isVisible)
	{
	}
}
