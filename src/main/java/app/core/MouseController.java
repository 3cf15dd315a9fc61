package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Observable;
import java.util.Observer;

public class MouseController implements Observer 
{
	/**
	 * Read once when the class loads, so the application instance must exist before this class is
	 * first used.
	 */
	private static final float DENSITY = TVApplication.getInstance().getResources().getDisplayMetrics().density;
	
	public interface OnMouseUpdateListener 
	{
		void onUpdate();
	}

	/**
	 * Thread managing the mouse update. 
	 */
	class MouseUpdateThread extends Thread 
	{
		/**
		 * volatile so that a stop() on another thread is seen by the loop without locking.
		 */
		volatile boolean running = true;

		private MouseUpdateThread()
		{
		}

		@Override
		public void run() 
		{
			setName("MouseUpdateThread");
			Logging.info("MouseUpdateThread", "start mouse thread");
			// Polls every 200 ms; a move only sets a flag, so many moves within one interval
			// collapse into a single send at the latest position.
			while (running) 
			{
				try 
				{
					if (isUpdatePending()) 
					{
						setUpdatePending(false);
						sendMousePress(getButtonState());
					}
					sleep(200);
				} 
				catch (InterruptedException e) 
				{
					// An interrupt only logs; the loop ends only once running is false.
					Logging.info("MouseUpdateThread", " InterruptedException: " + e.getMessage());
					e.printStackTrace();
				}
			}
			Logging.info("MouseUpdateThread", "Thread stop");
		}
	}
	
	private final EventListener inputDisabledListener = new InputDisabledHandler(this);

	private MouseUpdateThread updateThread;
	private CursorSource cursorSource;
	private GestureState gestureState;
	Bitmap cursorBitmap;
	Bitmap scaledCursorBitmap;
	Bitmap remoteCursorBitmap;
	private int leftButton = 1;
	private int rightButton = 2;
	private int buttonState = 0;

	private volatile boolean updatePending = false;
	private boolean cursorLoaded = false;
	private boolean cursorVisible = true;
	private final Point cursorPoint = new Point(0, 0);
	private final Point hotspot = new Point(0, 0);
	private final Point offset = new Point(0, 0);
	private final Point position = new Point(0, 0);
	private OnMouseUpdateListener updateListener = null;
	private ServerScalingFactor scalingFactor = null;

	public MouseController(boolean hasExternalData) 
	{
		if (hasExternalData) 
		{
			// The polling thread exists only when hasExternalData is true; without it, moveMouse
			// records the position but nothing sends it.
			updateThread = new MouseUpdateThread();
			updateThread.start();
		} 
		else 
		{
			updateThread = null;
		}

		// A failed registration is only logged; the controller keeps working without the
		// input-disabled listener.
		if (EventBus.getInstance().addListener(inputDisabledListener, EventBus.EventType.EVENT_INPUT_DISABLED))
		{
			Logging.info("TVMouse", "register InputDisabled event successful");
		}
		else
		{
			Logging.error("TVMouse", "register InputDisabled event failed");
		}
	}

	public void setScalingFactor(ServerScalingFactor scalingFactor) 
	{
		this.scalingFactor = scalingFactor;
	}

	public final void stop() 
	{
		Logging.info("TVMouse", "stop called");
		if (updateThread != null) 
		{
			// Blocks until the polling thread leaves its loop, which can take up to one 200 ms
			// sleep.
			updateThread.running = false;
			try 
			{
				Logging.info("TVMouse", "join called");
				updateThread.join();
				// Cleared only after join returns; an interrupted join leaves the reference set.
				updateThread = null;
				Logging.info("TVMouse", "join returned");
			} 
			catch (InterruptedException e) 
			{
				Logging.info("TVMouse", "InterruptedException in stop: " + e.getMessage());
				e.printStackTrace();
			}
		}

		if (!EventBus.getInstance().removeListener(inputDisabledListener))
		{
			Logging.error("TVMouse", "unregister InputDisabled event failed");
		}

		cursorSource = null;
		updateListener = null;

		if (gestureState != null) 
		{
			// Unregisters from gesture updates before the reference is dropped, so update() is not
			// called after stop().
			gestureState.deleteObserver(this);
			gestureState = null;
		}

		remoteCursorBitmap = null;
		cursorBitmap = null;
		scaledCursorBitmap = null;
	}

	public synchronized void sendMouseClick(int button) 
	{
		Session session = SessionManager.getCurrentSession();
		
		if (session == null) 
		{
			Logging.error("TVMouse", "sendMouseClick: client is null");
			return;
		}

		// Any button other than 1, 2 or 16 is sent as 0.
		int buttonValue = 0;

		if (button == 1) 
		{
			buttonValue = leftButton;
		}
		else if (button == 2) 
		{
			buttonValue = rightButton;
		}
		else if (button == 16) 
		{
			buttonValue = 16;
		}

		RemoteSettings remoteSettings = session.getRemoteControl();
		

		if (remoteSettings == null) 
		{
			Logging.error("TVMouse", "sendMouseClick: settings are null");
			return;
		}

		// With remote control active a click is a press followed by a release (buttons 0) at the
		// same point; otherwise only a marker is shown there.
		if (remoteSettings.isRemoteControlActive()) 
		{
			DecodedCommand packet = new DecodedCommand(TVCommandType.TVCmdMouse, ClientSettings.partner);
			// Sent coordinates are the unscaled cursor point plus the offset.
			packet.setInt(TVCommandType.MouseField.X, cursorPoint.x + offset.x);
			packet.setInt(TVCommandType.MouseField.Y, cursorPoint.y + offset.y);
			packet.setInt(TVCommandType.MouseField.Buttons, buttonValue);

			session.sendCommand(packet, true);

			packet = new DecodedCommand(TVCommandType.TVCmdMouse, ClientSettings.partner);
			packet.setInt(TVCommandType.MouseField.X, cursorPoint.x + offset.x);
			packet.setInt(TVCommandType.MouseField.Y, cursorPoint.y + offset.y);
			packet.setInt(TVCommandType.MouseField.Buttons, 0);

			session.sendCommand(packet, true);
		} 
		else 
		{
			DecodedCommand packet = new DecodedCommand(TVCommandType.TVCmdShowMarker, ClientSettings.partner);
			packet.setInt(TVCommandType.MarkerField.MarkerX, cursorPoint.x + offset.x);
			packet.setInt(TVCommandType.MarkerField.MarkerY, cursorPoint.y + offset.y);
			session.sendCommand(packet, false);
		}
	}

