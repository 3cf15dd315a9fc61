/*
 * BroadcastReceiver that ignores the context and forwards each received intent to its owner's
 * onReceived.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.onReceived(intent);
    }

    final ReceiverBase owner;

    IntentReceiver(ReceiverBase _owner) {
        this.owner = _owner;
    }
}
