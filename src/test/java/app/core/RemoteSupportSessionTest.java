package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnevan.teamviewerlib.TVApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The incoming remote-support session, its modules, notification and service. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSupportSessionTest {
	private RsPeer peer;

	@After
	public void tearDown() {
		if (peer != null)
			peer.close();
	}

	@Test
	public void requestDiscoverSetupSubscribeAndTeardown() throws Exception {
		peer = new RsPeer(0).runWith();
		RSCommand resp = peer.sentRs(RSCommandType.RSCmdRequestSessionResponse).get(0);
		assertEquals(2, resp.getInt(RSCommandType.ProtocolField.UseProtocolVersion).value);
		List<Integer> types = peer.sentRs(RSCommandType.RSCmdDiscoverModulesResponse).get(0)
				.getVector(RSCommandType.ModuleFeatureListField.ModuleTypes, Command3.intSerializer);
		// without licence flags only the modules that need none
		assertTrue(types.contains(ModuleType.Chat.getId()));
		assertFalse(types.contains(ModuleType.Filetransfer.getId()));
		String info = peer.sentRs(RSCommandType.RSCmdDeviceInfo).get(0).getString(RSCommandType.DeviceInfoField.DeviceInfoString).value;
		assertTrue(new JSONObject(info).length() > 0);
		assertEquals(1, peer.sentRs(RSCommandType.RSCmdSetupComplete).size());
		assertEquals(LifecycleAware.SessionState.run, peer.session.getState());

		peer.subscribe(ModuleType.Chat);
		RSCommand confirmed = peer.sentRs(RSCommandType.RSCmdSubscribeModulesConfirmedResponse).get(0);
		assertEquals(ModuleType.Chat.getId(), (int) confirmed.getVector(RSCommandType.ModuleStatusField.ModuleTypes, Command3.intSerializer).get(0));
		assertEquals(RunState.started, ModuleManager.getInstance().getModule(ModuleType.Chat).getRunState());
		peer.deliver(RsPeer.ints(new RSCommand(RSCommandType.RSCmdUnsubscribeModules), RSCommandType.ModuleTypesOnlyField.ModuleTypes, ModuleType.Chat.getId()));
		assertEquals(ModuleType.Chat.getId(), (int) peer.sentRs(RSCommandType.RSCmdUnsubscribeModulesResponse).get(0)
				.getVector(RSCommandType.ModuleTypesField.ModuleTypes, Command3.intSerializer).get(0));
		assertEquals(RunState.stopped, ModuleManager.getInstance().getModule(ModuleType.Chat).getRunState());

		// the partner tears down: response, then its session end ends the session
		RSCommand td = new RSCommand(RSCommandType.RSCmdSessionTeardown);
		peer.deliver(td);
		assertEquals(1, peer.sentRs(RSCommandType.RSCmdSessionTeardownResponse).size());
		assertEquals(LifecycleAware.SessionState.teardown, peer.session.getState());
		peer.deliver(new RSCommand(RSCommandType.RSCmdSessionEnd));
		assertEquals(LifecycleAware.SessionState.ended, peer.session.getState());
	}

	@Test
	public void sessionShowsNotificationAndRunsBackgroundService() throws Exception {
		peer = new RsPeer(0);
		TVApplication app = TVApplication.getInstance();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertNotNull(n);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		String partner = SessionManager.getInstance().getSessionProperties().getDisplayName();
		assertEquals("Connected with " + partner, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
		assertEquals(n, shadowOf(service.get()).getLastForegroundNotification());

		peer.close();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(BackgroundService.class.getName(), stopped.getComponent().getClassName());
		Notification end = shadowOf(nm).getNotification(1);
		assertFalse((end.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Remote support session with " + partner + " ended", end.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void licenceFlagsOfTheMasterLoginDecideTheModules() {
		peer = new RsPeer(ModuleType.Filetransfer.getFlags() | ModuleType.Processes.getFlags()).runWith();
		List<Integer> types = peer.sentRs(RSCommandType.RSCmdDiscoverModulesResponse).get(0)
				.getVector(RSCommandType.ModuleFeatureListField.ModuleTypes, Command3.intSerializer);
		assertTrue(types.contains(ModuleType.Filetransfer.getId()));
		assertTrue(types.contains(ModuleType.Processes.getId()));
		assertFalse(types.contains(ModuleType.WifiConfiguration.getId()));
		assertFalse(types.contains(ModuleType.SystemLogs.getId()));
	}

	@Test
	public void localTeardownWaitsForTheResponseThenEnds() {
		peer = new RsPeer(0).runWith(ModuleType.Chat);
		peer.session.sendMessage(SessionTimeoutReason.ByUser);
		RSCommand td = peer.sentRs(RSCommandType.RSCmdSessionTeardown).get(0);
		assertEquals(SessionTimeoutReason.ByUser.getValue(), td.getInt(RSCommandType.ReasonCodeField.Reason).value);
		assertEquals(LifecycleAware.SessionState.teardownpending, peer.session.getState());
		assertEquals(RunState.started, ModuleManager.getInstance().getModule(ModuleType.Chat).getRunState());
		peer.deliver(new RSCommand(RSCommandType.RSCmdSessionTeardownResponse));
		assertEquals(1, peer.sentRs(RSCommandType.RSCmdSessionEnd).size());
		assertEquals(LifecycleAware.SessionState.ended, peer.session.getState());
	}

	@Test
	public void partnerTeardownWithoutSessionEndEndsAfterItsTimer() throws Exception {
		peer = new RsPeer(0).runWith();
		peer.deliver(new RSCommand(RSCommandType.RSCmdSessionTeardown));
		assertEquals(LifecycleAware.SessionState.teardown, peer.session.getState());
		for (int i = 0; i < 80 && peer.session.getState() != LifecycleAware.SessionState.ended; i++)
			Thread.sleep(50);
		assertEquals(LifecycleAware.SessionState.ended, peer.session.getState());
	}
}
