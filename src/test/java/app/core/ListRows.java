package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * Rows of a list screen (options, version information) as a person reaches them: scroll, tap;
 * and what a tap there hands to another app (a view or mail intent, its zipped attachment).
 */
final class ListRows {
	private ListRows() {
	}

	/** Starts the program from its launcher and opens the options screen with the settings button. */
	static void openOptions(StartProgram program) throws Exception {
		program.launch();
		program.play("click meeting_main_settings");
	}

	/** A tap whose started activity is read, not followed (a view or mail intent has no component). */
	static Intent tapAndTakeStartedIntent(StartProgram program, String view) {
		StartProgram.tap(program.find(view));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The files in the zip a mail intent attaches (EXTRA_STREAM), by name, as UTF-8 text. */
	static Map<String, String> attachedFiles(Intent mail) throws Exception {
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		Map<String, String> files = new LinkedHashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(attachment.getPath()))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				zip.transferTo(bytes);
				files.put(entry.getName(), bytes.toString("UTF-8"));
			}
		}
		return files;
	}

	/** The row of the list that holds the visible text, after scrolling the list so that it shows. */
	static View row(StartProgram program, String text) throws Exception {
		for (int attempt = 0; ; attempt++) {
			try {
				View view = program.find(text);
				while (!(view.getParent() instanceof ListView)) {
					view = (View) view.getParent();
				}
				return view;
			} catch (IllegalArgumentException notShown) {
				ListView list = firstList(program.current().getWindow().getDecorView());
				if (attempt > 0 || list == null) {
					throw notShown;
				}
				list.setSelection(list.getAdapter().getCount() - 1);
				program.waitFor(100);
			}
		}
	}

	/** A finger's tap on the row that holds the text. */
	static void tap(StartProgram program, String text) throws Exception {
		StartProgram.tap(row(program, text));
		program.waitFor(200);
	}

	private static ListView firstList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = firstList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
