/*
 * Owns a queue of decoded multimedia commands and a worker thread, and dispatches each command by
 * type in handleTVCommand, mostly to AudioManager2. The singleton is created lazily, and
 * construction starts the thread and initialises VoIP on AudioManager2, so the first getInstance()
 * has those side effects. destroy() interrupts and joins the worker before clearing the instance.
 * Video data, pings and frame acks are accepted and ignored, and the two enums turn wire codes
 * into codec and quit values.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MultimediaManager {
    private static MultimediaManager instance = null;
    protected final Thread workerThread = new MultimediaThread(this);
    /**
     * A LinkedBlockingQueue with no capacity is unbounded, so put() in enqueue never waits for
     * space.
     */
    final BlockingQueue<DecodedCommand> queue = new LinkedBlockingQueue();


    private MultimediaManager() {
        Logging.info("MultimediaManager", "create");
        // The thread starts inside the constructor, before getInstance has stored the new
        // instance.
        this.workerThread.start();
        AudioManager2.getInstance().initVoip();
    }

    public static MultimediaManager getInstance() {
        if (instance == null) {
            instance = new MultimediaManager();
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    private void shutdown() {
        Logging.info("MultimediaManager", "shutdown");
        try {
            this.workerThread.interrupt();
            // join() waits for the worker to end; if the caller is interrupted while waiting, the
            // error is logged and destroy still clears the instance.
            this.workerThread.join();
            return;
        } catch (InterruptedException interruptedException) {
            Logging.error("MultimediaManager", "interrupted in close " + interruptedException.getMessage());
            interruptedException.printStackTrace();
        }
    }

    public final void enqueue(DecodedCommand cmd) {
        try {
            // If the caller is interrupted while putting, the command is dropped and only a stack
            // trace is printed.
            this.queue.put(cmd);
            return;
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }

    final void handleTVCommand(DecodedCommand dc) {
        // Video, ping and frame-ack commands end in a silent break; types with no case are logged
        // as unknown.
        switch (dc.initCommandType()) {
            case TVCmdMMInit:
                handleMMInit(dc);
                break;
            case TVCmdMMQuit:
                handleMMQuit(dc);
                break;
            case TVCmdMMAudData:
                handleMMAudData(dc);
                break;
            case TVCmdMMVidData:
            case TVCmdMMPing:
            case TVCmdMMVideoFrameAck:
                break;
            case TVCmdInitRemoteAudio:
                handleRemoteInit(dc);
                break;
            case TVCmdRemoteAudioData:
                handleRemoteAudioData(dc);
                break;
            case TVCmdMMNoiseGateEnable:
                handleNoiseGateEnable(dc);
                break;
            case TVCmdMMAdjust:
                handleMMAdjust(dc);
                break;
            default:
                Logging.error("MultimediaManager", "handleTVCommand - unknown command: " + dc);
                break;
        }
    }

    private void handleMMInit(DecodedCommand command) {
        // A parameter length of 0 means the field was absent, so the codec stays CodNul and is
        // logged as not implemented.
        Command3.IntParam codecParam = command.getInt(TVCommandType.MMChangeCodecField.TVCmdMMChangeCodec_type);
        AudioCodec codec = AudioCodec.CodNul;
        if (codecParam.length > 0) {
            codec = AudioCodec.fromCode(codecParam.value);
        }
        switch (codec) {
            // Only Speex goes on to AudioManager2; every other codec, including an unknown code
            // mapped to CodNul, is only logged.
            case CodAudSpeex:
                AudioManager2.getInstance().handleMMInit(command);
                return;
            default:
                Logging.error("MultimediaManager", "handleMMInit : codec not implemented " + codec);
                return;
        }
    }

    private void handleMMQuit(DecodedCommand command) {
        // An absent type field leaves MM_Nothing, which returns quietly; only MM_Audio reaches
        // AudioManager2, while MM_Video and MM_End are logged as not implemented.
        Command3.ByteParam typeParam = command.getByte(TVCommandType.MMQuitField.TVCmdMMQuit_type);
        MultimediaQuitFlag flag = MultimediaQuitFlag.MM_Nothing;
        if (typeParam.length > 0) {
            flag = MultimediaQuitFlag.fromValue(typeParam.value);
        }
        switch (flag) {
            case MM_Audio:
                AudioManager2.getInstance().handleMMQuit(command);
                return;
            case MM_Nothing:
                return;
            default:
                Logging.error("MultimediaManager", "handleMMQuit : flag not implemented " + flag);
                break;
        }
    }

    private void handleMMAudData(DecodedCommand command) {
        AudioManager2.getInstance().handleMMAudData(command);
    }

    private void handleNoiseGateEnable(DecodedCommand command) {
        AudioManager2.getInstance().handleNoiseGateEnable(command);
    }

    private void handleMMAdjust(DecodedCommand command) {
        AudioManager2.getInstance().handleMMAdjust(command);
    }

    private void handleRemoteAudioData(DecodedCommand command) {
        AudioManager2.getInstance().handleRemoteAudioData(command);
    }

    private void handleRemoteInit(DecodedCommand command) {
        AudioManager2.getInstance().handleRemoteInit(command);
    }


    /**
     * Codes run 0 to 6 in declaration order, which fromCode depends on: it indexes allCodecs by
     * the code itself, so code 1 gives CodAudSpeex and anything outside 0..6 gives CodNul.
     */
    public enum AudioCodec {
        CodNul(0),
        CodAudSpeex(1),
        CodAudRaw(2),
        CodAudVorbis(3),
        CodVidTheora(4),
        CodVidRaw(5),
        CodAudOpus1(6);

        private static List<AudioCodec> allCodecs = new ArrayList();
        int code;

        static {
            // Copies values() into allCodecs in ordinal order once, when the enum is loaded.
            AudioCodec[] codecs = values();
            int i = 0;
            int j = codecs.length;
            while (i < j) {
                allCodecs.add(codecs[i]);
                i += 1;
            }
        }

        AudioCodec(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        public static AudioCodec fromCode(int code) {
            AudioCodec codec = CodNul;
            if ((code > -1) && (code < values().length)) {
                codec = allCodecs.get(code);
            }
            return codec;
        }
    }

    public enum MultimediaQuitFlag {
        MM_Nothing(0),
        MM_Audio(1),
        MM_Video(2),
        MM_End(128);

        /**
         * Keys are the byteValues 0, 1, 2 and 128, one per flag.
         */
        private static Map<Integer, MultimediaQuitFlag> codeToFlag = new HashMap();
        int byteValue;

        static {

            for (MultimediaQuitFlag flag : values()) {
                codeToFlag.put(flag.byteValue, flag);
            }
        }

        MultimediaQuitFlag(int type) {
            this.byteValue = type;
        }

        /**
         * Narrowing cast: MM_End's 128 becomes -128 as a Java byte, which fromValue maps back to
         * MM_End.
         */
        public final byte toByte() {
            return (byte) this.byteValue;
        }

        public static MultimediaQuitFlag fromValue(int value) {
            MultimediaQuitFlag flag = MM_Nothing;
            // Anything below -128 or above 255 skips the lookup and stays MM_Nothing.
            if ((value > -129) && (value < 256)) {
                // The byte is read as unsigned, so -128 and 128 both give MM_End; values with no
                // flag give MM_Nothing.
                MultimediaQuitFlag found = codeToFlag.get(Integer.valueOf(value & 0xFF));
                if (found != null) {
                    flag = found;
                }
            }
            return flag;
        }
    }
}
