/*
 * Speex encoder settings, taken from a received codec-change command or from fixed defaults, and
 * written back by toCommand. Both constructors always mark the object initialized.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class SpeexParams extends AudioParams
{
    final int framesPerPacket;
    /**
     * Always 0; passed to the native source and sink along with the other settings.
     */
    final int reserved;
    final int bitrate;
    final int quality;
    final int complexity;
    final int vbr;
    final int vadEnabled;
    final int dtxEnabled;

    public SpeexParams(DecodedCommand cmd)
    {
        // Defaults used for any field the command lacks. Each missing field is logged, but the
        // object is still marked initialized.
        int framesPerPacket = 4;
        int bitrate = 2048;
        int complexity = 5;
        int quality = 5;
        int vbr = 1;
        int vad = 1;
        int dtx = 1;

        // For example, a command carrying only fpp 2 yields fpp 2, bitrate 2048, complexity and
        // quality 5, and vbr, vad and dtx 1.
        Command3.IntParam fpp = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_fpp);
        if ( fpp.length > 0 )
            framesPerPacket = fpp.value;
        else
        {
            Logging.error("SpeexParams", "fpp not set in command");
        }
        Command3.IntParam bitrateInt = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_bitrate);
        if ( bitrateInt.length > 0 )
            bitrate = bitrateInt.value;
        else
        {
            Logging.error("SpeexParams", "bitrate not set in command");
        }
        Command3.IntParam vbrInt = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_vbr);
        if ( vbrInt.length > 0 )
            vbr = vbrInt.value;
        else
        {
            Logging.error("SpeexParams", "vbr not set in command");
        }

        Command3.IntParam cmplxInt = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_cmplx);
        if ( cmplxInt.length > 0 )
            complexity = cmplxInt.value;
        else
        {
            Logging.error("SpeexParams", "cmplx not set in command");
        }

        Command3.IntParam qualInt = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_qual);
        if ( qualInt.length > 0 )
            quality = qualInt.value;
        else
        {
            Logging.error("SpeexParams", "qual not set in command");
        }

        Command3.IntParam vadInt = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_vad);
        if ( vadInt.length > 0 )
            vad = vadInt.value;
        else
        {
            Logging.error("SpeexParams", "vad not set in command");
        }

        Command3.IntParam dtxInt = cmd.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_dtx);
        if ( dtxInt.length > 0 )
            dtx = dtxInt.value;
        else
        {
            Logging.error("SpeexParams", "dtx not set in command");
        }

        this.framesPerPacket = framesPerPacket;
        this.reserved = 0;
        this.bitrate = bitrate;
        this.quality = quality;
        this.complexity = complexity;
        this.vbr = vbr;
        this.vadEnabled = vad;
        this.dtxEnabled = dtx;
        this.setInitialized(true);
    }

    /**
     * Same defaults as the command constructor, without reading any command.
     */
    public SpeexParams()
    {
        int framesPerPacket = 4;
        int bitrate = 2048;
        int complexity = 5;
        int quality = 5;
        int vbr = 1;
        int vad = 1;
        int dtx = 1;

        this.framesPerPacket = framesPerPacket;
        this.reserved = 0;
        this.bitrate = bitrate;
        this.quality = quality;
        this.complexity = complexity;
        this.vbr = vbr;
        this.vadEnabled = vad;
        this.dtxEnabled = dtx;
        this.setInitialized(true);
    }


    /**
     * The base-class fields are written first, then the Speex type code and the seven Speex
     * settings. A null command is logged and returned as null.
     */
    @Override
    public final DecodedCommand toCommand(DecodedCommand cmd)
    {
        if ( cmd != null )
        {
            cmd = super.toCommand(cmd);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_type, MultimediaManager.AudioCodec.CodAudSpeex.getCode());
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_bitrate, bitrate);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_vbr, vbr);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_cmplx, complexity);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_qual, quality);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_vad, vadEnabled);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_dtx, dtxEnabled);
            cmd.setInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_spx_fpp, framesPerPacket);
        }
        else
        {
            Logging.error("SpeexParams", "toCommand: no input");
        }
        return cmd;
    }

}
