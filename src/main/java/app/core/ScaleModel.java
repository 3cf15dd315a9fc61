/*
 * Observable ratio of the desktop aspect ratio to the client aspect ratio, starting at 1.
 */
package app.core;

import java.util.Observable;

public class ScaleModel extends Observable {

	/** Desktop aspect ratio divided by client aspect ratio */
	private float desktopToClientScale;

	public ScaleModel(){
		desktopToClientScale = 1f;
	}
	
	public float getScale() {
		return desktopToClientScale;
	}

	public void updateScale(float clientWidth, float clientHeight, float desktopWidth, float desktopHeight) {
		// E.g. desktop 1920x1080 (1.78) on client 1280x800 (1.6) gives about 1.11; a NaN such as
		// 0/0 is ignored, and only setChanged is called, so observers hear nothing until
		// notifyObservers runs.
		float newScaleValue = desktopWidth / desktopHeight / (clientWidth / clientHeight);
		if (newScaleValue != desktopToClientScale && !Float.isNaN(newScaleValue)) {
			desktopToClientScale = newScaleValue;
			setChanged();
		}
	}
}
