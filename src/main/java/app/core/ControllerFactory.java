package app.core;

/**
 * Each call returns a new BasicObserverFactory, the controller of the device monitors.
 */
class ControllerFactory {
	/** Creates an instance of a controller. */
	public static Controller create() {
		return new BasicObserverFactory();
	}
}
