/*
 * Registers a handle with the native audio layer as a raw file audio source and marks it active
 * only if the parameters are non-null and initialized and the native creation call returns true.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class RawAudioSource extends ConnectionHandle {
    final SpeexParams sourceHandle;

    RawAudioSource(NativeAudioInterface nativeInterface, long handle, AudioParams audioParams) {
        super(handle, audioParams);
        boolean valid = false;
        if (audioParams != null) {
            valid = audioParams.getInitialized();
            if (valid) {
                valid = nativeInterface.createAudioSourceFile(handle, audioParams.sampleRate, audioParams.bitsPerSample);
            }
        }

        // sourceHandle stays null for this source type.
        this.sourceHandle = null;
        this.setActive(valid);
        if (!valid) {
            Logging.error("SourceFileRaw", "create valid raw file source failed");
        }

    }
}
