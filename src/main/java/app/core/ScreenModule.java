package app.core;

/**
 * Host screen-sharing module of a remote support session. Sharing needs a screen grabbing method;
 * this app has none set up (no screen capture consent, no native grabber), so ensureMethod()
 * reports false and ModuleManager does not register the module.
 */
class ScreenModule extends RsModule
{
  ScreenModule()
  {
    super(ModuleType.Screen, 1L);
  }

  /**
   * @return true if a screen grabbing method is available
   */
  final boolean ensureMethod()
  {
    return false;
  }

  /**
   * @return the license version bits of the available grabbing methods, none here
   */
  final long getLicenseVersion()
  {
    return 0L;
  }

  @Override
  protected boolean onInitialize()
  {
    return ensureMethod();
  }

  @Override
  protected boolean onStart()
  {
    return ensureMethod();
  }

  @Override
  protected boolean onStop()
  {
    return true;
  }
}
