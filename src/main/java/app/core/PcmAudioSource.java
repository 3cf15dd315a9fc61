/*
 * Creates a native PCM audio source for the stream only when the params report themselves as
 * initialized, and marks the handle active only if native creation succeeded; the SpeexParams
 * field is always null here.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.audio.NativeAudioInterface;

public class PcmAudioSource extends ConnectionHandle
{
	final SpeexParams source;

	PcmAudioSource(NativeAudioInterface nativeIface, long streamId, AudioParams params)
	{
        super(streamId, params);

        boolean successful = params.getInitialized();
        if (successful) {
            successful = nativeIface.createAudioSourcePCM(streamId, params.sampleRate, params.bitsPerSample);
        }
		else
            Logging.error("SourcePCM", "invalid params for pcm source - " + params);
		source = null;
		setActive(successful);

        // This logs both an uninitialized-params failure and a failed native call.
        if (!successful)
        	Logging.error("SourcePCM", "create valid pcm source failed");
	}
}
