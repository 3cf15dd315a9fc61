/*
 * Receives decoded screen-session commands and routes each one by type. Screen updates go to the
 * current ScreenCompressor, multimedia commands go to the MultimediaManager queue, and chat,
 * display-state and conference data become EventBus events. A display-parameter command refreshes
 * the session's resolution settings and rebuilds the compressor for the new size; after the first
 * such command it also hands the new bitmap to the attached ImageTarget. The compressor, view and
 * cursor controller are shared fields that onStop and a display change tear down. In both, the
 * view is cleared and polled until it is invisible, and only then are the old compressor's
 * resources released.
 */
package app.core;

import android.graphics.Bitmap;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.NativeCompress;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class ClientModuleScreen extends RsModule
{
  private ImageTarget clientView;
  private ScreenCompressor compress;
  private boolean tileEnabled = false;
  /**
   * False until the first display-parameter command has built a compressor; onStart resets it so
   * the next run fires the display-data connection event again.
   */
  private boolean displayReady = false;

  private MouseController cursorState;
  private final RemoteCursor cursorHandler;
  private final DataCache dataCache;
  private final MultimediaManager multimediaManager;

  private DimensionListener cursorListener;

  public ClientModuleScreen()
  {
    super(ModuleType.Screen, 1L);

    // The same controller instance is wrapped by RemoteCursor, so cursor commands and the display
    // offsets set in handleDisplayParams act on one shared state.
    cursorState = new MouseController(true);
    cursorHandler = new RemoteCursor(cursorState);
    dataCache = new DataCache();
    multimediaManager = MultimediaManager.getInstance();
  }

  @Override
  protected final boolean onStart()
  {
    displayReady = false;
    return true;
  }

  @Override
  protected final boolean onInitialize()
  {
    return true;
  }

  @Override
  protected final boolean onStop()
  {
    // Clear the view while the compressor still exists, so the UI stops showing its bitmap before
    // that bitmap's resources are released below.
    waitForViewReset();

    // Null the field before stopping, so getCursorState and handleDisplayParams see null rather
    // than a stopped controller.
    final MouseController mouse = cursorState;
    cursorState = null;
    if (mouse != null)
      mouse.stop();

    dataCache.clear();

    // Copy the field to a local and null it first, so handleTvCommand, which also reads it into a
    // local, finds null instead of a closing compressor; close is called before release.
    final ScreenCompressor compress = ClientModuleScreen.this.compress;
    ClientModuleScreen.this.compress = null;
    if (compress != null)
    {
      compress.close();
      compress.release();
    }
    clientView = null;
    MultimediaManager.destroy();
    return true;
  }

  /**
   * Public entry that runs the same teardown as onStop directly.
   */
  public final boolean stop()
  {
    return onStop();
  }

  /**
   * Analyzes & processes a command.
   */
  @Override
  public final boolean handleTvCommand(DecodedCommand command)
  {
    // Stays true for every listed type, including pings that are deliberately ignored; only the
    // default branch reports the command as unprocessed.
    boolean processed = true;

    switch (command.initCommandType())
    {
      case TVCmdUpdate:
      case TVCmdCombinedCommands:
      {
        // Read the field once, so the null check and the call use the same instance even if
        // teardown resets the field in between.
        final ScreenCompressor compress = ClientModuleScreen.this.compress;
        if (compress != null)
        {
          compress.handleUpdate(command, cursorListener);
        }
        else
        {
          Logging.warning("ClientModuleScreen", "processCommand: compress is null");
        }
        break;
      }

      case TVCmdDataCache:
      {
        handleDataCache(command);
        break;
      }

      case TVCmdMMPing:
      {
        // ping needs no handling
        break;
      }

      case TVCmdInitRemoteAudio:
      case TVCmdRemoteAudioData:
      case TVCmdMMAudData:
      case TVCmdMMVidData:
      case TVCmdMMInit:
      case TVCmdMMQuit:
      case TVCmdMMAdjust:
      case TVCmdMMVideoFrameAck:
      case TVCmdMMNoiseGateEnable:
      {
        multimediaManager.enqueue(command);
        break;
      }

      case TVCmdDisplayParams:
      {
        handleDisplayParams(command);
        break;
      }

      case TVCmdCursor:
      {
        cursorHandler.onCursorReceived(command);
        if (cursorListener != null)
        {
          // The all-zero arguments carry no size; they only signal the listener that a cursor
          // update arrived.
          cursorListener.onDimensionsChanged(0, 0, 0, 0);
        }
        break;
      }

      case TVCmdClientInputDisable:
      {
        handleClientInputDisable(command);
        break;
      }

      case TVCmdDisplay:
      {
        handleDisplayState(command);
        break;
      }

      case TVCmdChat:
      {
        handleChat(command);
        break;
      }

      case TVCmdTelephoneConference:
      {
        handleTelephoneConference(command);
        break;
      }

      case TVCmdClipboard:
      {
        handleClipboard(command);
        break;
      }

      case TVCmdAutoLockWorkstation:
      {
        handleAutoLockWorkstation(command);
        break;
      }

      default:
        processed = false;
    }

    return processed;
  }

  /**
   * Null when no compressor exists, for example before the first display parameters or after a
   * failed rebuild.
   */
  public final Bitmap getBitmap()
  {
    if (compress != null)
      return compress.getBitmap();
    return null;
  }

  public final MouseController getCursorState()
  {
    return cursorState;
  }

  /**
   * The listener receives update callbacks through the compressor and a zeroed notification after
   * each cursor command.
   */
  public final void setCursorListener(DimensionListener listener)
  {
    cursorListener = listener;
  }

  /**
   * Answers a partner's cache version with version 0, then either removes listed tile-cache
   * entries or clears the tile cache. The two are exclusive: ClearCache is read only when no
   * RemoveEntries bytes arrived.
   */
  private final void handleDataCache(DecodedCommand auxData)
  {
    Command3.IntParam ip = auxData.getInt(TVCommandType.CacheField.Version);

    // A length above zero means the field was present in the command.
    if (ip.length > 0)
    {
      // received cache format version, answer our version is zero
      Logging.info("ClientModuleScreen", "Caching: partners version is " + ip.value + ", own version is 0");
      DecodedCommand replyData = new DecodedCommand(TVCommandType.TVCmdDataCache, ClientSettings.partner);
      replyData.setInt(TVCommandType.CacheField.Version, 0);
      sendTvCommand(replyData);
    }

    ip = auxData.getInt(TVCommandType.CacheField.MinDataSize);
    if (ip.length > 0)
    {
      Logging.info("ClientModuleScreen", "receivedDataCache: MinDataSize not used.");
    }

    Command3.BytesParam bp = auxData.getBytes(TVCommandType.CacheField.RemoveEntries);
    if (bp.length > 0)
    {
      ip = auxData.getInt(TVCommandType.CacheField.CacheType);
      int cacheType = ip.value;
      // cache type 3 is the tile cache
      if (cacheType == 3)
      {
        // The entry count is the byte length divided by four; for example 12 bytes logs 3 entries.
        Logging.debug("ClientModuleScreen", "receivedDataCache: remove " + bp.length / 4 + " entries from tilecache");
        // The native tile cache is touched only while a compressor exists, even though the call
        // itself is static.
        if (compress != null)
          NativeCompress.RemoveElementsFromTileCache(bp.value);
        else
          Logging.warning("ClientModuleScreen", "NativeCompress is null");
      }
      else
      {
        Logging.info("ClientModuleScreen", "receivedDataCache: unexpected remove elements from cache type " + cacheType);
      }
    }
    else
    {
      final Command3.BoolParam bb = auxData.getBool(TVCommandType.CacheField.ClearCache);
      if (bb.value)
      {
        Logging.debug("ClientModuleScreen", "receivedDataCache: ClearCache.");
        if (compress != null)
          NativeCompress.ClearTileCache();
        else
          Logging.warning("ClientModuleScreen", "NativeCompress is null");
      }
    }
  }

  /**
   * Applies a new remote display description in order: session resolution and monitor settings,
   * cursor offsets, resolution list, then a rebuilt compressor and view. A missing session drops
   * the command before anything changes.
   */
  private final void handleDisplayParams(DecodedCommand auxData)
  {
    final Session session = SessionManager.getCurrentSession();

    if (session == null)
    {
      Logging.error("ClientModuleScreen", "receivedDisplayParams(): no session available");
      return;
    }

    final RemoteSettings remoteControl = session.getRemoteControl();

    int width = auxData.getInt(TVCommandType.DisplayInfoField.Width).value;
    int height = auxData.getInt(TVCommandType.DisplayInfoField.Height).value;
    int bpp = auxData.getInt(TVCommandType.DisplayInfoField.Bpp).value;
    int maxBpp;
    {
      maxBpp = auxData.getInt(TVCommandType.DisplayInfoField.MaxBPP).value;
      // A missing or zero MaxBPP falls back to 32; this value, not bpp, is used for resolution
      // matching.
      if (maxBpp == 0)
        maxBpp = 32;
    }
    // Provisional request built from the reported size with a fixed refresh rate of 60; replaced
    // below when a matching listed mode is found.
    final DisplayMode currentResolution = new DisplayMode(width, height, maxBpp, 60);
    remoteControl.setRequestedResolution(currentResolution);

    int monitorCount = auxData.getInt(TVCommandType.DisplayInfoField.Monitors).value;
    remoteControl.setMonitorCount(monitorCount);

    int currentMonitor = auxData.getInt(TVCommandType.DisplayInfoField.CurrentMonitor).value;
    // The index must lie in 0..monitorCount-1. For example, with monitorCount 2 an index of 2 is
    // rejected and 0 is used; with monitorCount 0 every index fails and 0 is used.
    if ((currentMonitor >= 0) && (currentMonitor < monitorCount))
    {
      // valid monitor index
    }
    else
    {
      Logging.error("ClientModuleScreen", "invalid current monitor received");
      currentMonitor = 0;
    }
    int offsetX = 0;
    Command3.IntParam intParamOffsetX = auxData.getInt(TVCommandType.DisplayInfoField.VDesktopOffsetX);
    // Virtual desktop offsets default to 0 when absent and are passed to the cursor controller, if
    // one still exists.
    if (intParamOffsetX.length > 0)
      offsetX = intParamOffsetX.value;
    int offsetY = 0;
    Command3.IntParam intParamOffsetY = auxData.getInt(TVCommandType.DisplayInfoField.VDesktopOffsetY);
    if (intParamOffsetY.length > 0)
      offsetY = intParamOffsetY.value;

    if (cursorState != null)
      cursorState.setOffset(offsetX, offsetY);

    remoteControl.setCurrentMonitor(currentMonitor, false);

    final boolean sw = auxData.getBool(TVCommandType.DisplayInfoField.IsSingleWindow).value;
    remoteControl.setFixedResolution(sw);

    final int quality = auxData.getInt(TVCommandType.DisplayInfoField.Quality).value;
    final int tileSize = auxData.getInt(TVCommandType.DisplayInfoField.TileSize).value;
    final long tileFeatures = auxData.getLong(TVCommandType.DisplayInfoField.TileFeatures).value;
    final int videoStreamID = auxData.getInt(TVCommandType.DisplayInfoField.VideoStreamID).value;

    Logging.infoFormatted("ClientModuleScreen", "Server display is %dx%dx%d, quali=%d, monitors=%d/%d, sw=%b, tileSize=%d, tileFeatures=%d",
    width, height, bpp, quality, currentMonitor, monitorCount, sw, tileSize, tileFeatures);

    // In normal mode the mode list may be refreshed from DevModes and the reported size matched
    // against it; single window mode empties the list, so no later lookup can pick from it.
    if (!sw)
    {
      // first check if we have an updated list of resolutions to work with
      final Command3.StringParam devModes = auxData.getNullTerminatedString(TVCommandType.DisplayInfoField.DevModes);

      if (devModes.length > 0)
        remoteControl.parseDisplayResolutions(devModes.value);

      final DisplayMode resolution = remoteControl.findDisplayResolution(width, height, maxBpp);
      if (resolution != null)
        remoteControl.setRequestedResolution(resolution);
      else
        Logging.error("ClientModuleScreen", "got DisplayParams with no matching resolution");
    }
    else
    {
      Logging.info("ClientModuleScreen", "Single window mode");
      remoteControl.clearDisplayResolutions();
    }
    // Resolution changes are allowed only when the session info reports Yes; any other tri-state
    // value disables them.
    remoteControl.setNativeDisplayResolution(currentResolution, currentMonitor, session.getFileTransfer().canChangeResolution == ByteEncoder.TriState.Yes);

    // now dispose of the current bitmap and create a fresh one
    Logging.info("ClientModuleScreen", "reset current display resources");
    // Close the old compressor and null the field, wait for the view to drop its image, and only
    // then release, so the view never draws from freed resources.
    if (compress != null)
    {
      final ScreenCompressor oldCompress = compress;
      compress.close();
      this.compress = null;
      waitForViewReset();
      oldCompress.release();
    }

    Logging.info("ClientModuleScreen", "creating new display resources");

    // bit 2 of the tile features marks asynchronous tile rendering
    final boolean tileEnabled = tileSize > 0 &&
                                ((tileFeatures & 2L) != 0L) &&
                                ClientInfo.getInstance().getGlEs2Supported();
    // For example, tileSize 64, tileFeatures 3 and GLES2 support enable tiling; tileFeatures 1
    // (mask 2 clear) or tileSize 0 disables it.
    setTileEnabled(tileEnabled);
    // A null result returns before the view or connection event is touched, leaving compress null
    // so later updates are only logged.
    this.compress = ScreenCompressor.create(width, height, bpp, tileSize, tileFeatures, tileEnabled, videoStreamID);

    if (this.compress != null)
    {
      MemoryMonitor.getInstance().logMemoryInfo();
    }
    else
    {
      Logging.error("ClientModuleScreen", "creating new display resources failed");
      return;
    }

    // The first display after start reports connection success and hides the view; each later one
    // hands the new bitmap to the view.
    if (!displayReady)
    {
      displayReady = true;
      final SessionManager version = SessionManager.getInstance();
      version.handleConnectionEvent(version.getSessionId(), ConnectionEvents.ConnectionEvent.SUCCESS_RECEIVED_DISPLAY_DATA);
      final ImageTarget view = clientView;
      if (view != null)
      {
        view.setVisible(false);
      }
      else
      {
        Logging.error("ClientModuleScreen", "received_DisplayParams(): ClientView is null");
      }
    }
    else
    {
      final ImageTarget view = clientView;
      if (view != null)
      {
        final Bitmap bitmap = getBitmap();
        view.setImage(bitmap,false);
        // With tiling a null bitmap is expected, so only non-tiled mode logs it as an error.
        if (bitmap == null && !tileEnabled)
        {
          Logging.error("ClientModuleScreen", " reinitView: Bitmap is null");
        }
      }
      else
      {
        Logging.error("ClientModuleScreen", "received_DisplayParams(): ClientView is null");
      }
    }


    // When tiling is on and the local texture limit rejects this size, a smaller listed mode is
    // requested from the remote side.
    if (tileEnabled && !LocalConstraints.getInstance().isTextureSizeSupported(width, height))
    {
      reduceRemoteResolution();
    }
  }

  /**
   * Applies the partner's flag inversely: disable true turns remote control off and false turns it
   * on; an absent flag changes nothing.
   */
  private final void handleClientInputDisable(DecodedCommand auxData)
  {
    final Session session = SessionManager.getCurrentSession();

    if (session == null)
    {
      Logging.error("ClientModuleScreen", "receivedClientInput(): no session available");
      return;
    }

    final Command3.BoolParam disableClientInput = auxData.getBool(TVCommandType.ClientInputField.ClientInput_Disable);
    if (disableClientInput.length > 0)
    {
      final RemoteSettings remoteControl = session.getRemoteControl();
      remoteControl.setRemoteControlActive(!disableClientInput.value);
    }
  }

  /**
   * Forwards the display state on the event bus. A missing state field drops the command without
   * an event, so the State_Stop default is never sent.
   */
  private final void handleDisplayState(DecodedCommand auxData)
  {
    TVCommandType.DisplayStateField.DisplayState state = TVCommandType.DisplayStateField.DisplayState.State_Stop;
    final Command3.IntParam stateIP = auxData.getInt(TVCommandType.DisplayStateField.TVCmdDisplay_State);
    if (stateIP.length > 0)
    {
      state = TVCommandType.DisplayStateField.DisplayState.fromCode(stateIP.value);
    }
    else
    {
      Logging.error("ClientModuleScreen", "receivedDisplay: state missing");
      return;
    }
    EventData data = new EventData();
    data.setEnumValue(EventKeys.EP_MEETING_DISPLAY_STATE, state);
    EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_DISPLAY_STATE_CHANGE, data);
  }

  private final void handleChat(DecodedCommand auxData)
  {
    // Message, type and sender are required, and any missing one drops the chat without an event;
    // destination is optional and stays SessionKey.EMPTY when absent.
    ParticipantList.EntryType type = ParticipantList.EntryType.ENTRY_UNDEFINED;
    String message = "";
    SessionKey destination = SessionKey.EMPTY;
    SessionKey sender = SessionKey.EMPTY;

    Command3.StringParam messageSP = auxData.getNullTerminatedString(TVCommandType.ChatField.Message);
    if (messageSP.length > 0)
    {
      message = messageSP.value;
    }
    else
    {
      Logging.error("ClientModuleScreen", "receivedChat: message missing");
      return;
    }

    Command3.IntParam typeIP = auxData.getInt(TVCommandType.ChatField.MessageType);
    if (typeIP.length > 0)
    {
      type = ParticipantList.EntryType.fromValue(typeIP.value);
    }
    else
    {
      Logging.error("ClientModuleScreen", "receivedChat: type missing");
      return;
    }

    Command3.BytesParam destinationBP = auxData.getBytes(TVCommandType.ChatField.Destination);
    if (destinationBP.length > 0)
    {
      destination = SessionKey.fromBytes(destinationBP.value);
    }

    Command3.BytesParam senderBP = auxData.getBytes(Command3.ParamId.SenderParticipantID);
    if (senderBP.length > 0)
    {
      sender = SessionKey.fromBytes(senderBP.value);
    }
    else
    {
      Logging.error("ClientModuleScreen", "receivedChat: sender missing");
      return;
    }

    EventData data = new EventData();
    data.setLong(EventKeys.EP_CHAT_SENDER_PARTICIPANT_ID, sender.getValue());
    data.setLong(EventKeys.EP_CHAT_RECEIVER_PARTICIPANT_ID, destination.getValue());
    data.setInt(EventKeys.EP_CHAT_MESSAGE_TYPE, type.getValue());
    data.setString(EventKeys.EP_CHAT_MESSAGE, message);
    EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_CHAT_MESSAGE_RECEIVED, data);
  }

  /**
   * Handles three independent optional parts: an error code that is logged only for values 3 and
   * 4, a session-number event, and a phone-table event.
   */
  private final void handleTelephoneConference(DecodedCommand auxData)
  {
    Command3.IntParam errorCode = auxData.getInt(TVCommandType.PhoneConferenceField.Error);
    if (errorCode.length > 0)
    {
      switch (errorCode.value)
      {
        case 3:
          Logging.warning("ClientModuleScreen", "received phone table error");
          break;
        case 4:
          Logging.warning("ClientModuleScreen", "received phone table session no error");
          break;
      }
    }

    Command3.StringParam sessionNumberSP = auxData.getNullTerminatedString(TVCommandType.PhoneConferenceField.SessionNumber);
    if (sessionNumberSP.length > 0)
    {
      String sessionNumber = sessionNumberSP.value;
      EventData data = new EventData();
      data.setString(EventKeys.EP_CONFERENCE_LIST_SESSION_NUMBER, sessionNumber);
      EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_CONFERENCE_SESSION_ID_RECEIVED, data);
    }

    Command3.BytesParam phoneTableBP = auxData.getBytes(TVCommandType.PhoneConferenceField.PhoneListTable);
    if (phoneTableBP.length > 0)
    {
      final List<String> countries = new LinkedList<String>();
      final List<String> countriesCodes = new LinkedList<String>();
      final List<String> dnis = new LinkedList<String>();
      final List<String> cost = new LinkedList<String>();
      final List<Integer> feature = new LinkedList<Integer>();

      final byte[] bytes = phoneTableBP.value;
      // Entries are read little-endian back to back until the position reaches the end of the
      // array.
      final ByteBuffer bb = ByteBuffer.wrap(bytes);
      bb.order(ByteOrder.LITTLE_ENDIAN);

      try
      {
        // Each entry holds two ignored ints, four length-prefixed UTF-16LE strings (country,
        // country code, DNIS, cost) and a final int feature.
        while (bb.position() < bytes.length)
        {
          // skip the two leading ints of each entry
          bb.getInt();
          bb.getInt();

          int length = 0;
          byte[] buffer = null;

          // The 16-bit prefix counts UTF-16 code units, so it is masked to unsigned and doubled to
          // bytes; prefix 3 reads 6 bytes, and 0xFFFF gives 131070 rather than a negative size.
          length = (0x0000FFFF & (int) bb.getShort()) * 2;
          buffer = new byte[length];
          bb.get(buffer);
          countries.add(new String(buffer, "UTF-16LE"));

          length = (0x0000FFFF & (int) bb.getShort()) * 2;
          buffer = new byte[length];
          bb.get(buffer);
          countriesCodes.add(new String(buffer, "UTF-16LE"));

          length = (0x0000FFFF & (int) bb.getShort()) * 2;
          buffer = new byte[length];
          bb.get(buffer);
          dnis.add(new String(buffer, "UTF-16LE"));

          length = (0x0000FFFF & (int) bb.getShort()) * 2;
          buffer = new byte[length];
          bb.get(buffer);
          cost.add(new String(buffer, "UTF-16LE"));

          feature.add(bb.getInt());
        }
        // The event fires only after the whole table parses; a truncated table logs an error and
        // discards every entry already read.
        EventData data = new EventData();
        data.setListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY, countries);
        data.setListValue(EventKeys.EP_CONFERENCE_LIST_COUNTRY_CODE, countriesCodes);
        data.setListValue(EventKeys.EP_CONFERENCE_LIST_DNIS, dnis);
        data.setListValue(EventKeys.EP_CONFERENCE_LIST_COST, cost);
        data.setListValue(EventKeys.EP_CONFERENCE_LIST_FEATURE, feature);
        EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_MEETING_CONFERENCE_LIST_RECEIVED, data);
      }
      catch (UnsupportedEncodingException ex)
      {
        Logging.error("ClientModuleScreen", "receivedTelephoneConference: can't parse string");
        return;
      }
      catch (BufferUnderflowException ex)
      {
        Logging.error("ClientModuleScreen", "receivedTelephoneConference: phone table is truncated");
        return;
      }

    }
  }

  /**
   * Copies remote clipboard text to the local clipboard; an absent text field leaves the clipboard
   * unchanged.
   */
  private final void handleClipboard(DecodedCommand auxData)
  {
    final Command3.StringParam text = auxData.getNullTerminatedString(TVCommandType.TextField.Text);
    if (text.length > 0)
    {
      final ClipboardAccess clipboard = ClipboardAccess.getInstance();
      clipboard.setText(text.value);
    }
  }

  /**
   * The lock flag and the can-lock capability are applied separately, each only when present;
   * can-lock is stored on the session's file-transfer info object.
   */
  private final void handleAutoLockWorkstation(DecodedCommand auxData)
  {
    final Session session = SessionManager.getCurrentSession();
    if (session != null)
    {
      final RemoteSettings remoteSettings = session.getRemoteControl();
      final SessionInfo remoteInfo = session.getFileTransfer();

      final Command3.BoolParam lockEnable = auxData.getBool(TVCommandType.LockFlag.Value);
      if (lockEnable.length > 0)
        remoteSettings.setAutoLock(lockEnable.value);

      if (remoteInfo != null)
      {
        final Command3.BoolParam canLockParam = auxData.getBool(TVCommandType.LockFlag.CanLock);
        if (canLockParam.length > 0)
          remoteInfo.canLockWorkstation = canLockParam.value;
      }
      else
      {
        Logging.error("ClientModuleScreen", "receivedAutoLockWorkstation(): no remote info available");
      }
    }
    else
    {
      Logging.error("ClientModuleScreen", "receivedAutoLockWorkstation(): no session available");
    }
  }


  /**
   * Reduce the remote Resolution to something that matches the given texturSize
   */
  public void reduceRemoteResolution()
  {
    // Scans the display resolution list from its end and takes the first mode whose width and
    // height both fit the texture limit. For example, a limit of 2048 with a list ending in
    // 1920x1080, 2560x1440 picks 1920x1080.
    final Session session = SessionManager.getCurrentSession();

    if (session == null)
    {
      Logging.error("ClientModuleScreen", "reduceRemoteResolution(): no session available");
      return;
    }

    int maxTextureSize = LocalConstraints.getInstance().getMaxTextureSize();
    if (maxTextureSize > 0)
    {
      final RemoteSettings remoteControl = session.getRemoteControl();

      final List<DisplayMode> resList = remoteControl.getDisplayResolutions();
      DisplayMode newRes = null;
      for (int i = resList.size() - 1; i >= 0; --i)
      {
        DisplayMode res = resList.get(i);

        if (res.width <= maxTextureSize && res.height <= maxTextureSize)
        {
          newRes = res;
          Logging.debug("ClientModuleScreen", "New Resolution is " + newRes.toSizeString() + ". MaxTextureSize is " + maxTextureSize);
          break;
        }
      }
      // A failed search or a rejected change is only logged; the current resolution stays in
      // place.
      if ((newRes == null) || (!remoteControl.changeResolution(newRes)))
      {
        Logging.error("ClientModuleScreen", "Finding a new resolution failed!");
      }
    }
    else
    {
      Logging.error("ClientModuleScreen", "Want to find a fitting resolution, but maxTextureSize is 0!");
    }
  }

  public void setTileEnabled(boolean tileEnabled)
  {
    this.tileEnabled = tileEnabled;
  }

  private void waitForViewReset()
  {
    // Blocks the caller: it asks the view to clear, then polls its visibility every 100 ms for at
    // most 20 rounds, about two seconds, and logs whether it became invisible.
    if (clientView != null)
    {
      // send a request for a clear
      clientView.clear2();

      int time = 0;
      while (clientView.isVisible() && time < 20)
      {
        try
        {
          Thread.sleep(100);
          time++;
        }
        catch (InterruptedException e)
        {
          // An interrupt skips the counter increment, so it does not use up one of the 20 rounds
          // and the loop keeps waiting.
          e.printStackTrace();
          Logging.error("ClientModuleScreen", "caught exception while wating for resource reset");
        }
      }

      if (clientView.isVisible())
        Logging.error("ClientModuleScreen", "UI resource not reset");
      else
        Logging.info("ClientModuleScreen", "UI resource reset");
    }
  }

  /**
   * Sets the client view the screen is rendered to.
   */
  public void setClientView(ImageTarget view)
  {
    clientView = view;
  }
}
