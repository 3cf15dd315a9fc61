/*
 * Runnable that shows or hides the session page's controls, inflating them from a view stub the
 * first time they are shown.
 */
package app.core;

import android.view.View;
import android.view.ViewStub;

// Changes the visibility of the session page's controls.
class DeferredVisibility implements Runnable {
   final SessionActivity host;
   final boolean visible;

   DeferredVisibility(SessionActivity host, boolean visible) {
      this.host = host;
      this.visible = visible;
   }

   @Override
   public void run() {
      ViewStub stub = (ViewStub) host.findViewById(AppResources.ViewIds.stub);
      // Showing goes through the stub while it is still in the layout. Otherwise, and when hiding,
      // the subtree's visibility is set directly, and INVISIBLE keeps its layout space.
      if (stub != null && visible) {
         stub.setVisibility(View.VISIBLE);
      } else {
         View activity = host.findViewById(AppResources.ViewIds.subTree);
         int visibility = visible ? View.VISIBLE : View.INVISIBLE;
         if (null != activity) {
            activity.setVisibility(visibility);
         }
      }
   }
}
