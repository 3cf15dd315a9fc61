/*
 * Serves as a fragment base that keeps a list of DialogEvents and registers a listener with the
 * DialogClickHub singleton for each one. The listener is found by reflection: the event's text
 * names a public field on the runtime class, and that field holds a DialogListener. Events come
 * back from the framework's saved state in onCreate and from the private stateBundle in onResume.
 * onSaveInstanceState stores the list in stateBundle and unregisters the listeners while keeping
 * the list. onDestroyView walks the view tree to drop click listeners and drawable callbacks.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * This class delivers the dialog management features. It handles listener registration to the {@link DialogClickHub}.
 */
public class FragmentUsingDialog extends BaseFragment
{
  /**
   * The fragment owns this Bundle. It carries the event list from onSaveInstanceState to the next
   * onResume.
   */
  private final Bundle stateBundle = new Bundle();
  /**
   * Created on the first addDialogEvent. It holds each event at most once, compared with equals.
   */
  private ArrayList<DialogEvent> dialogEvents;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (null != savedInstanceState)
    {
      // Re-registers every event stored under the "dialogEvents" key.
      ArrayList<DialogEvent> extractedEvents = savedInstanceState.getParcelableArrayList("dialogEvents");
      if (null != extractedEvents)
      {
        for (DialogEvent event : extractedEvents)
          addDialogEvent(event);
      }
    }
  }

  @Override
  public void onSaveInstanceState()
  {
    super.onSaveInstanceState();
    stateBundle.putParcelableArrayList("dialogEvents", dialogEvents);
    if (dialogEvents != null)
    {
      for (DialogEvent e : dialogEvents)
      {
        // updateEvents is false, so only the hub registration is dropped. Removing from
        // dialogEvents inside this for-each would throw ConcurrentModificationException.
        removeDialogEvent(e, false);
      }
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (stateBundle != null)
    {
      ArrayList<DialogEvent> extractedEvents = stateBundle.<DialogEvent> getParcelableArrayList("dialogEvents");
      if (null != extractedEvents)
      {
        // Re-adding events already in the list does not duplicate them, but their listeners are
        // registered with the hub again.
        for (DialogEvent event : extractedEvents)
          addDialogEvent(event);
      }
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    View root = getView();
    if (root instanceof ViewGroup)
      releaseViews((ViewGroup) root);
  }

  /**
   * Adds the event unless an equal one is already listed. The hub registration step runs either
   * way, so calling this twice with the same event registers the listener twice. A reflection
   * failure is logged and nothing is registered, although the event stays in the list.
   */
  public void addDialogEvent(DialogEvent event)
  {
    if (dialogEvents == null)
    {
      dialogEvents = new ArrayList<DialogEvent>();
    }

    DialogEvent savedEvent = null;
    for (DialogEvent dialogEvent : dialogEvents)
    {
      if (dialogEvent.equals(event))
      {
        savedEvent = dialogEvent;
        break;
      }
    }
    if (savedEvent == null)
    {
      dialogEvents.add(event);
    }

    try
    {
      // the event text names a public listener field of this fragment
      Field field = getClass().getField(event.getText());
      field.setAccessible(true);
      DialogListener listener = (DialogListener) field.get(this);
      DialogClickHub.getInstance().addListener(listener, event);
    }
    catch (IllegalArgumentException e)
    {
      Logging.error("FragmentUsingDialog", "addDialogEvent(): IllegalArgumentException during Reflection");
    }
    catch (IllegalAccessException e)
    {
      Logging.error("FragmentUsingDialog", "addDialogEvent(): IllegalAccessException during Reflection");
    }
    catch (NoSuchFieldException e)
    {
      Logging.error("FragmentUsingDialog", "addDialogEvent(): NoSuchFieldException during Reflection");
    }
  }

  /**
   * updateEvents controls whether the event also leaves the list. Unregistration from the hub is
   * attempted in both cases.
   */
  public void removeDialogEvent(DialogEvent event, boolean updateEvents)
  {
    if (updateEvents)
    {
      DialogEvent savedEvent = null;
      for (DialogEvent dialogEvent : dialogEvents)
      {
        if (dialogEvent.equals(event))
        {
          savedEvent = dialogEvent;
          break;
        }
      }
      if (savedEvent != null)
      {
        dialogEvents.remove(savedEvent);
      }
    }
    try
    {
      Field field = getClass().getField(event.getText());
      field.setAccessible(true);
      DialogListener listener = (DialogListener) field.get(this);
      DialogClickHub.getInstance().removeListener(listener, event);
    }
    catch (IllegalArgumentException e)
    {
      Logging.error("FragmentUsingDialog", "removeDialogEvent(): IllegalArgumentException during Reflection");
    }
    catch (IllegalAccessException e)
    {
      Logging.error("FragmentUsingDialog", "removeDialogEvent(): IllegalAccessException during Reflection");
    }
    catch (NoSuchFieldException e)
    {
      Logging.error("FragmentUsingDialog", "removeDialogEvent(): NoSuchFieldException during Reflection");
    }
  }

  /**
   * Walks the children recursively. The order of instanceof checks matters. Button is tested
   * before TextView because it is a TextView. EditText is excluded from the TextView branch so it
   * gets its own branch. ListView is tested before the generic ViewGroup branch, so its children
   * are not walked.
   */
  private boolean releaseViews(ViewGroup root)
  {
    for (int i = 0; i < root.getChildCount(); ++i)
    {
      View currentView = root.getChildAt(i);
      currentView.destroyDrawingCache();
      if (currentView instanceof ImageButton)
      {
        ImageButton imgBtn = (ImageButton) currentView;

        Drawable drawable = imgBtn.getDrawable();
        if (drawable != null)
          drawable.setCallback(null);
        imgBtn.setOnClickListener(null);
      }
      else if (currentView instanceof Button)
      {
        Button btn = (Button) currentView;
        Drawable drawable = btn.getBackground();
        if (drawable != null)
          drawable.setCallback(null);
        btn.setOnClickListener(null);
      }
      else if (currentView instanceof TextView && !(currentView instanceof EditText))
      {
        TextView tv = (TextView) currentView;
        tv.setBackgroundDrawable(null);
        tv.setOnClickListener(null);
      }
      else if (currentView instanceof EditText)
      {
        EditText et = (EditText) currentView;
        et.setBackgroundDrawable(null);
        et.setOnEditorActionListener(null);
        et.setOnClickListener(null);
      }
      else if (currentView instanceof ListView)
      {
        ListView lv = (ListView) currentView;
        lv.setAdapter(null);
        lv.destroyDrawingCache();
        lv.setOnItemClickListener(null);
      }
      else if (currentView instanceof ViewGroup)
      {
        ViewGroup viewGroup = (ViewGroup) currentView;
        // Children are released before the group's own background callback is cleared.
        releaseViews(viewGroup);
        final Drawable background = viewGroup.getBackground();
        if (null != background)
        {
          background.setCallback(null);
        }
      }
    }
    return true;
  }
}
