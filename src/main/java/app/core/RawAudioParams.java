/*
 * Supplies constant raw-audio parameters that are marked initialized at construction; toCommand
 * adds nothing and returns the given command.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class RawAudioParams extends AudioParams
{
	final int sampleRate2 = 16000;
	final int bufferSize; // = 1280

	public RawAudioParams()
	{
		// 16000 / 50 gives 320 samples, and multiplying by 4 gives the 1280-byte buffer.
		bufferSize = 1 * sampleRate2 / 50 * 4;

        // init with constant values
        setInitialized(true);
	}

	@Override
    public final DecodedCommand toCommand(DecodedCommand cmd)
	{
		if (cmd == null)
			Logging.error("AudioParamsFileRAW", "toCommand: no input");

		return cmd;
	}

}
