/*
 * Denies the incoming connection when the consent dialog's negative button is pressed, dismissing
 * the dialog first.
 */
package app.core;

class RejectClickListener implements DialogListener {

	final UserConsentAuthenticator owner;
	
	RejectClickListener(UserConsentAuthenticator owner) {
		this.owner = owner;
	}
	
	@Override
	public void onResult(DialogBuilder result) {
		result.dismiss();
        owner.rejectConnection();
	}

}
