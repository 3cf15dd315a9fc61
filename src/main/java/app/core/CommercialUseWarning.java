/*
 * Maps a numeric code to a warning level: 59 and 299 give detected, 10801 suspected, any other no
 * warning; fromCode never returns Undefined.
 */
package app.core;

public enum CommercialUseWarning {			
	Undefined,
	NoWarning,
	CommercialUseSuspected,
	CommercialUseDetected;
	
	public static CommercialUseWarning fromCode(int commercialUseCode) {
		switch (commercialUseCode) {
		case 59:
		case 299:
			return CommercialUseDetected;
		case 10801:
			return CommercialUseSuspected;
		default:
			return NoWarning;
		}
	}
}
