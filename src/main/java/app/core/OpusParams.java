/*
 * Opus codec settings read from a received command and written back by toCommand. The object is
 * initialized only when the codec is Opus and all four remaining fields are present.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class OpusParams extends AudioParams
{
    int frameSize;
    int framesPerPacket;

    public OpusParams(DecodedCommand command)
    {
        // The superclass is seeded with 48000, 16 and 2 first; channels and sampleRate are later
        // overwritten from the command when present.
        super(48000, 16, 2);
        Command3.IntParam codec = command.getInt(TVCommandType.AudioCodecParam.Codec);
        // Fields are read in a chain, and each is read only if the previous one was present. A
        // command with codec, frame size and channels but no sample rate keeps those two values,
        // logs the gap and stays uninitialized.
        if (codec.length > 0)
        {
            // Any codec other than Opus is logged and leaves every field at its default.
            if (MultimediaManager.AudioCodec.fromCode(codec.value) != MultimediaManager.AudioCodec.CodAudOpus1)
            {
                Logging.error("OpusParams", "wrong codec type: "+codec.value);
            }
            else
            {

                Command3.IntParam frameSize = command.getInt(TVCommandType.AudioCodecParam.FrameSize);
                if (frameSize.length > 0)
                {
                    this.frameSize = frameSize.value;
                    Command3.IntParam channels = command.getInt(TVCommandType.AudioCodecParam.Channels);
                    if (channels.length > 0)
                    {
                        this.channels = channels.value;

                        Command3.IntParam samplePerSecond = command.getInt(TVCommandType.AudioCodecParam.SampleRate);
                        if (samplePerSecond.length > 0)
                        {
                            this.sampleRate = samplePerSecond.value;
                            Command3.IntParam framesPerPacket = command.getInt(TVCommandType.AudioCodecParam.FramesPerPacket);
                            if (framesPerPacket.length > 0)
                            {
                                this.framesPerPacket = framesPerPacket.value;
                                this.setInitialized(true);
                            }
                            else
                                Logging.error("OpusParams", "undefined frames per packet count");
                        }
                        else
                            Logging.error("OpusParams", "undefined samples per second count");
                    }
                    else
                        Logging.error("OpusParams", "undefined channel count");
                }
                else
                    Logging.error("OpusParams", "undefined frame size");
            }
        }
        else
            Logging.error("OpusParams", "undefined codec type");
    }


    /**
     * Writes the Opus code and all five fields whether or not the object is initialized, and does
     * not call super.toCommand. A null command is logged and returned as null.
     */
    @Override
    public final DecodedCommand toCommand(DecodedCommand cmd)
    {
        if ( cmd != null )
        {
            cmd.setInt(TVCommandType.AudioCodecParam.Codec, MultimediaManager.AudioCodec.CodAudOpus1.getCode());
            cmd.setInt(TVCommandType.AudioCodecParam.FrameSize, frameSize);
            cmd.setInt(TVCommandType.AudioCodecParam.Channels, channels);
            cmd.setInt(TVCommandType.AudioCodecParam.SampleRate, sampleRate);
            cmd.setInt(TVCommandType.AudioCodecParam.FramesPerPacket,framesPerPacket);
        }
        else
        {
            Logging.error("OpusParams", "toCommand: no input");
        }
        return cmd;
    }
}
