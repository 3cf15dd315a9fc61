/*
 * Holds a source-listening flag whose setter logs and reports only actual changes.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class AudioSourceProperties
{
  private boolean listening = false;
  private boolean sourceListening = false;

  /**
   * Returns true only when the value differed and was stored; repeating the current value returns
   * false.
   */
  public final boolean setSourceListening(boolean value)
  {
    if (value != sourceListening)
    {
      sourceListening = value;
      Logging.debug("AudioSourceProperties", "setSourceListening:" + value);
      return true;
    }
    return false;
  }

  public final boolean isSourceListening()
  {
    return sourceListening;
  }

}
