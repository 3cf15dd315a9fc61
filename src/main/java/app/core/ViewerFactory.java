/*
 * Singleton factory whose create returns a new MeetingLifecycle on each call.
 */
package app.core;

final class ViewerFactory
  implements SingletonManager.SingletonFactory
{
  @Override
  public SingletonManager.Lifecycle create()
  {
    return new MeetingLifecycle();
  }
}
