package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnevan.meetinglib.activity.MeetingMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.MeetingServer;

/** Network changes while the app runs (the connectivity receiver registered at the app's start). */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
	private final StartProgram program = new StartProgram();
	private MeetingServer server;

	@Rule
	public final KeepAliveLink link = new KeepAliveLink();

	private static NetworkInfo network(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// the name the system gives the network type
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private void broadcast(NetworkInfo lost, NetworkInfo other) throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost);
		if (other != null) {
			change.putExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO, other);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(change);
		program.waitFor(100);
	}

	@Test
	public void lostNetworkIsShownWithTheNetworkTakingOver() throws Exception {
		program.launch();
		broadcast(network(ConnectivityManager.TYPE_WIFI, "WIFI", false), network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		assertEquals("WIFI connection lost. Trying to reconnect on MOBILE", ShadowToast.getTextOfLatestToast());
		broadcast(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false), null);
		assertEquals("MOBILE connection lost.", ShadowToast.getTextOfLatestToast());
		// a network that comes up is no news
		ShadowToast.reset();
		broadcast(network(ConnectivityManager.TYPE_WIFI, "WIFI", true), null);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inTheBackgroundTheReceiverIsGone() throws Exception {
		StartProgram.pointClientAtThisMachine();
		ActivityController<MeetingMainActivity> app = Robolectric.buildActivity(MeetingMainActivity.class).setup();
		app.pause().stop();
		broadcast(network(ConnectivityManager.TYPE_WIFI, "WIFI", false), null);
		assertNull(ShadowToast.getTextOfLatestToast());
		app.restart().resume();
		broadcast(network(ConnectivityManager.TYPE_WIFI, "WIFI", false), null);
		assertEquals("WIFI connection lost.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkTheKeepAliveWaitsAndLogsInWhenItIsBack() throws Exception {
		server = link.serve();
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		program.launch();
		program.waitFor(1500);
		assertEquals(KeepAliveManager.KeepAliveState.ChangeToOnline, KeepAliveLink.keepAlive().state);
		assertNull(server.awaitLog("F=Login", 0));

		shadowOf(manager).setActiveNetworkInfo(wifi);
		assertTrue(KeepAliveLink.waitUntil(program, KeepAliveLink::online, 5000));
	}
}
