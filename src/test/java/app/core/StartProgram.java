package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.MeetingServer;

/**
 * The program's start under Robolectric, its host here: launches the launcher activity of the
 * manifest and plays the user actions given in -Dstart, in order, separated by ';':
 * "type VIEW TEXT" (appended key by key), "key VIEW KEYCODE", "click VIEW", "back", "wait MS", "png FILE".
 * VIEW is a view's id name or the text it shows, in double quotes if it holds spaces. After each
 * step it prints the current activity and the visible texts, and a toast shown meanwhile. Started
 * activities are followed; time passes for real and on the looper.
 * The client's test-master setting points it at this machine (-Dmaster; pom.xml sets it to
 * ${master.net}.N); with -Dserver="OPTIONS" the stand-in servers (stubs/server) run there with those options.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private int toasts;

	@Test
	public void start() throws Exception {
		String options = System.getProperty("server", "");
		// the run ends as a join test does (MeetingJoin.stop): the session left, the stand-in stopped
		MeetingJoin run = new MeetingJoin();
		run.server = options.trim().isEmpty() ? null : startServer(options.trim().split("\\s+"));
		run.program.launch();
		String script = System.getProperty("start", "");
		for (String step : script.split(";")) {
			step = step.trim();
			if (!step.isEmpty()) {
				run.program.play(step);
				run.program.report(step);
			}
		}
		run.stop();
	}

	/** The address of this machine that the client's test-master setting names. */
	public static String master() {
		return System.getProperty("master", "127.0.0.1");
	}

	/** Starts the stand-in servers on the test master's address with these options. */
	public static MeetingServer startServer(String... options) throws Exception {
		List<String> args = new ArrayList<>(Arrays.asList("--bind", master(), "--advertise", master()));
		args.addAll(Arrays.asList(options));
		return MeetingServer.start(args.toArray(new String[0]));
	}

	/**
	 * Writes the client's test-master setting (customsettings.cfg in the external-storage folder that
	 * CustomSettings reads). CustomSettings names that folder only inside its own code, so the name
	 * is taken from its compiled string concatenation rather than written down a second time here.
	 */
	public static void pointClientAtThisMachine() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String code;
		try (InputStream in = CustomSettings.class.getResourceAsStream("CustomSettings.class")) {
			code = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Matcher folder = Pattern.compile("\u0001\u0001(\\w+)\u0001").matcher(code);
		if (!folder.find()) {
			throw new IllegalStateException("no settings folder in CustomSettings");
		}
		File dir = new File(Environment.getExternalStorageDirectory(), folder.group(1));
		dir.mkdirs();
		Files.write(new File(dir, "customsettings.cfg").toPath(),
				("usetestmaster=true\ntestmasterurl=" + master() + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Launches the manifest's launcher activity and lets the start settle. */
	public Activity launch() throws Exception {
		pointClientAtThisMachine();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent);
		waitFor(500);
		report("start");
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public void play(String step) throws Exception {
		// the verb, VIEW (in quotes if it holds spaces: click "Get PIN") and the rest
		Matcher m = Pattern.compile("(\\S+)\\s*(?:\"([^\"]*)\"|(\\S*))\\s*(.*)").matcher(step);
		m.matches();
		String[] words = {m.group(1), m.group(2) != null ? m.group(2) : m.group(3), m.group(4)};
		switch (words[0]) {
			case "type":
				TextView field = (TextView) find(words[1]);
				field.requestFocus();
				// key by key, as a person types, so that the field's input filters apply
				for (char c : words[2].toCharArray()) {
					field.getEditableText().append(c);
				}
				break;
			case "key":
				View target = find(words[1]);
				int code = Integer.parseInt(words[2]);
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "click":
				tap(find(words[1]));
				break;
			case "back":
				// the window in front takes it: a pop-up closes, a dialog is cancelled
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				android.app.Dialog dialog = ShadowDialog.getLatestDialog();
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				} else if (dialog != null && dialog.isShowing()) {
					dialog.onBackPressed();
				} else {
					current().onBackPressed();
				}
				break;
			case "wait":
				waitFor(Long.parseLong(words[1]));
				break;
			case "png":
				png(words[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
		waitFor(100);
	}

	/** Lets time pass: real threads run, and the main looper runs what falls due. */
	public void waitFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Starts the activities the program asked for and drops the finished ones. */
	private void follow() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				start(next);
			}
		}
		while (!stack.isEmpty() && current().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().resume();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger's tap: down and up in the middle of the view (an entry of a list: on the list, which takes its entries' taps). */
	public static void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		View target = view;
		while (!view.isClickable() && !(target instanceof AdapterView) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target = target instanceof AdapterView ? target : view;
		int[] at = new int[2], from = new int[2];
		view.getLocationInWindow(at);
		target.getLocationInWindow(from);
		float x = at[0] - from[0] + view.getWidth() / 2f;
		float y = at[1] - from[1] + view.getHeight() / 2f;
		target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A view of the current window (a pop-up or dialog in front, else the activity) by id name or text. */
	public View find(String name) {
		int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
		for (View root : roots()) {
			View view = id != 0 ? root.findViewById(id) : null;
			if (view == null) {
				view = byText(root, name);
			}
			if (view != null) {
				return view;
			}
		}
		throw new IllegalArgumentException("no view " + name + " in " + current().getClass().getSimpleName());
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			roots.add(popup.getContentView().getRootView());
		}
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(current().getWindow().getDecorView());
		return roots;
	}

	private static View byText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = byText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts a person sees now, front window first. */
	public List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (View root : roots()) {
			collect(root, texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Prints the current activity and the visible texts, and the toast shown since the last report. */
	private void report(String step) {
		String toast = ShadowToast.shownToastCount() > toasts ? " toast: " + ShadowToast.getTextOfLatestToast() : "";
		toasts = ShadowToast.shownToastCount();
		System.out.println("[" + step + "] " + (current() == null ? "the program has closed" : current().getClass().getName() + " " + texts()) + toast);
	}

	/** Saves the screen: the activity, and over it the windows in front (a dialog, a pop-up) where they are. */
	public void png(String file) throws Exception {
		List<View> roots = roots();
		View root = roots.get(roots.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View window = roots.get(i);
			WindowManager.LayoutParams place = (WindowManager.LayoutParams) window.getLayoutParams();
			Rect at = new Rect();
			Gravity.apply(place.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), place.x, place.y, at);
			canvas.save();
			canvas.translate(at.left, at.top);
			window.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
