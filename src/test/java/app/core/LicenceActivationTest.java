package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MeetingServer;

/** Licence activation from the options screen's licence row; the stand-in licence server refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivationTest {
	private final StartProgram program = new StartProgram();
	private MeetingServer server;

	@Rule
	public final KeepAliveLink link = new KeepAliveLink();

	private String enterKey(String key) throws Exception {
		program.launch();
		program.play("click meeting_main_settings");
		ListRows.tap(program, "Licence key");
		program.play("type LineInputText " + key);
		program.play("click OK");
		KeepAliveLink.waitUntil(program, () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void activationIsRefusedAndTheRefusalShows() throws Exception {
		server = link.serve();
		assertEquals(string(AppResources.Strings.IDS_LICENSE_ACTIVATE_INVALID), enterKey("AB123456CD"));
		assertNotNull(server.awaitLog("licence activation for 'AB123456CD': refused", 0));
		assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LICENSE_KEY", null));
	}

	@Test
	public void unreachableLicenceServerIsAConnectionError() throws Exception {
		assertEquals(string(AppResources.Strings.IDS_LICENSE_ACTIVATE_CONNECTION_ERROR), enterKey("AB123456CD"));
	}

	@Test
	public void licenceActiveElsewhereIsMovedAfterTheQuestion() throws Exception {
		server = link.serve();
		program.launch();
		program.play("click meeting_main_settings");
		View row = ListRows.row(program, "Licence key");
		Adapter rows = ((ListView) row.getParent()).getAdapter();
		MoveLicensePreference licence = null;
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof MoveLicensePreference) {
				licence = (MoveLicensePreference) rows.getItem(i);
			}
		}
		// the licence server's answer to an activation of a licence in use on another device
		licence.licenseCallback.onResult("AB123456CD", "MOVE_3");
		program.waitFor(200);
		assertTrue(program.texts().contains(RuntimeEnvironment.getApplication().getString(AppResources.Strings.IDS_LICENSE_ACTIVATE_MOVE, 3)));
		program.play("click " + string(AppResources.Strings.yes));
		KeepAliveLink.waitUntil(program, () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertNotNull(server.awaitLog("License=AB123456CD", 0));
		assertNotNull(server.awaitLog("QueryBeforeMove=false", 0));
		assertEquals(string(AppResources.Strings.IDS_LICENSE_ACTIVATE_INVALID), ShadowToast.getTextOfLatestToast());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
