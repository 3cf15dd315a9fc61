/*
 * Accepts a peer's encryption request through the handler's session encryption, then switches
 * outgoing data to match. On success it sends ConfirmEncryptionCommand, starts the outgoing data
 * handler and sends the version string. On failure it sends EncryptionRequestFailedCommand. It
 * returns early, sending nothing, when the encryption object is null.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

class EncryptionActivationTask implements Runnable
{
	final CommandHandler handler;
	final RequestEncryptionCommand request;
	final int mode;

	EncryptionActivationTask(CommandHandler handler, RequestEncryptionCommand request, int mode)
	{
		this.handler = handler;
		this.request = request;
		this.mode = mode;
	}

	@Override
	public void run()
	{
		Logging.info("CCommandHandler", "activate encryption thread started");
		boolean encryptionEnabled = false;

		SessionEncryption encryption = handler.encryptionHandler;
		// A null here ends the task before anything is accepted or sent.
		if (encryption == null)
		{
			Logging.error("CCommandHandler", "processRequestEncryption: encryption is null. Close already called.");
			return;
		}
		// accept encryption
		encryptionEnabled = encryption.acceptEncryption(request, mode);

		// Without an outgoing handler the accept result is only logged, and no reply is sent.
		if (handler.outgoingHandler != null)
		{
			handler.setupEncryptionSecondary();

			// switch to encrypted output
			handler.outgoingHandler.setDataEncryption(encryptionEnabled);

			if (encryptionEnabled)
			{
				handler.sendToConnection(new ConfirmEncryptionCommand());

				// Only checks the session info type when assertions are enabled; it changes no
				// state.
				assert (handler.getSessionInfo() instanceof IncomingRemoteSupportProperties) ||
					(handler.getSessionInfo() instanceof PropertiesIncomingRemoteSupport);

				// The data handler starts, and the version string goes out, only after the
				// confirmation has been passed to sendToConnection.
				handler.outgoingHandler.startDataHandler();
				handler.outgoingHandler.sendVersionString();
			}
			else
			{
				Logging.warning("CCommandHandler", "activate encryption for incoming RC failed");
				handler.sendToConnection(new EncryptionRequestFailedCommand());
			}
			Logging.info("CCommandHandler", "activate encryption thread ended");
		}
		else
		{
			Logging.error("CCommandHandler", "processRequestEncryption: handler is null");
		}
	}
}
