/*
 * Marker message holding one short value, zero until set.
 */
package app.core;

public class RouterResultMessage extends AbstractMarker {
	public short value = 0; 
}