	/**
	 * Synchronized so that setting the position and clicking happen as one step for other callers.
	 */
	public synchronized void sendMouseClickAt(int button, int x, int y) 
	{
		setPosition(x, y);
		sendMouseClick(button);
	}

	public synchronized void sendMousePress(int button) 
	{   
	    Session session = SessionManager.getCurrentSession();
		
		if (session == null) 
		{
			Logging.error("TVMouse", "sendMousePress: client is null");
			return;
		}

		// buttonState keeps the mapped button; the polling thread sends it again with each pending
		// move.
		if (button == 1) 
		{
			buttonState = leftButton;
		}
		else if (button == 2) 
		{
			buttonState = rightButton;
		}
		else if (button == 16) 
		{
			buttonState = 16;
		}
		else
		{
			buttonState = 0;
		}

		DecodedCommand packet = new DecodedCommand(TVCommandType.TVCmdMouse, ClientSettings.partner);
		packet.setInt(TVCommandType.MouseField.X, cursorPoint.x + offset.x);
		packet.setInt(TVCommandType.MouseField.Y, cursorPoint.y + offset.y);
		packet.setInt(TVCommandType.MouseField.Buttons, button);

		session.sendCommand(packet, true);
	}

	public void moveMouse(int x, int y) 
	{
		this.setPosition(x, y);
		this.setUpdatePending(true);
	}

	public void setOffset(int x, int y) 
	{
		this.offset.x = x;
		this.offset.y = y;
	}

	/**
	 * Returns the internal Point, not a copy, so callers see later changes.
	 */
	public final Point getPosition() 
	{
		return position;
	}

	public void setRemotePosition(int x, int y) 
	{
		// Reverses the send path: the offset is removed, then the point is scaled to local
		// coordinates. Example: remote (150, 80) with offset (100, 50) gives (50, 30) before
		// scaling.
		position.x = x - offset.x;
		position.y = y - offset.y;

		if (scalingFactor != null) 
		{
			scalingFactor.scalePoint(position);
		}

		if (updateListener != null) 
		{
			updateListener.onUpdate();
		}
	}

	private final int getButtonState() 
	{
		return buttonState;
	}

	private final boolean isUpdatePending() 
	{
		return updatePending;
	}

	private final void setUpdatePending(boolean value) 
	{
		updatePending = value;
	}

	/**
	 * Stores local coordinates converted back to remote scale; the offset is added only when
	 * sending.
	 */
	public final void setPosition(int x, int y) 
	{
		cursorPoint.x = x;
		cursorPoint.y = y;

		if (scalingFactor != null) 
		{
			scalingFactor.unscalePoint(cursorPoint);
		}
	}

	public final void setBitmap(int width, int height, int hotX, int hotY, int[] pBits) 
	{
		// Non-positive sizes are logged and ignored, and the previous bitmap and hotspot stay in
		// place.
		if (width > 0 && height > 0) 
		{
			cursorBitmap = Bitmap.createBitmap(pBits, width, height,
					Bitmap.Config.ARGB_8888);

			Session session = SessionManager.getCurrentSession();
			
			if (session != null) 
			{
				RemoteSettings rs = session.getRemoteControl();

				if (rs.isRemoteControlActive()) 
				{
					// The remote cursor bitmap changes only while remote control is active;
					// otherwise it keeps its previous value.
					remoteCursorBitmap = cursorBitmap;
				}
			}

			hotspot.x = hotX;
			hotspot.y = hotY;
		} 
		else 
		{
			Logging.error("TVMouse", "setBitmap: invalid dimension w: " + width + " h: " + height);
		}
	}

	public final Bitmap getRemoteCursorBitmap() 
	{
		return remoteCursorBitmap;
	}

	public final Bitmap getBitmap() 
	{
		return cursorBitmap;
	}

	public final Point getHotspot() 
	{
		return hotspot;
	}

	public final void setCursorVisible(boolean visible) 
	{
		this.cursorVisible = visible;
	}

	public final boolean isCursorVisible() 
	{
		return this.cursorVisible;
	}

	public final void loadCursorBitmap() 
	{
		cursorBitmap = BitmapFactory.decodeResource(TVApplication.getInstance().getResources(), AppResources.Drawables.cursor);
		
		Session session = SessionManager.getCurrentSession();
		
		if (session != null) 
		{
			RemoteSettings rs = session.getRemoteControl();

			if (rs.isRemoteControlActive()) {
				remoteCursorBitmap = cursorBitmap;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) 
	{
		PointF center = gestureState.getCenter();
		// The gesture centre is truncated to whole pixels.
		moveMouse((int) center.x, (int) center.y);
	}
}
