/*
 * Outcomes of a screen capture attempt, each tagged with a fixed numeric code.
 */
package app.core;

public enum ScreenCaptureResult {
    Unknown(0),
    DeniedByUser(1),
    ScreenGrabbingFailed(2);

    private ScreenCaptureResult(int c) {
        code = c;
    }

    private final int code;
}
