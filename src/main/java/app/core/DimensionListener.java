package app.core;

/**
 * Callback for changes of a rectangle given by its top left corner and size.
 */
public interface DimensionListener {

    /**
     * Gets called whenever the dimensions rectangle changes.
     * 
     * @param _x Top left corner x coordinate
     * @param _y Top left corner y coordinate
     * @param _width Dimensions width
     * @param _height Dimensions height
     */
    public void onDimensionsChanged(int _x, int _y, int _width, int _height);
}
