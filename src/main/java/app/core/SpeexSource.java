/*
 * Wraps a native Speex audio source. It is active only when given initialized SpeexParams and
 * native creation succeeds.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class SpeexSource extends ConnectionHandle
{
    final SpeexParams params;

    SpeexSource(NativeAudioInterface audioInterface,long audioHandle, AudioParams param)
    {
        super(audioHandle, param);
        boolean init = false;
        SpeexParams tmp = null;
        // Parameters of any other type leave params null and the source inactive; the error is
        // still logged.
        if ( param instanceof SpeexParams)
        {
            tmp = (SpeexParams) param;
            init = param.getInitialized();
            if ( init )
                init = audioInterface.createAudioSourceSpeex(audioHandle, param.sampleRate, param.bitsPerSample, tmp.framesPerPacket, tmp.reserved, tmp.bitrate, tmp.quality, tmp.complexity, tmp.vbr, tmp.vadEnabled, tmp.dtxEnabled);
        }
        this.params = tmp;
        this.setActive(init);


        if ( !init )
            Logging.error("SourceSpeex", "create valid speex source failed");
    }
}
