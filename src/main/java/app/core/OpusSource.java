/*
 * Wraps a native Opus audio source built from OpusParams. It is active only for initialized Opus
 * params whose native creation succeeds.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class OpusSource extends ConnectionHandle
{
    final OpusParams params;

    OpusSource(NativeAudioInterface audioInterface,long audioHandle, AudioParams param)
    {
        super(audioHandle, param);
        boolean init = false;
        OpusParams tmp = null;
        // Parameters of any other type leave params null and the source inactive.
        if (param instanceof OpusParams)
        {
            tmp = (OpusParams) param;
            init = param.getInitialized();
            if ( init )
                init = audioInterface.createAudioSourceOpus(audioHandle, param.sampleRate, param.bitsPerSample, param.channels, tmp.framesPerPacket, tmp.frameSize);
        }
        this.params = tmp;
        this.setActive(init);


        if ( !init )
            Logging.error("SourceCelt", "create valid speex source failed");
    }
}
