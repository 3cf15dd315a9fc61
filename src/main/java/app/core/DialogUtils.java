package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DialogUtils implements MessageBus {

    public final DialogListener standardEventDialogNegative = new StandardDialogCallback(this);
    private ArrayList<DialogEvent> dialogEvents = new ArrayList();
    public static MessageBus instance;

    /**
     * Created on the first call and reused after that.
     */
    public static final MessageBus getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    @Override
    public DialogBuilder getPending() {
        throw new UnsupportedOperationException("only in RC");
    }

    @Override
    public final DialogBuilder getResult() {
        return new DialogFragmentImpl();
    }

    @Override
    public final DialogBuilder request(String text) {
        return new TextInputDialog(text);
    }

    /**
     * Records the event unless an equal one is already held. It then adds to DialogClickHub the
     * listener stored in the target's field named by the event text.
     */
    @Override
    public final void removeListener(Object name, DialogEvent dialogEvent) {
        DialogEvent existingEvent = null;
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
            Field field = name.getClass().getField(dialogEvent.getText());
            field.setAccessible(true);
            DialogListener dialogListener = (DialogListener) field.get(name);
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
    public final void request(int i) {
        // Binds dialog id i to this object's standardEventDialogNegative field as a Negative
        // event.
        removeListener(this, new DialogEvent("standardEventDialogNegative", i, DialogEvent.DialogEventType.Negative));
    }

    /**
     * Forgets the first recorded event equal to the given one, then removes the matching field's
     * listener from DialogClickHub.
     */
    @Override
    public final void addListener(Object object, DialogEvent string) {
        for (DialogEvent event : dialogEvents) {
            if (!event.equals(string)) continue;
            // Breaking straight after remove keeps the for-each iterator from throwing
            // ConcurrentModificationException.
            dialogEvents.remove(event);
            break;
        }
        try {
            // getField finds only public fields, including inherited ones, so the listener field
            // must be public.
            Field field = object.getClass().getField(string.getText());
            field.setAccessible(true);
            DialogListener dialogListener = (DialogListener) field.get(object);
            DialogClickHub.getInstance().removeListener(dialogListener, string);
        } catch (IllegalArgumentException e) {
            Logging.error("TVDialogUtils", "removeDialogEvent(): IllegalArgumentException during Reflection");
        } catch (IllegalAccessException e) {
            Logging.error("TVDialogUtils", "removeDialogEvent(): IllegalAccessException during Reflection");
        } catch (NoSuchFieldException e) {
            Logging.error("TVDialogUtils", "removeDialogEvent(): NoSuchFieldException during Reflection");
        }
    }
}
