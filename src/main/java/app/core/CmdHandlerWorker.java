/*
 * Runs a background loop that takes packets from the owner's queue and hands each one to a handler
 * on the owner, chosen by its command type. The loop shares the owner's running flag: it sets the
 * flag on start, stops when the flag is cleared or the thread is interrupted, and clears it on
 * exit. When no packet arrives within a poll window, the owner's idle timer is advanced by that
 * window.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.concurrent.TimeUnit;

class CmdHandlerWorker extends Thread {
	final CmdHandlerThread owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner the owning instance (outer instance)
	 */
	CmdHandlerWorker(CmdHandlerThread owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Logging.info("CmdHandlerThread", "CmdHandlerThread thread started");
		Thread.currentThread().setName("CmdHandlerThread thread");
		// Setting the flag here, before the loop test, keeps the loop from ending at once on its
		// first check.
		owner.running = true;

		while (!isInterrupted() && owner.running) {
			// It is set before the try block so that the CommandException log can name the type of
			// the failed command.
			Command2.CommandId type = Command2.CommandId.UnkwownCommandType;
			try {
				// try to get a command
				IncomingPacket command = owner.queue.poll(1500L, TimeUnit.MILLISECONDS);
				if (command != null) {
					type = command.getType();
					// Command types without a case are dropped silently. Each case checks its
					// handler for null, because a handler left unset on the owner simply skips
					// that packet.
					switch (type) {
						case CMD_MEETING_AUTHENTICATION:	if (owner.ioHandler != null) owner.ioHandler.processDirectedCommands(command); break;
						case CMD_MEETING_CONTROL:			if (owner.sessionHandler != null) owner.sessionHandler.handleDirected(command); break;
						
						case CMD_DATA4:						if (owner.dataHandler != null) owner.dataHandler.handlePacket(command); break;
						case CMD_DATA3_ACKPACKET:			if (owner.dataHandler != null) owner.dataHandler.handleAck(command); break;
						case CMD_DATA3_RESENDPACKETS:		if (owner.dataHandler != null) owner.dataHandler.requestRetransmit(command); break;
						
						case CMD_DATA_DIRECTED:				if (owner.authHandler != null) owner.authHandler.handleIncoming(command); break;
						
						case CMD_DATA_STREAM:				if (owner.streamHandler != null) owner.streamHandler.onDirectedCommand(command); break;
					}
				} else {
					// tick idle timer
					if (owner.idleTimer != null) owner.idleTimer.tick(1500L);
				}
			} catch (InterruptedException e) {
				// get out of the loop
				Logging.info("CmdHandlerThread", "CmdHandlerThread thread interrupt: " + e.getMessage());
				// Catching InterruptedException clears the thread's interrupt flag. Setting the
				// flag again makes isInterrupted() true, so the while condition ends the loop.
				interrupt();
			} catch (Command2.CommandException e) {
				// log the exception and continue the loop
				Logging.error("CmdHandlerThread", "processCCommand " + type + " " + e.getMessage());
			}
		}

		// Clearing the flag on every exit path lets the owner see that the worker has stopped,
		// whatever the reason.
		owner.running = false;
		Logging.info("CmdHandlerThread", "CmdHandlerThread thread ending");
	}
}
