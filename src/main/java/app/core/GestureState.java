/*
 * Observable model of a pointer position plus an up/down state for the left and right sides. Both
 * sides start UP and the center starts at (0.5, 0.5). Observers are notified only when a side's
 * direction actually changes. setCenter just marks the object changed, so a new center reaches
 * observers with the next notification.
 */
package app.core;

import android.graphics.PointF;

import java.util.EnumMap;
import java.util.Map;
import java.util.Observable;

/**
 * Observable position plus an up/down state for each side.
 */
public class GestureState extends Observable {
	public enum Side { LEFT, RIGHT }
	public enum Direction { DOWN, UP }

	private final PointF center = new PointF(0.5f, 0.5f);
	private final PointF offset = new PointF(0, 0);
	private boolean enabled = true;
	private final Map<GestureState.Side, GestureState.Direction> directions = new EnumMap<Side, Direction>(Side.class);

	public GestureState() {

		directions.put(Side.LEFT, Direction.UP);
		directions.put(Side.RIGHT, Direction.UP);
	}

	public final PointF getCenter() {

		// Returns the live PointF, so callers that modify it bypass the change flag.
		return center;
	}

	public final void setCenter(float x, float y) {

		center.x = x;
		center.y = y;
		this.setChanged();
	}

	public final void setDirection(GestureState.Side side, GestureState.Direction direction) {

		GestureState.Direction current = directions.get(side);
		// A side with no entry, or a direction equal to the current one, leaves the state
		// unchanged and sends no notification.
		if ((current == null) || (current == direction))
			return;
		directions.put(side, direction);
		this.setChanged();
		this.notifyObservers();
	}

	public final GestureState.Direction getDirection(GestureState.Side side) {

		return directions.get(side);
	}
}
