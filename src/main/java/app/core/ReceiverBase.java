package app.core;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Receiver for broadcasts.
 */
public abstract class ReceiverBase extends AbstractSessionBase {
	private IntentFilter filter;
	private BroadcastReceiver receiver = new IntentReceiver(this);
	
	public ReceiverBase(IntentFilter filter) {
		this.filter = filter;
	}

	/**
	 * Called with the result of registering the receiver (sticky intent or null).
	 * @param intent intent
	 */
	protected abstract void onHandleIntent(Intent intent);

	/**
	 * Called for received broadcast.
	 * @param intent intent
	 */
	protected abstract void onReceived(Intent intent);

	/**
	 * Called when receiver was actually stopped, after unregistering.
	 */
	protected abstract void onReceiverStopped();

	@Override
	protected final void onStart() {
		Intent intent = TVApplication.getInstance().registerReceiver(receiver, filter);
		
		onHandleIntent(intent);
	}
	
	@Override
	protected final void onStop2() {
		TVApplication.getInstance().unregisterReceiver(receiver);
		
		onReceiverStopped();
	}
	
	@Override
	protected final void onDestroy() {
		receiver = null;
		filter = null;
	}
}
