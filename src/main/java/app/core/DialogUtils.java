/*
 * A lazily created MessageBus that builds dialogs and links dialog events to listeners by
 * reflection. addDialogEvent and removeDialogEvent keep a local list of events without duplicates.
 * They then read the public field named by the event's text from the owner object and register or
 * unregister that DialogListener with DialogClickHub. addStandardNegativeEvent uses this object as
 * the owner, so its standardEventDialogNegative field receives the Negative click.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DialogUtils implements MessageBus {

    public final DialogListener standardEventDialogNegative = new StandardDialogCallback(this);
    private ArrayList<DialogEvent> dialogEvents = new ArrayList();
    public static MessageBus instance;

    public static final MessageBus getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    @Override
    public DialogBuilder getPending() {
        // Pending dialogs are not offered by this bus; the call always throws.
        throw new UnsupportedOperationException("only in RC");
    }

    @Override
    public final DialogBuilder createDialog() {
        return new DialogFragmentImpl();
    }

    @Override
    public final DialogBuilder createTextInputDialog(String text) {
        return new TextInputDialog(text);
    }

    @Override
    public final void addDialogEvent(Object owner, DialogEvent dialogEvent) {
        DialogEvent existingEvent = null;
        // Duplicates are detected with DialogEvent.equals. An equal event already held is not
        // added again, but its listener is still registered below.
        for (DialogEvent j : this.dialogEvents) {
            if (j.equals(dialogEvent)) {
                existingEvent = j;
                break;
            }
        }
        if (existingEvent == null) {
            this.dialogEvents.add(dialogEvent);
        }
        try {
            // the event text names a public DialogListener field of the target
            Field field = owner.getClass().getField(dialogEvent.getText());
            // getField finds only public fields, including inherited ones. An unknown name lands
            // in the NoSuchFieldException branch, and nothing is registered.
            field.setAccessible(true);
            DialogListener dialogListener = (DialogListener) field.get(owner);
            DialogClickHub.getInstance().addListener(dialogListener, dialogEvent);
        } catch (IllegalArgumentException e) {
            Logging.error("TVDialogUtils", "addDialogEvent(): IllegalArgumentException during Reflection");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logging.error("TVDialogUtils", "addDialogEvent(): IllegalAccessException during Reflection");
        } catch (NoSuchFieldException e) {
            Logging.error("TVDialogUtils", "addDialogEvent(): NoSuchFieldException during Reflection");
        }
    }

    @Override
    public final void addStandardNegativeEvent(int dialogId) {
        // Binds the dialog id to this object's standardEventDialogNegative field as a Negative
        // event.
        addDialogEvent(this, new DialogEvent("standardEventDialogNegative", dialogId, DialogEvent.DialogEventType.Negative));
    }

    @Override
    public final void removeDialogEvent(Object owner, DialogEvent event) {
        // Only the first equal event is removed. The break right after remove stops the loop from
        // iterating the list it just changed.
        for (DialogEvent held : dialogEvents) {
            if (!held.equals(event)) continue;
            dialogEvents.remove(held);
            break;
        }
        try {
            // The listener is resolved the same way as in addDialogEvent, so the owner and event
            // text must match those used when it was added.
            Field field = owner.getClass().getField(event.getText());
            field.setAccessible(true);
            DialogListener dialogListener = (DialogListener) field.get(owner);
            DialogClickHub.getInstance().removeListener(dialogListener, event);
        } catch (IllegalArgumentException e) {
            Logging.error("TVDialogUtils", "removeDialogEvent(): IllegalArgumentException during Reflection");
        } catch (IllegalAccessException e) {
            Logging.error("TVDialogUtils", "removeDialogEvent(): IllegalAccessException during Reflection");
        } catch (NoSuchFieldException e) {
            Logging.error("TVDialogUtils", "removeDialogEvent(): NoSuchFieldException during Reflection");
        }
    }
}
