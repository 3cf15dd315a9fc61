/*
 * Click handler that toggles the session list widget through the shared SessionListeners instance:
 * it deselects it if it is selected, and otherwise selects it.
 */
package app.core;

import android.view.View;

class SessionListWidgetToggleListener implements android.view.View.OnClickListener
{
	final SessionActivity activity;

	SessionListWidgetToggleListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onClick(View v)
	{
		SessionListeners listeners = SessionListeners.getInstance();
		if (listeners.getSelectedWidgetType() == FeatureType.WIDGET_SESSIONLIST)
			listeners.deselectWidget();
		else
			listeners.selectWidget(FeatureType.WIDGET_SESSIONLIST);
	}
}
