/*
 * Contract for entries in the options list: whether to offer them, what to do when picked, and
 * their row view.
 */
package app.core;

import android.view.View;

public interface OptionItem {
   boolean isAvailable();
   void onSelected();
   View getView();
}
