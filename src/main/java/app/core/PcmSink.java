/*
 * Wraps a native PCM audio sink. It is enabled only when the params are initialized and native
 * creation succeeds.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class PcmSink extends TrackedItem
{
    final SpeexParams params;

    PcmSink(NativeAudioInterface audioInterface, long audioHandle, AudioParams param)
    {
        super(audioHandle, param);
        // param is dereferenced directly, so it must not be null.
        boolean init = param.getInitialized();
        if (init)
            init = audioInterface.createAudioSinkPCM(audioHandle, param.sampleRate, param.bitsPerSample);
        // Always null; a PCM sink keeps no Speex parameters.
        this.params = null;
        this.setEnabled(init);


        if ( !init )
            Logging.error("PCMParams", "create valid pcm source failed");
    }
}
