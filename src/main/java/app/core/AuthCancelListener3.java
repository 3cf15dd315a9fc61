/*
 * Reports a cancelled authentication dialog by setting the handler's client to the
 * AuthCancelledOrError result, so cancelling is reported with the same value as an error.
 */
package app.core;

import android.content.DialogInterface;

class AuthCancelListener3 implements DialogInterface.OnCancelListener {

    final AuthenticateHandler handler;

    AuthCancelListener3(AuthenticateHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        handler.client.setAuthenticated(NegotiationHelper.AuthResult.AuthCancelledOrError);
    }
}
