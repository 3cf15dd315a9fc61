/*
 * Holds one screen point and direction queued through ScrollManager.enqueue; the fields are set
 * only in the constructor and never changed afterwards.
 */
package app.core;

public class ScrollRequest {

    private int pointX;
    private int pointY;

    private ScrollManager.ScrollDirection direction;

    public ScrollRequest(int pointX, int pointY, ScrollManager.ScrollDirection direction) {
        this.pointX = pointX;
        this.pointY = pointY;
        this.direction = direction;
    }

    public int getPointX() {
        return pointX;
    }

    public int getPointY() {
        return pointY;
    }

    public ScrollManager.ScrollDirection getDirection() {
        return direction;
    }
}
