/*
 * Forwards each auth response's system info type and value, unchanged, to the observer manager's
 * publish method.
 */
package app.core;

class RouterAuthListener implements AuthCallback {

    final ObserverManager handler;

    RouterAuthListener(ObserverManager handler)
    {
        this.handler = handler;
    }

    @Override
    public void onAuthResponse(SystemInfoType systemInfoType, TypedValue value) {
        handler.publish(systemInfoType, value);
    }
}
