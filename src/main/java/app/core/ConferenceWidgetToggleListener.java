/*
 * Click handler that toggles the conference widget through the shared SessionListeners instance:
 * it deselects it if it is selected, and otherwise selects it.
 */
package app.core;

import android.view.View;

class ConferenceWidgetToggleListener implements android.view.View.OnClickListener
{
	final SessionActivity activity;

	ConferenceWidgetToggleListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onClick(View v)
	{
		SessionListeners listeners = SessionListeners.getInstance();
		if (listeners.getSelectedWidgetType() == FeatureType.WIDGET_CONFERENCE)
			listeners.deselectWidget();
		else
			listeners.selectWidget(FeatureType.WIDGET_CONFERENCE);
	}
}
