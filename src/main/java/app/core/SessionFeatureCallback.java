/*
 * Widget selection listener that makes the session page's widget choice exclusive. Every change
 * first clears all widgets, then applies the new state for the given feature.
 */
package app.core;

class SessionFeatureCallback implements SessionListeners.WidgetSelectionListener {
   final SessionActivity host;

   SessionFeatureCallback(SessionActivity host) {
      this.host = host;
   }

   @Override
   public void onWidgetSelectionChanged(FeatureType feature, boolean selected) {
      // deselect all widgets before applying the new selection
      host.clearWidgetSelection();
      host.setWidgetSelection(feature, selected);
   }
}
