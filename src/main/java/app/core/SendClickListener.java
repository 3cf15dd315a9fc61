/*
 * Hands every click, whatever the view, to the chat widget's onSendClicked.
 */
package app.core;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final WidgetChat chat;

    SendClickListener(WidgetChat chat) {
        this.chat = chat;
    }
    @Override
    public void onClick(View view) {
        this.chat.onSendClicked();
    }
}
