/*
 * Wraps a native mixed audio source. It is active only when params exist, are initialized and
 * native creation succeeds; otherwise an error is logged.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class MixedSource extends ConnectionHandle
{
    final SpeexParams params;

    MixedSource(NativeAudioInterface audioInterface,long audioHandle, AudioParams param)
    {
        super(audioHandle, param);
        boolean init = false;
        if ( param != null )
        {
            init = param.getInitialized();
            if ( init )
                init = audioInterface.createAudioSourceMixed(audioHandle, param.sampleRate, param.bitsPerSample);
        }
        // Always null here; mixed sources keep no Speex parameters.
        this.params = null;
        this.setActive(init);


        if ( !init )
            Logging.error("SourceMixed", "create valid mixed source failed");
    }
}
