/*
 * Holds PCM audio settings (sample rate, bits per sample and channel count) and writes them into a
 * codec-change command through toCommand. The public constructor fills in defaults of 16000 Hz, 16
 * bits and mono, and marks the object initialized.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class AudioParams {

    int sampleRate;
    int bitsPerSample;
    int channels;

    private boolean initialized = false;

    public AudioParams() {

        sampleRate = 16000;
        bitsPerSample = 16;
        channels = 1;
        setInitialized(true);
    }

    /**
     * This constructor leaves initialized false, so getInitialized reports false until a caller
     * invokes setInitialized(true).
     */
    AudioParams(int aSampleRate, int aBitsPerSample, int aChannels) {

        sampleRate = aSampleRate;
        bitsPerSample = aBitsPerSample;
        channels = aChannels;
    }

    public boolean getInitialized() {

        return initialized;
    }

    protected void setInitialized(boolean initialized) {

        this.initialized = initialized;
    }

    /**
     * Returns the same command object after setting the three wav fields. Null input is only
     * logged, and null is returned.
     */
    protected DecodedCommand toCommand(DecodedCommand command) {

        if (command != null) {
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_wav_bps, bitsPerSample);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_wav_chan, channels);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_wav_sps, sampleRate);
        } else {
            Logging.error("AudioParams", "toCommand: no input");
        }

        return command;
    }

}
