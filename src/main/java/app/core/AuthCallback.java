/*
 * Callback that receives an authentication response in interpreted and raw form.
 */
package app.core;

public interface AuthCallback {
    void onAuthResponse(SystemInfoType interpretedResult, TypedValue rawResult);
}
