package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.TemporaryFolder;
import org.junit.runner.Description;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;

import stubs.server.MeetingServer;

/**
 * For the session-screen tests: the stand-in meeting m123456789 sharing a
 * 640x400 image (blue, a yellow rectangle 100..540 x 100..300, a red ellipse around the centre;
 * no white, so white on the screen is the remote cursor), joined from the start screen as a
 * person does (MeetingJoin), and what the session screen then shows. A test class holds it as its
 * rule: a scratch folder for the test, and after the test the session left and the stand-in stopped.
 */
class SessionScreen extends TemporaryFolder {
	final MeetingJoin join = new MeetingJoin();
	final StartProgram program = join.program;
	MeetingServer server;

	@Override
	public Statement apply(Statement test, Description description) {
		return super.apply(new Statement() {
			@Override
			public void evaluate() throws Throwable {
				List<Throwable> errors = new ArrayList<>();
				try {
					test.evaluate();
				} catch (Throwable t) {
					errors.add(t);
				}
				try {
					join.stop();
				} catch (Throwable t) {
					errors.add(t);
				}
				MultipleFailureException.assertEmpty(errors);
			}
		}, description);
	}

	/** Writes the presenter's image into the scratch folder, starts the stand-in with it and these options, joins. */
	SessionActivity open(String... options) throws Exception {
		File image = new File(getRoot(), "presenter.png");
		Bitmap bitmap = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(30, 90, 200));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(250, 200, 0));
		canvas.drawRect(100, 100, 540, 300, paint);
		paint.setColor(Color.rgb(200, 0, 0));
		canvas.drawOval(250, 150, 390, 250, paint);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> args = new ArrayList<>(Arrays.asList("--meeting", "m123456789", "--screen", image.getPath()));
		args.addAll(Arrays.asList(options));
		join.start(args.toArray(new String[0]));
		server = join.server;
		join.connect("123456789");
		join.untilLogged("received frame 1");
		join.until(() -> program.current() instanceof SessionActivity, 10000);
		program.waitFor(300);
		return (SessionActivity) program.current();
	}

	/** A presenter command of the stand-in (as typed on its input), then the program runs a little. */
	void presenter(String command) throws Exception {
		server.command(command);
		program.waitFor(300);
	}

	/** What the presenter's-screen area shows now. */
	Bitmap shot() {
		View view = program.find("clientImage");
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The colour in the middle of the presenter's-screen area. */
	int centre() {
		Bitmap bitmap = shot();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	static boolean red(int c) {
		return Color.red(c) > 150 && Color.green(c) < 80 && Color.blue(c) < 80;
	}

	static boolean yellow(int c) {
		return Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 80;
	}

	static boolean white(int c) {
		return Color.red(c) > 230 && Color.green(c) > 230 && Color.blue(c) > 230;
	}

	interface ColourTest {
		boolean matches(int colour);
	}

	/** How many pixels of this colour the area shows within the rectangle (fractions of its size). */
	int count(ColourTest test, float left, float top, float right, float bottom) {
		Bitmap bitmap = shot();
		int n = 0;
		for (int y = (int) (top * bitmap.getHeight()); y < (int) (bottom * bitmap.getHeight()); y++) {
			for (int x = (int) (left * bitmap.getWidth()); x < (int) (right * bitmap.getWidth()); x++) {
				if (test.matches(bitmap.getPixel(x, y))) {
					n++;
				}
			}
		}
		return n;
	}

	/** A finger held on the middle of the presenter's screen, then lifted. */
	void longPress() throws Exception {
		View view = program.find("clientImage");
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		program.waitFor(700);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, y, 0));
		program.waitFor(200);
	}

	/** A finger dragged from the middle of the presenter's screen by dx, dy pixels. */
	void drag(float dx, float dy) throws Exception {
		View view = program.find("clientImage");
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		program.waitFor(1000);
	}

	/** The stand-in's log line containing text, or null if it logged none (the program runs meanwhile). */
	String logged(String text, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			String line = server.awaitLog(text, 0);
			if (line != null) {
				return line;
			}
			program.waitFor(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
