/*
 * Sends the chat message when the keyboard's Done action or an Enter key event comes from the chat
 * input field.
 */
package app.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ChatEditorActionListener implements TextView.OnEditorActionListener {
    final WidgetChat host;
    ChatEditorActionListener(WidgetChat host) {
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            host.onSendClicked();
        }
        // Returns true for every action, so the event counts as handled even when nothing was
        // sent.
        return true;
    }
}
