/*
 * Reports the handshake as cancelled or failed to the helper's command handler when the wait
 * dialog it is attached to is cancelled.
 */
package app.core;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnCancelListener {

	final NegotiationHelper outer;
	
	AuthCancelListener(NegotiationHelper outerHandler) {
		this.outer = outerHandler;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		outer.client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
	}

}
