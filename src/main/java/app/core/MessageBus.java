package app.core;

/**
 * Contract for creating plain or text-input dialog builders and for adding or removing dialog
 * events tied to an owner object.
 */
public interface MessageBus {

    void addStandardNegativeEvent(int dialogId);

    void removeDialogEvent(Object owner, DialogEvent event);

    void addDialogEvent(Object owner, DialogEvent event);

    DialogBuilder createDialog();

    DialogBuilder createTextInputDialog(String text);

    DialogBuilder getPending();
}
