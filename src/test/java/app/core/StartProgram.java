package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start under Robolectric, its host here: launches the launcher activity of the
 * manifest and plays the user actions given in -Dstart, in order, separated by ';':
 * "type VIEW TEXT" (appended key by key), "key VIEW KEYCODE", "click VIEW", "back", "wait MS", "png FILE".
 * VIEW is a view's id name or the text it shows. After each step it prints the current activity
 * and the visible texts. Started activities are followed; time passes for real and on the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	@Test
	public void start() throws Exception {
		launch();
		String script = System.getProperty("start", "");
		for (String step : script.split(";")) {
			step = step.trim();
			if (!step.isEmpty()) {
				play(step);
				report(step);
			}
		}
	}

	/** Launches the manifest's launcher activity and lets the start settle. */
	public Activity launch() throws Exception {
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
		String[] words = step.split("\\s+", 3);
		switch (words[0]) {
			case "type":
				TextView field = (TextView) find(words[1]);
				field.requestFocus();
				// key by key, as a person types, so that the field's input filters apply
				for (char c : (words.length > 2 ? words[2] : "").toCharArray()) {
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
				current().onBackPressed();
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

	/** A finger's tap: down and up in the middle of the view. */
	public static void tap(View view) {
		long now = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A view of the current window (a dialog in front, else the activity) by id name or text. */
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

	private void report(String step) {
		System.out.println("[" + step + "] " + current().getClass().getName() + " " + texts());
	}

	public void png(String file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
