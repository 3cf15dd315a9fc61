/*
 * Static wrapper that resolves relative gravity through Android's Gravity.getAbsoluteGravity.
 */
package app.core;

import android.view.Gravity;

class GravityHelper {

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return Gravity.getAbsoluteGravity(gravity, layoutDirection);
    }
}
