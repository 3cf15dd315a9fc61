/*
 * Turns gestures into remote mouse clicks in a meeting. It observes a GestureState for the pointer
 * and a BaseDialogStub for the remote image size. On each notification it checks the presenter's
 * marker stream right, maps the gesture centre to remote pixels, stores the result, and clicks
 * when the left side has just turned DOWN. Both setters must be called before the first
 * notification, because update dereferences both sources.
 */
package app.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Vibrator;

import com.ixnevan.corelib.logging.Logging;

import java.util.Observable;
import java.util.Observer;

public class MeetingMouseController implements Observer
{
	private final Point position;
	private GestureState pointerSource;
	private BaseDialogStub scaleProvider;
	private final Vibrator vibrator;
	/**
	 * Starts as UP, so the first DOWN that is seen counts as a turn.
	 */
	private GestureState.Direction lastDirection = GestureState.Direction.UP;

	public MeetingMouseController(Context context)
	{
		position = new Point(0, 0);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Moves this observer from the previous source to the new one; a null state throws.
	 */
	public void setPointerSource(GestureState state)
	{
		if (pointerSource != null)
			pointerSource.deleteObserver(this);

		pointerSource = state;
		pointerSource.addObserver(this);
	}

	public void setScaleProvider(final BaseDialogStub stub)
	{
		if (scaleProvider != null)
			scaleProvider.deleteObserver(this);

		scaleProvider = stub;
		scaleProvider.addObserver(this);
	}

	public synchronized void sendClick()
	{
		// (0, 0) counts as no position, so a point exactly at the top-left corner never clicks.
		if (position.equals(0, 0))
			return;

		Session session = SessionManager.getCurrentSession();
		if (session instanceof ImageSource)
		{
			MouseController mouse = ((ImageSource) session).getMouseController();
			if (mouse != null)
				mouse.sendMouseClickAt(1, position.x, position.y);
		}
		else
		{
			Logging.error("TVMeetingMouseControl", "sendMouseClick: client is null");
		}
	}

	public final synchronized void setPosition(int x, int y)
	{
		position.x = x;
		position.y = y;
	}

	public final synchronized Point getPosition()
	{
		// Returns the live Point, not a copy, so later setPosition calls change what the caller
		// holds.
		return position;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Bit value 2 of the right grants mouse control; e.g. rights 3 pass, and rights 1 return
		// early.
		int markerRights = FileTransferManager.getInstance().getStreamRight(SessionTypes.StreamType.StreamType_PRESENTATION_MARKER);

		// Does the presenter allow mouse control?
		boolean mouseAllowed = ((markerRights & 2) == 2);

		if (!mouseAllowed)
			return;

		PointF gesturePoint = pointerSource.getCenter();
		GestureState.Direction gestureDirection = pointerSource.getDirection(GestureState.Side.LEFT);
		// True only on the update that enters DOWN, so a DOWN held over several updates clicks
		// once.
		boolean turnedDown = gestureDirection == GestureState.Direction.DOWN && lastDirection != gestureDirection;
		lastDirection = gestureDirection;

		// The gesture point is a fraction of the remote image; times the image size it gives
		// remote pixels (0.5 of 1920 gives 960), and the cast truncates.
		int tX = (int)((float)gesturePoint.x  * scaleProvider.getWidth());
		int tY = (int)((float)gesturePoint.y  * scaleProvider.getHeight());
		setPosition(tX, tY);
		// Only the left side turning DOWN clicks, with a 100 ms vibration as feedback.
		if (turnedDown)
		{
			sendClick();
			if (vibrator != null)
				vibrator.vibrate(100);
		}
	}
}
