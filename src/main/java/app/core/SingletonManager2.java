/*
 * Lazily created, process-wide singleton whose monitor manager is built on first use by
 * ControllerFactory. reset3 tears down the instance so that the next getInstance call builds a
 * fresh one.
 */
package app.core;

import java.util.ArrayList;

public class SingletonManager2 extends ObserverManager
{
  protected static SingletonManager2 instance = null;

  private Controller dataStore = null;

  private SingletonManager2() {
    super(true);
  }

  public static synchronized SingletonManager2 getInstance() {
    if (instance == null)
      instance = new SingletonManager2();

    return instance;
  }

  /**
   * Resets the current instance, if any, and drops the singleton.
   */
  public static synchronized void reset3() {
    if (instance != null) {
      instance.reset();
      instance.dataStore = null;
    }

    instance = null;
  }

  /**
   * Created on the first call and kept until reset3 clears it.
   */
  @Override
  protected Controller getMonitorManager() {
    if (dataStore == null)
     dataStore = ControllerFactory.create();

    return dataStore;
  }

  @Override
  public ArrayList<FeatureFlags> getMonitors() {
    return super.getMonitors();
  }


}
