/*
 * Adds fixed Speex encoder settings to the PCM defaults and writes both sets into a codec-change
 * command. toCommand first lets the base class fill in the wav sample rate, bits and channels. It
 * then sets the codec type to the Speex code and adds bitrate, VBR, complexity, quality, VAD, DTX
 * and frames per packet.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class AudioParamsMixed extends AudioParams {

    final int framesPerPacket;
    final int fillValue;

    final int bitrate;
    final int quality;
    final int complexity;
    final int vbr;
    final int vad;
    final int dtx;

    /**
     * The base no-arg constructor runs implicitly first, so the PCM fields already hold 16000 Hz,
     * 16 bits and mono before these Speex values are set.
     */
    public AudioParamsMixed() {

        framesPerPacket = 5;
        fillValue = 0;
        bitrate = 2048;
        quality = 5;
        complexity = 5;
        vbr = 1;
        vad = 1;
        dtx = 1;
        setInitialized(true);
    }

    @Override
    public final DecodedCommand toCommand(DecodedCommand command) {

        // With null input no field is written, the error is logged and null is returned.
        if (command != null) {
            // set base params
            command = super.toCommand(command);
            // set codec params
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_type, MultimediaManager.AudioCodec.CodAudSpeex.getCode());
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_bitrate, bitrate);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_vbr, vbr);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_cmplx, complexity);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_qual, quality);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_vad, vad);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_dtx, dtx);
            command.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_fpp, framesPerPacket);

        } else {
            Logging.error("AudioParamsMixed", "toCommand: no input");
        }

        return command;
    }
}
