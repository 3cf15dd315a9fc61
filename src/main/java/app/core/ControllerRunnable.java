/*
 * Runnable that, when run, tells the given SessionActivity to update its toolbar space.
 */
package app.core;

class ControllerRunnable implements Runnable
{
  final SessionActivity controller;

  ControllerRunnable(SessionActivity controller)
  {
    this.controller = controller;
  }

  @Override
  public void run()
  {
    controller.updateToolbarSpace();
  }
}
