/*
 * On any bus event, rereads the text and, when isTextChanged reports a change from lastText,
 * stores it and passes it to the listener if one is set.
 */
package app.core;

class TextChangeListener implements EventListener {
	final ClipboardState outer;

	TextChangeListener(ClipboardState outer) {
		this.outer = outer;
	}

	@Override
	public void onEvent(EventBus.EventType eventType, EventData data) {
		String currentText = outer.readText();
		if (outer.isTextChanged(outer.lastText, currentText)) {
			outer.lastText = currentText;
			if (outer.listener != null) {
				outer.listener.onChanged(currentText);
			}
		}
	}
}
