/*
 * Observable zoom and rotation values plus a base zoom; setZoom and setRotation mark the state
 * changed only for a new value and leave notifyObservers to the caller.
 */
package app.core;

import java.util.Observable;

public class ZoomState extends Observable {
	
	private float rotation;
	
	private float zoom;
	
	private float maxZoom;
	
	private float initialZoom;
	
	private float baseZoom;
	
    public float getZoom() {
		return zoom;
	}
    
	public float getRotation() {
		return rotation;
	}
	
    public float zoomInLimit(float coef) {
        // Capped at baseZoom: with base 1, coef 0.5 gives 0.5 but coef 2 gives 1.
        return Math.min(baseZoom, baseZoom * coef);
    }

    public float getBaseZoom() {
		return baseZoom;
	}

    public float zoomOutLimit(float coef) {
        // With base 1, coef 2 gives 0.5, while coef 0.5 would give 2 and is capped to 1.
        return Math.min(baseZoom, baseZoom / coef);
    }
    
    public void setZoom(float zoom) {
		if(zoom != this.zoom) {
            this.zoom = zoom;
			setChanged();
		}
	}
    
    public void setRotation(float rotation) {
    	if(rotation != this.rotation) {
            this.rotation = rotation;
    		setChanged();
    	}
    }
    
    public void resetZoom(float value) {
    	// Sets base, max and initial zoom to one value and marks the state changed even when
    	// nothing differs; zoom itself stays as it was.
    	baseZoom = value;
    	maxZoom = value;
    	initialZoom = value;
    	setChanged();
    }
}
