/*
 * Wraps a native Speex audio sink. It is enabled only when given initialized SpeexParams and the
 * native call succeeds.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class SpeexSink extends TrackedItem
{
    final SpeexParams params;

    SpeexSink(NativeAudioInterface audioInterface, long audioHandle, AudioParams param)
    {
        super(audioHandle, param);
        boolean init = false;
        SpeexParams tmp = null;
        // Parameters of any other type leave params null and the sink disabled.
        if (param instanceof SpeexParams)
        {
            tmp = (SpeexParams) param;
            init = param.getInitialized();
            if ( init )
                init = audioInterface.createAudioSinkSpeex(audioHandle, param.sampleRate, param.bitsPerSample, tmp.framesPerPacket, tmp.reserved, tmp.bitrate, tmp.quality, tmp.complexity, tmp.vbr, tmp.vadEnabled, tmp.dtxEnabled);
        }
        this.params = tmp;
        this.setEnabled(init);


        if ( !init )
            Logging.error("SpeexParams", "create valid speex source failed");
    }
}
