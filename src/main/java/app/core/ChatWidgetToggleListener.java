/*
 * Click handler that toggles the chat widget through the shared SessionListeners instance: it
 * deselects chat if chat is selected, and otherwise selects it.
 */
package app.core;

import android.view.View;

class ChatWidgetToggleListener implements android.view.View.OnClickListener
{
	final SessionActivity activity;

	ChatWidgetToggleListener(SessionActivity owner)
	{
		activity = owner;
	}

	@Override
	public void onClick(View v)
	{
		SessionListeners listeners = SessionListeners.getInstance();
		if (listeners.getSelectedWidgetType() == FeatureType.WIDGET_CHAT)
			listeners.deselectWidget();
		else
			listeners.selectWidget(FeatureType.WIDGET_CHAT);
	}
}
