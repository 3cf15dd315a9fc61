/*
 * Contract for zooming about a point, panning, centring and resetting a view, exposing its
 * ZoomState and taking a ScaleModel.
 */
package app.core;

public interface ZoomController {

	public void zoomAt(float scalingFactor, float x, float y);
	
	public void reset();

	public ZoomState getState();
	
    public void moveTo(float deltaX, float deltaY);	

    public void setCenter(float x, float y);
    
    public void setScaleModel(ScaleModel scaleModel);
}
