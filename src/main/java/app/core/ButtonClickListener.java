/*
 * Forwards every click, whatever the view, to the owning WidgetConference's requestSessionNumber.
 */
package app.core;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final WidgetConference owner;

    ButtonClickListener(WidgetConference owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        this.owner.requestSessionNumber();
    }
}
