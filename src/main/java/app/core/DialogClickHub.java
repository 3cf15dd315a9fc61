/*
 * A process-wide registry that maps DialogEvent keys to lists of DialogListener. addListener and
 * removeListener edit the lists under a lock on the map. dispatch finds the key with isSameButton
 * and calls that key's listeners outside the lock. removeByGroup drops whole keys by dialog code,
 * and nextId hands out increasing integers.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DialogClickHub
{
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static DialogClickHub instance = null;
  private int idCounter = 0;
  private final Map<DialogEvent, List<DialogListener>> listeners = new HashMap();
  
  private DialogClickHub()
  {
    Logging.info("DialogClickHub", "created");
  }
  
  public static final DialogClickHub getInstance()
  {
    if (instance == null) {
      instance = new DialogClickHub();
    }
    return instance;
  }
  
  /**
   * Increments before returning, so the first call returns 1, the next 2, and so on.
   */
  public int nextId()
  {
    this.idCounter += 1;
    return this.idCounter;
  }
  
  /**
   * Returns true only when the listener was actually added. If the same instance is already
   * registered for that event, it returns false. An event with no list yet gets a new list.
   */
  public final boolean addListener(DialogListener listener, DialogEvent event)
  {
    boolean bool = false;
    boolean found = false;
    
    synchronized (this.listeners)
    {
      List<DialogListener> localList = this.listeners.get(event);
      if (localList != null)
      {
        for (DialogListener localDialogListener : localList) {
          // Compares by identity, so an equal but distinct listener object is still added.
          if (localDialogListener == listener)
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          localList.add(listener);
          bool = true;
        }
      }
      else
      {
        localList = new ArrayList();
        localList.add(listener);
        this.listeners.put(event, localList);
        bool = true;
      }
    }
    return bool;
  }
  
  public final boolean removeListener(DialogListener listener, DialogEvent event)
  {
    synchronized (this.listeners)
    {
      boolean bool = false;
      boolean found = false;
      DialogEvent localDialogEvent = null;
      // Looks for a stored key that equals event. If none matches, the lookup below uses null.
      for (DialogEvent localKey : this.listeners.keySet()) {
        if (localKey.equals(event))
        {
          localDialogEvent = localKey;
          break;
        }
      }
      List<DialogListener> localList = this.listeners.get(localDialogEvent);
      if (localList != null)
      {
        // a listener of the same class must be registered; the given instance is then removed
        for (DialogListener localDialogListener : localList) {
          if (localDialogListener.getClass() == listener.getClass())
          {
            found = true;
            break;
          }
        }
        if (found)
        {
          // Returns true whenever a listener of the same class is registered, whatever remove
          // finds for this exact instance.
          localList.remove(listener);
          bool = true;
        }
        return bool;
      }
      return false;
    }
  }
  
  /**
   * Uses isSameButton rather than equals to match the key. Only the first matching key in HashMap
   * iteration order is used.
   */
  public final void dispatch(DialogEvent event, DialogBuilder dialog)
  {
    DialogEvent localDialogEvent = null;
    synchronized (this.listeners)
    {
      for (DialogEvent localKey : this.listeners.keySet()) {
        if (localKey.isSameButton(event))
        {
          localDialogEvent = localKey;
          break;
        }
      }
    }
    if (localDialogEvent != null)
    {
      List<DialogListener> localList;
      // The list is fetched in a second locked section. If the key is removed in between, the
      // result is null and nothing is dispatched.
      synchronized (this.listeners)
      {
        localList = this.listeners.get(localDialogEvent);
      }
      // Listeners run in registration order, over a copy: an onResult may unregister itself.
      if (localList != null) {
        for (DialogListener localDialogListener : new ArrayList<DialogListener>(localList)) {
          localDialogListener.onResult(dialog);
        }
      }
    }
  }
  
  /**
   * Drops every event whose code equals dialogId, together with all of its listeners.
   */
  public void removeByGroup(int dialogId)
  {
    // Matching keys are collected first and removed afterwards, because removing during keySet
    // iteration would throw ConcurrentModificationException.
    List<DialogEvent> localList = new LinkedList<>();
    synchronized (this.listeners)
    {
      for (DialogEvent localDialogEvent : this.listeners.keySet()) {
        if (localDialogEvent.getCode() == dialogId) {
          localList.add(localDialogEvent);
        }
      }
      for (DialogEvent localDialogEvent : localList) {
        this.listeners.remove(localDialogEvent);
      }
    }
  }
}
