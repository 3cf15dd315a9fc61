/*
 * Interface exposing an InputMethod state and a PreferredResolution session value.
 */
package app.core;

public interface InputMethodDialog {

    InputMethod getState();
    PreferredResolution getSession();

}
