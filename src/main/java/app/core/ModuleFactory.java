package app.core;

/**
 * Each call returns a new LocalObserverFactory.
 */
class ModuleFactory {
	/** Creates an instance of a controller. */
	public static Controller create() {
		return new LocalObserverFactory();
	}
}
