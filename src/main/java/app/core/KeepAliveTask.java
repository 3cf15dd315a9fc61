/*
 * Keeps logging the user in to the master while the owner's state is ChangeToOnline, and stops
 * once startKeepAliveConnection accepts a successful login or the state changes. With no
 * connection or a failed connect it retries after half a second; other errors back off
 * exponentially.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.concurrent.TimeUnit;

class KeepAliveTask implements Runnable {
	final KeepAliveManager owner;
	
	KeepAliveTask(KeepAliveManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName("KeepAlive");
		final String tag = "KeepAlive";
		Logging.info(tag, "start");
		int delayStep = 0;
		
		//exit when state changes from online
		while (owner.state == KeepAliveManager.KeepAliveState.ChangeToOnline) {
			MasterConnector mc = new MasterConnector();
			MasterConnector.LoginResult res = null;
			
			if (ConnectionState.getInstance().isConnected()) {
				EventBus.getInstance().fire(EventBus.EventType.EVENT_KEEP_ALIVE_RECONNECTING);
				res = mc.loginUser();
			}
			
			if (res != null && res.status == MasterResponse.ResponseCode.NoError) { // success
				Logging.info(tag, "response received");
				delayStep = 0;
				
				// handle login
				if (owner.startKeepAliveConnection(res)) {
					return;
				}
			} else if (res == null || res.status == MasterResponse.ResponseCode.ConnectFailed) { // not connected or connect failed: retry shortly
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// error connecting to master or with response
				if (delayStep < 10) { // max 10 -> 1024s
					delayStep++;
				}
				Logging.info(tag, "Connection to master failed, wait for " + (1 << delayStep));
				try {
					owner.lock.lock();
					// Waiting on the owner's condition rather than sleeping lets a signal on it
					// cut the backoff short.
					owner.condition.await(1 << delayStep, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					owner.lock.unlock();
				}
			}
		}
		
		Logging.info(tag, "done");
	}
}
