package app.core;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** Rows of a list screen (options, version information) as a person reaches them: scroll, tap. */
final class ListRows {
	private ListRows() {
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
		View row = row(program, text);
		ListView list = (ListView) row.getParent();
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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
