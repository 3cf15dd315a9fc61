/*
 * Marker type that carries an error text, which starts out as an empty string.
 */
package app.core;

public class ErrorMessage extends AbstractMarker {
    public String text = "";
}
