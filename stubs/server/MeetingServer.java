/*
 * STAND-IN, NOT A PRODUCT SERVER. The real servers of this meeting client can't be had; this
 * single file replaces all of them for tests and for the README start:
 *   - the master server (TCP commands CMD_MASTERCOMMAND(_ENCRYPTED): Reg, Login, SetPublicKey,
 *     SetSignatureKey, GetPublicKey, GetSignatureKey, ConnectToMeeting, RequestRoute2,
 *     GetUDPConnectivity, RequestInstantSupport, ActivateLicense - the last always refused),
 *   - the keep-alive host (identify, router ping/pong, beeps, account login against --account),
 *   - the meeting router (identify, connect to the meeting, router password challenge, meeting
 *     session key, meeting control: participants and streams, relay of stream data between the
 *     participants of one meeting ID),
 *   - the meeting's presenter (version negotiation and authentication over directed data, an
 *     image file shared as the presenter's screen, cursor, pause/resume, recording consent,
 *     remote control grant/withhold, chat, phone-conference data).
 * It is written from what the client's own code sends and expects (app.core: CCommandParser,
 * IncomingPacket, MessageCrypto, MasterCommand/MasterResponse/MasterConnector, IdentifyPacket,
 * RequestConnectPacket, CmdHandlerMeetingAuthentication, SignedAndCryptedSessionKey, AesOfbCipher,
 * DirectedCommandHandler, NegotiationHelper/AuthenticateHandler, CmdHandlerMeetingControl,
 * StreamManager, StreamCommandHandler, DataStreamIn/Out, StreamPacket, Command3, MeetingSession,
 * RemoteCursor, KeepAliveManager) but uses none of the client's classes: its own framing,
 * bit rotation, command container, PBKDF2 and AES-OFB, so a fault on one side is not hidden by the
 * same code on the other. Only the JDK is used.
 *
 * Run:   java stubs/server/MeetingServer.java --meeting m123-456-789:secret --screen shot.png
 * Tests: stubs.server.MeetingServer s = MeetingServer.start(5938, "--meeting", "m123456789:pw"); ... s.stop();
 * Options: see usage() below. Meetings, passwords, accounts and phone data come only from the
 * command line or from --config FILE (one option per line, without or with the leading "--").
 * Lines typed on standard input (or given with --on-join, separated by ';') drive the presenter:
 * see presenterCommand().
 */

package stubs.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class MeetingServer
{
    // ------------------------------------------------------------------------------------------
    // Wire constants (ids as the client's Command2.CommandId lists them)
    // ------------------------------------------------------------------------------------------
    static final int MAGIC_V1 = 0x2417, MAGIC_V2 = 0x3011;
    static final int CMD_IDENTIFY = 0x0a, CMD_REQUESTCONNECT = 0x0b, CMD_DISCONNECT = 0x0d,
        CMD_MASTERCOMMAND = 0x12, CMD_MASTERRESPONSE = 0x13, CMD_NOPARTNERCONNECT = 0x15,
        CMD_SESSIONMODE = 0x17, CMD_KEEPALIVEBEEP = 0x1b, CMD_MASTERCOMMAND_ENCRYPTED = 0x1d,
        CMD_REQUESTKEEPALIVE2 = 0x28, CMD_BUDDY = 0x2e, CMD_BUDDY_ENCRYPTED = 0x31,
        CMD_ENDSESSION = 0x35, CMD_MEETING_CONTROL = 0x39, CMD_MEETING_AUTHENTICATION = 0x3b,
        CMD_ACK = 0x3f, CMD_DATA_STREAM = 0x6b, CMD_DATA_DIRECTED = 0x6d;

    /** Commands whose payload travels bit-rotated (the client's encoders call rotateLeft). */
    static boolean isRotated(int cmd, boolean fromClient)
    {
        switch (cmd)
        {
            case CMD_IDENTIFY: case CMD_REQUESTCONNECT: case CMD_MASTERCOMMAND: case CMD_MASTERRESPONSE:
            case CMD_MASTERCOMMAND_ENCRYPTED: case 0x1e: case CMD_SESSIONMODE: case CMD_ENDSESSION:
            case CMD_REQUESTKEEPALIVE2: case CMD_BUDDY_ENCRYPTED: case CMD_MEETING_CONTROL:
            case CMD_MEETING_AUTHENTICATION: case CMD_DATA_DIRECTED:
                return true;
            default:
                return false;
        }
    }

    // Meeting authentication (ConferenceMessage) codes and field ids
    static final int MA_ROUTER_AUTH = 4, MA_ROUTER_AUTH_RESPONSE = 5, MA_AUTH_RESULT = 2, MA_CONFERENCE_INFO = 7,
        MA_REQUEST_AUTH = 1;
    // Meeting control (MeetingCommand) codes
    static final int MC_REGISTER_STREAM = 1, MC_CLOSE_STREAM = 2, MC_SUBSCRIBE_STREAM = 3, MC_ADD_PARTICIPANT = 4,
        MC_REMOVE_PARTICIPANT = 5, MC_END_SESSION = 9, MC_PM_COMMAND = 11;
    // Stream header / property ids of MeetingCommand
    static final int F_SOURCE = 1, F_DESTINATION = 2, F_STREAM_ID = 3, F_ERROR = 4;
    static final int SP_TYPE = 100, SP_PRIORITY = 101, SP_DEFAULT_ENABLED = 102, SP_TOLERATES_LOSS = 103,
        SP_PRIVATE = 104, SP_COMPRESSION = 105, SP_CACHED = 106, SP_REQUIRED_FEATURES = 107;
    static final int PP_TYPE = 100, PP_NAME = 101, PP_VISIBLE = 102, PP_COMPAT = 106;
    // Command3 ParamId
    static final int P_COMMAND_NUMBER = 255, P_COMMAND_CLASS = 254, P_RESPONSE_TO = 250, P_SENDER = 248,
        P_TARGET = 247, P_STREAM_ID = 246, P_KNOWN_STREAM = 245;
    static final int CLASS_TV = 4, CLASS_BUDDY = 3, CLASS_MEETING = 6, CLASS_MEETING_AUTH = 8;
    // TV command (TVCommand3) codes
    static final int TV_DISPLAY_PARAMS = 1, TV_UPDATE = 2, TV_UPDATE_RECEIVED = 3, TV_AUTHENTICATE = 5, TV_CHAT = 6,
        TV_INFO = 7, TV_CURSOR = 12, TV_CONNECTION_MODE = 13, TV_SHOW_MARKER = 15, TV_CLIENT_INPUT_DISABLE = 19,
        TV_ECHO = 21, TV_ASK_CONFIRMATION = 22, TV_SEND_ACCESS_CONTROL = 23, TV_DATA_CACHE = 36, TV_MM_INIT = 41,
        TV_MM_QUIT = 42, TV_MM_AUD_DATA = 43, TV_TELEPHONE_CONFERENCE = 48, TV_INFO_BEFORE_AUTH = 49,
        TV_MM_ADJUST = 50, TV_MM_NOISE_GATE = 54, TV_WHITEBOARD = 60, TV_DISPLAY = 64, TV_CONFIRM_RECORDING = 81;
    static final String[] TV_NAMES = new String[82];
    static
    {
        String[][] n = {{"1", "DisplayParams"}, {"2", "Update"}, {"3", "UpdateReceived"}, {"4", "Mouse"}, {"5", "Authenticate"},
            {"6", "Chat"}, {"7", "Info"}, {"8", "Key"}, {"12", "Cursor"}, {"13", "ConnectionMode"}, {"15", "ShowMarker"},
            {"19", "ClientInputDisable"}, {"21", "Echo"}, {"22", "AskConfirmation"}, {"23", "SendAccessControl"},
            {"36", "DataCache"}, {"41", "MMInit"}, {"42", "MMQuit"}, {"43", "MMAudData"}, {"46", "MMPing"},
            {"48", "TelephoneConference"}, {"49", "InfoBeforeAuthentication"}, {"50", "MMAdjust"},
            {"54", "MMNoiseGateEnable"}, {"60", "Whiteboard"}, {"64", "Display"}, {"65", "NewParticipantUpAndRunning"},
            {"81", "ConfirmSessionRecording"}};
        for (String[] e : n)
            TV_NAMES[Integer.parseInt(e[0])] = e[1];
    }
    static String tvName(int code)
    {
        return code >= 0 && code < TV_NAMES.length && TV_NAMES[code] != null ? "TVCmd" + TV_NAMES[code] : "TVCmd#" + code;
    }
    /** TV commands relayed from one participant to the others; everything else goes to the presenter only. */
    static final int[] RELAYED_TV = {TV_CHAT, TV_WHITEBOARD, TV_MM_INIT, TV_MM_QUIT, TV_MM_AUD_DATA, TV_MM_ADJUST,
        TV_MM_NOISE_GATE, TV_SHOW_MARKER};

    // Stream types (OutgoingStreams.OutgoingStreamType)
    static final int ST_MISC = 1, ST_SCREEN = 2, ST_AUDIO = 3, ST_CHAT = 5;

    // ------------------------------------------------------------------------------------------
    // Logging
    // ------------------------------------------------------------------------------------------
    static final SimpleDateFormat TS = new SimpleDateFormat("HH:mm:ss.SSS");
    static void log(String who, String msg)
    {
        String ts;
        synchronized (TS)
        {
            ts = TS.format(new Date());
        }
        System.out.println(ts + " [" + who + "] " + msg);
        System.out.flush();
    }

    // ------------------------------------------------------------------------------------------
    // Little-endian helpers
    // ------------------------------------------------------------------------------------------
    static byte[] le32(int v)
    {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }
    static byte[] le64(long v)
    {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++)
            b[i] = (byte) (v >> (8 * i));
        return b;
    }
    static int rd32(byte[] b, int o)
    {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }
    static long rd64(byte[] b, int o)
    {
        long v = 0;
        for (int i = 7; i >= 0; i--)
            v = v << 8 | (b[o + i] & 0xff);
        return v;
    }
    static byte[] utf16z(String s)
    {
        return (s + "\0").getBytes(StandardCharsets.UTF_16LE);
    }
    static String fromUtf16z(byte[] b)
    {
        String s = new String(b, StandardCharsets.UTF_16LE);
        return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
    }
    static String hex(byte[] b, int max)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length && i < max; i++)
            sb.append(String.format("%02x", b[i] & 0xff));
        if (b.length > max)
            sb.append("..");
        return sb.toString();
    }
    static String keyString(long key)
    {
        return (int) (key >> 32) + "/" + (int) key;
    }

    // ------------------------------------------------------------------------------------------
    // Bit rotation. The client's rotateLeft (applied by every encoder) moves the whole payload,
    // read as one bit string from byte 0's top bit onwards, one bit towards the end; the last bit
    // wraps round to the front. Decoding moves it back.
    // ------------------------------------------------------------------------------------------
    static byte[] rotateForWire(byte[] in)
    {
        int n = in.length;
        byte[] out = new byte[n];
        if (n == 0)
            return out;
        int carry = in[n - 1] & 1;
        for (int i = 0; i < n; i++)
        {
            int v = in[i] & 0xff;
            out[i] = (byte) ((v >>> 1) | (carry << 7));
            carry = v & 1;
        }
        return out;
    }
    static byte[] rotateFromWire(byte[] in)
    {
        int n = in.length;
        byte[] out = new byte[n];
        if (n == 0)
            return out;
        int carry = (in[0] & 0x80) >>> 7;
        for (int i = n - 1; i >= 0; i--)
        {
            int v = in[i] & 0xff;
            out[i] = (byte) (((v << 1) & 0xff) | carry);
            carry = (v & 0x80) >>> 7;
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------
    // Command container ("BCommand"): command byte, parameter count, then per parameter its id,
    // a little-endian int length and the data.
    // ------------------------------------------------------------------------------------------
    static final class Cmd
    {
        final int code;
        final LinkedHashMap<Integer, byte[]> params = new LinkedHashMap<>();

        Cmd(int code)
        {
            this.code = code & 0xff;
        }
        Cmd(int code, int commandClass)
        {
            this(code);
            params.put(P_COMMAND_CLASS, new byte[] {(byte) commandClass});
        }
        Cmd set(int id, byte[] v)
        {
            params.put(id & 0xff, v);
            return this;
        }
        Cmd i32(int id, int v)
        {
            return set(id, le32(v));
        }
        Cmd i64(int id, long v)
        {
            return set(id, le64(v));
        }
        Cmd bool(int id, boolean v)
        {
            return set(id, new byte[] {(byte) (v ? 1 : 0)});
        }
        Cmd u8(int id, int v)
        {
            return set(id, new byte[] {(byte) v});
        }
        Cmd str16(int id, String s)
        {
            return set(id, utf16z(s));
        }
        Cmd str8(int id, String s)
        {
            return set(id, s.getBytes(StandardCharsets.UTF_8));
        }
        byte[] get(int id)
        {
            return params.get(id & 0xff);
        }
        boolean has(int id)
        {
            return params.containsKey(id & 0xff);
        }
        int getI32(int id, int dflt)
        {
            byte[] b = get(id);
            return b != null && b.length >= 4 ? rd32(b, 0) : dflt;
        }
        long getI64(int id, long dflt)
        {
            byte[] b = get(id);
            return b != null && b.length >= 8 ? rd64(b, 0) : (b != null && b.length == 4 ? rd32(b, 0) : dflt);
        }
        boolean getBool(int id, boolean dflt)
        {
            byte[] b = get(id);
            return b != null && b.length > 0 ? b[0] != 0 : dflt;
        }
        String getStr16(int id)
        {
            byte[] b = get(id);
            return b == null ? null : fromUtf16z(b);
        }
        String getStr8(int id)
        {
            byte[] b = get(id);
            if (b == null)
                return null;
            String s = new String(b, StandardCharsets.UTF_8);
            return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
        }
        byte[] encode()
        {
            int size = 2;
            for (byte[] v : params.values())
                size += 5 + v.length;
            ByteBuffer bb = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            bb.put((byte) code).put((byte) params.size());
            for (Map.Entry<Integer, byte[]> e : params.entrySet())
            {
                bb.put((byte) (int) e.getKey());
                bb.putInt(e.getValue().length);
                bb.put(e.getValue());
            }
            return bb.array();
        }
        Cmd copy()
        {
            Cmd c = new Cmd(code);
            c.params.putAll(params);
            return c;
        }
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder("cmd " + code + " {");
            for (Map.Entry<Integer, byte[]> e : params.entrySet())
                sb.append(' ').append(e.getKey()).append(':').append(e.getValue().length).append('b');
            return sb.append(" }").toString();
        }
    }

    /** Incremental decoder for a byte stream of commands (buffered across packets). */
    static final class CmdReader
    {
        private byte[] buf = new byte[0];
        private int len = 0;

        void add(byte[] data)
        {
            if (len + data.length > buf.length)
                buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + data.length));
            System.arraycopy(data, 0, buf, len, data.length);
            len += data.length;
        }
        /** The next complete command, or null while bytes are missing. */
        Cmd next()
        {
            if (len < 2)
                return null;
            int count = buf[1];   // a signed byte on the client too
            int pos = 2;
            Cmd c = new Cmd(buf[0]);
            for (int i = 0; i < count; i++)
            {
                if (len - pos < 5)
                    return null;
                int id = buf[pos] & 0xff;
                int plen = rd32(buf, pos + 1);
                if (plen < 0)
                    throw new IllegalStateException("negative parameter length");
                if (len - pos - 5 < plen)
                    return null;
                c.params.put(id, Arrays.copyOfRange(buf, pos + 5, pos + 5 + plen));
                pos += 5 + plen;
            }
            System.arraycopy(buf, pos, buf, 0, len - pos);
            len -= pos;
            return c;
        }
        int pending()
        {
            return len;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Crypto: PBKDF2-HMAC-SHA1 (HMAC written out, so an empty password works), AES-OFB, RSA
    // ------------------------------------------------------------------------------------------
    static byte[] sha1(byte[]... parts)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] p : parts)
                md.update(p);
            return md.digest();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    static byte[] hmacSha1(byte[] key, byte[] msg)
    {
        byte[] k = key.length > 64 ? sha1(key) : key;
        byte[] k0 = Arrays.copyOf(k, 64);
        byte[] ipad = new byte[64], opad = new byte[64];
        for (int i = 0; i < 64; i++)
        {
            ipad[i] = (byte) (k0[i] ^ 0x36);
            opad[i] = (byte) (k0[i] ^ 0x5c);
        }
        return sha1(opad, sha1(ipad, msg));
    }
    static byte[] pbkdf2(byte[] password, byte[] salt, int iterations, int length)
    {
        byte[] out = new byte[length];
        int blocks = (length + 19) / 20;
        for (int b = 1; b <= blocks; b++)
        {
            byte[] u = hmacSha1(password, concat(salt, new byte[] {(byte) (b >> 24), (byte) (b >> 16), (byte) (b >> 8), (byte) b}));
            byte[] t = u.clone();
            for (int i = 1; i < iterations; i++)
            {
                u = hmacSha1(password, u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }
            System.arraycopy(t, 0, out, (b - 1) * 20, Math.min(20, length - (b - 1) * 20));
        }
        return out;
    }
    /** As the client's PBKDF2.deriveDefaultKey: salt = SHA-1 of the seed's 4 LE bytes, 1000 rounds, 32 bytes. */
    static byte[] deriveDefaultKey(byte[] password, int seed)
    {
        return pbkdf2(password, sha1(le32(seed)), 1000, 32);
    }
    /** The response the client sends to a router challenge (CmdHandlerMeetingAuthentication). */
    static byte[] routerResponse(String password, int salt, int clientId, int challenge)
    {
        byte[] h = deriveDefaultKey(password.getBytes(StandardCharsets.UTF_16LE), salt);
        h = deriveDefaultKey(h, clientId);
        return deriveDefaultKey(h, challenge);
    }
    static byte[] concat(byte[]... parts)
    {
        int n = 0;
        for (byte[] p : parts)
            n += p.length;
        byte[] out = new byte[n];
        int o = 0;
        for (byte[] p : parts)
        {
            System.arraycopy(p, 0, out, o, p.length);
            o += p.length;
        }
        return out;
    }
    /**
     * AES-OFB with the stream packet IV: 8 LE bytes of (streamId << 32 | packetId) followed by
     * bytes 8..15 of the meeting IV (AesOfbCipher.resetIv as StreamCommandHandler calls it).
     */
    static byte[] streamCrypt(byte[] keyIv, int streamId, int packetId, byte[] data)
    {
        try
        {
            long counter = ((long) streamId << 32) | packetId;
            byte[] iv = concat(le64(counter), Arrays.copyOfRange(keyIv, 40, 48));
            Cipher c = Cipher.getInstance("AES/OFB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(iv));
            return c.doFinal(data);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    static byte[] rsaBlocks(int mode, java.security.Key key, byte[] data, int blockIn)
    {
        try
        {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int o = 0; o < data.length || o == 0; o += blockIn)
                out.write(c.doFinal(data, o, Math.min(blockIn, data.length - o)));
            return out.toByteArray();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
    static PublicKey publicKey(byte[] der)
    {
        try
        {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        catch (Exception e)
        {
            return null;
        }
    }
    static PrivateKey readPkcs8Pem(File f) throws Exception
    {
        String pem = new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
        String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
    }

    // ------------------------------------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------------------------------------
    static final class MeetingDef
    {
        final int number;
        final String password;
        final String title;

        MeetingDef(int number, String password, String title)
        {
            this.number = number;
            this.password = password;
            this.title = title;
        }
    }

    static int parseMeetingNumber(String s)
    {
        if (s == null)
            return 0;
        s = s.trim();
        if (s.startsWith("m") || s.startsWith("M"))
            s = s.substring(1);
        s = s.replace("-", "").replace(" ", "");
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    static String usage()
    {
        return String.join("\n",
            "usage: java stubs/server/MeetingServer.java [options]",
            "  --bind ADDR              address to listen on (default 127.0.0.1)",
            "  --port N                 TCP port (default 5938; the client always dials 5938)",
            "  --advertise HOST         host named in master replies as router / keep-alive host (default: bind address)",
            "  --meeting ID[:PASSWORD[:TITLE]]  a meeting it knows, e.g. m123-456-789:secret (repeatable)",
            "  --account USER:PASSWORD  an account it knows (repeatable; keep-alive account login)",
            "  --config FILE            more options, one per line ('#' starts a comment)",
            "  --master-key FILE        PKCS#8 PEM private half of the client's built-in master key",
            "                           (default: stubs/master-key.pem in the working directory or a parent of it,",
            "                           else ./master-key.pem or ../master-key.pem)",
            "  --screen FILE            PNG/JPEG shared as the presenter's screen",
            "  --band N                 rows per JPEG update rectangle (default 128)",
            "  --presenter NAME         presenter's display name (default Presenter)",
            "  --presenter-id N         presenter's client id (default 900000001)",
            "  --phone COUNTRY|CODE|NUMBER[|COST]  dial-in line of the phone conference (repeatable)",
            "  --pin PIN                phone-conference PIN; --phone-text TEXT custom conference text",
            "  --on-join 'CMD;CMD'      presenter commands run for each participant after it joined",
            "  --max-auth-failures N    wrong passwords before the router closes the line (default 6)",
            "  --license-type N         licence type in login and meeting replies (default 0)",
            "presenter commands (stdin or --on-join): pause | resume | stop (display state) |",
            "  screen FILE (new display parameters and image) | refresh (image again) | cursor X Y |",
            "  record [ID] (recording-consent request) | control on|off (grant/withhold remote control) |",
            "  chat TEXT | phone (phone-conference data again) | end (end the meeting) | list | help | quit");
    }

    final String bind;
    final int port;
    final String advertise;
    final Map<Integer, MeetingDef> meetingDefs = new LinkedHashMap<>();
    final Map<String, String> accounts = new LinkedHashMap<>();
    final List<String[]> phoneLines = new ArrayList<>();
    String conferencePin = "", phoneText = "";
    String screenFile;
    int band = 128;
    String presenterName = "Presenter";
    final int presenterId;
    final List<String> onJoin = new ArrayList<>();
    int maxAuthFailures = 6;
    int licenseType = 0;
    PrivateKey masterKey;

    // ------------------------------------------------------------------------------------------
    // Server state
    // ------------------------------------------------------------------------------------------
    final SecureRandom random = new SecureRandom();
    final KeyPair presenterSignature;
    final AtomicInteger nextClientId = new AtomicInteger(300000001 + 1000 * new SecureRandom().nextInt(100000));
    final Map<Integer, byte[]> clientPublicKeys = new ConcurrentHashMap<>();
    final Map<Integer, byte[]> clientSignatureKeys = new ConcurrentHashMap<>();
    final Map<Integer, Meeting> meetings = new ConcurrentHashMap<>();
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    final AtomicInteger connCounter = new AtomicInteger();
    ServerSocket serverSocket;
    Thread acceptThread;
    volatile boolean running;

    MeetingServer(List<String> args) throws Exception
    {
        Map<String, String> single = new HashMap<>();
        List<String> all = new ArrayList<>();
        expandArgs(args, all);
        for (int i = 0; i < all.size(); i++)
        {
            String a = all.get(i);
            String v = i + 1 < all.size() ? all.get(i + 1) : null;
            switch (a)
            {
                case "--help": case "-h":
                    System.out.println(usage());
                    throw new IllegalArgumentException("help");
                case "--meeting":
                {
                    String[] p = need(a, v).split(":", 3);
                    int number = parseMeetingNumber(p[0]);
                    if (number == 0)
                        throw new IllegalArgumentException("bad meeting id " + p[0]);
                    meetingDefs.put(number, new MeetingDef(number, p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "Meeting " + p[0]));
                    i++;
                    break;
                }
                case "--account":
                {
                    String[] p = need(a, v).split(":", 2);
                    accounts.put(p[0], p.length > 1 ? p[1] : "");
                    i++;
                    break;
                }
                case "--phone":
                    phoneLines.add(need(a, v).split("\\|", -1));
                    i++;
                    break;
                case "--on-join":
                    for (String c : need(a, v).split(";"))
                        if (!c.trim().isEmpty())
                            onJoin.add(c.trim());
                    i++;
                    break;
                case "--bind": case "--port": case "--advertise": case "--master-key": case "--screen": case "--band":
                case "--presenter": case "--presenter-id": case "--pin": case "--phone-text": case "--max-auth-failures":
                case "--license-type":
                    single.put(a, need(a, v));
                    i++;
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + a + "\n" + usage());
            }
        }
        bind = single.getOrDefault("--bind", "127.0.0.1");
        port = Integer.parseInt(single.getOrDefault("--port", "5938"));
        advertise = single.getOrDefault("--advertise", bind.equals("0.0.0.0") ? InetAddress.getLocalHost().getHostAddress() : bind);
        screenFile = single.get("--screen");
        band = Integer.parseInt(single.getOrDefault("--band", "128"));
        presenterName = single.getOrDefault("--presenter", presenterName);
        presenterId = Integer.parseInt(single.getOrDefault("--presenter-id", "900000001"));
        conferencePin = single.getOrDefault("--pin", "");
        phoneText = single.getOrDefault("--phone-text", "");
        maxAuthFailures = Integer.parseInt(single.getOrDefault("--max-auth-failures", "6"));
        licenseType = Integer.parseInt(single.getOrDefault("--license-type", "0"));
        masterKey = loadMasterKey(single.get("--master-key"));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        presenterSignature = g.generateKeyPair();
    }

    private static String need(String opt, String v)
    {
        if (v == null)
            throw new IllegalArgumentException(opt + " needs a value");
        return v;
    }

    private static void expandArgs(List<String> args, List<String> out) throws IOException
    {
        for (int i = 0; i < args.size(); i++)
        {
            if (args.get(i).equals("--config") && i + 1 < args.size())
            {
                List<String> fromFile = new ArrayList<>();
                for (String line : Files.readAllLines(new File(args.get(++i)).toPath(), StandardCharsets.UTF_8))
                {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#"))
                        continue;
                    String[] kv = line.split("\\s+", 2);
                    fromFile.add(kv[0].startsWith("--") ? kv[0] : "--" + kv[0]);
                    if (kv.length > 1)
                        fromFile.add(kv[1]);
                }
                expandArgs(fromFile, out);
            }
            else
                out.add(args.get(i));
        }
    }

    private static PrivateKey loadMasterKey(String path)
    {
        List<String> candidates = new ArrayList<>();
        if (path != null)
            candidates.add(path);
        else
        {
            // stubs/master-key.pem in the working directory or one of its parents
            for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
                candidates.add(new File(d, "stubs/master-key.pem").getPath());
            candidates.addAll(Arrays.asList("master-key.pem", "../master-key.pem"));
        }
        for (String c : candidates)
        {
            File f = new File(c);
            if (f.isFile())
            {
                try
                {
                    PrivateKey k = readPkcs8Pem(f);
                    log("server", "master key loaded from " + f);
                    return k;
                }
                catch (Exception e)
                {
                    log("server", "cannot read master key " + f + ": " + e);
                }
            }
        }
        log("server", "WARNING: no master key (looked at " + candidates + "): encrypted master commands can't be read");
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Start / stop
    // ------------------------------------------------------------------------------------------
    /** Starts a server with these options (same as the command line) and returns once it listens. */
    public static MeetingServer start(String... args) throws Exception
    {
        MeetingServer s = new MeetingServer(Arrays.asList(args));
        s.listen();
        return s;
    }

    /** Starts a server on the given port (overrides any --port in args). */
    public static MeetingServer start(int port, String... args) throws Exception
    {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        a.add("--port");
        a.add(String.valueOf(port));
        MeetingServer s = new MeetingServer(a);
        s.listen();
        return s;
    }

    /** The port it listens on (useful with port 0). */
    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    void listen() throws IOException
    {
        System.setProperty("java.awt.headless", "true");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(bind), port));
        running = true;
        log("server", "listening on " + bind + ":" + getPort() + ", advertising " + advertise + ", meetings "
            + meetingDefs.keySet() + ", accounts " + accounts.keySet() + (screenFile != null ? ", screen " + screenFile : ""));
        acceptThread = new Thread(() -> {
            while (running)
            {
                try
                {
                    Socket s = serverSocket.accept();
                    s.setTcpNoDelay(true);
                    Conn c = new Conn(this, s, connCounter.incrementAndGet());
                    conns.add(c);
                    Thread t = new Thread(c, "conn-" + c.no);
                    t.setDaemon(true);
                    t.start();
                }
                catch (IOException e)
                {
                    if (running)
                        log("server", "accept failed: " + e);
                }
            }
        }, "MeetingServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the listening socket and every connection. */
    public void stop()
    {
        running = false;
        try
        {
            if (serverSocket != null)
                serverSocket.close();
        }
        catch (IOException ignored)
        {
        }
        for (Conn c : conns)
            c.close("server stopped");
        try
        {
            if (acceptThread != null)
                acceptThread.join(2000);
        }
        catch (InterruptedException ignored)
        {
        }
        log("server", "stopped");
    }

    public static void main(String[] args) throws Exception
    {
        MeetingServer s;
        try
        {
            s = new MeetingServer(Arrays.asList(args));
        }
        catch (IllegalArgumentException e)
        {
            if (!"help".equals(e.getMessage()))
                System.err.println(e.getMessage());
            System.exit("help".equals(e.getMessage()) ? 0 : 2);
            return;
        }
        s.listen();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty())
                continue;
            if (line.equals("quit") || line.equals("exit"))
                break;
            s.presenterCommand(line, null);
        }
        // stdin closed: keep serving until killed
        if (line == null)
            Thread.currentThread().join();
        s.stop();
        System.exit(0);
    }

    // ------------------------------------------------------------------------------------------
    // Meetings, participants, streams
    // ------------------------------------------------------------------------------------------
    /** What the master handed out for one ConnectToMeeting, found again by the router. */
    static final class Ticket
    {
        final int meeting, accessKey, salt, clientId;

        Ticket(int meeting, int accessKey, int salt, int clientId)
        {
            this.meeting = meeting;
            this.accessKey = accessKey;
            this.salt = salt;
            this.clientId = clientId;
        }
    }
    final Map<Integer, Ticket> ticketsByAccessKey = new ConcurrentHashMap<>();
    final Map<Integer, Ticket> ticketsByClient = new ConcurrentHashMap<>();

    final class Stream
    {
        final int id;
        final long owner;
        final Participant ownerPart;   // null for the presenter's streams
        final int type;
        final int priority;
        final boolean priv, defaultEnabled, toleratesLoss;
        final long dest;
        final long requiredFeatures;
        final CmdReader reader = new CmdReader();
        int lastPacketIn = 0;

        Stream(int id, long owner, Participant ownerPart, int type, int priority, boolean priv, long dest,
               boolean defaultEnabled, boolean toleratesLoss, long requiredFeatures)
        {
            this.id = id;
            this.owner = owner;
            this.ownerPart = ownerPart;
            this.type = type;
            this.priority = priority;
            this.priv = priv;
            this.dest = dest;
            this.defaultEnabled = defaultEnabled;
            this.toleratesLoss = toleratesLoss;
            this.requiredFeatures = requiredFeatures;
        }
        /** The register-stream command as StreamManager.handleStreamRegistered reads it. */
        Cmd registerCommand()
        {
            Cmd c = new Cmd(MC_REGISTER_STREAM, CLASS_MEETING);
            c.i64(F_SOURCE, owner).i32(F_STREAM_ID, id).i32(F_ERROR, 0).i32(SP_TYPE, type).u8(SP_PRIORITY, priority)
                .i32(SP_COMPRESSION, 1 /* Compression_None */).bool(SP_DEFAULT_ENABLED, defaultEnabled)
                .bool(SP_PRIVATE, priv).bool(SP_CACHED, false).bool(SP_TOLERATES_LOSS, toleratesLoss)
                .i64(SP_REQUIRED_FEATURES, requiredFeatures);
            if (priv)
                c.i64(F_DESTINATION, dest);
            return c;
        }
        boolean visibleTo(Participant p)
        {
            if (ownerPart == p || p.key == owner)
                return false;
            return !priv || dest == p.key;
        }
        @Override
        public String toString()
        {
            return "stream " + id + " (type " + type + (priv ? ", private to " + keyString(dest) : "") + ", owner "
                + keyString(owner) + ")";
        }
    }

    final class Participant
    {
        final Conn conn;
        long key;
        String name = "";
        int type;
        volatile boolean joined;
        final Map<Integer, Integer> packetCounters = new HashMap<>();
        final Map<Integer, Boolean> announced = new HashMap<>();

        Participant(Conn conn)
        {
            this.conn = conn;
        }
        @Override
        public String toString()
        {
            return "'" + name + "' " + keyString(key);
        }
    }

    final class Meeting
    {
        final MeetingDef def;
        final byte[] keyIv = new byte[48];
        final long presenterKey = ((long) presenterId << 32) | 1L;
        final List<Participant> participants = new CopyOnWriteArrayList<>();
        final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        final AtomicInteger nextStreamId = new AtomicInteger(101);
        final Stream pMisc, pScreen, pChat;
        volatile int displayState = 2;   // State_Run
        int frameNumber = 0;
        int cursorX = 40, cursorY = 40;

        Meeting(MeetingDef def)
        {
            this.def = def;
            random.nextBytes(keyIv);
            pMisc = addPresenterStream(ST_MISC, -128);
            pScreen = addPresenterStream(ST_SCREEN, -128);
            pChat = addPresenterStream(ST_CHAT, -128);
            log("meeting " + def.number, "'" + def.title + "' opened, session key " + hex(keyIv, 8) + ", presenter " + keyString(presenterKey));
        }
        private Stream addPresenterStream(int type, int priority)
        {
            Stream s = new Stream(nextStreamId.getAndIncrement(), presenterKey, null, type, priority, false, 0, true, false, 1L);
            streams.put(s.id, s);
            return s;
        }
        List<Participant> joined()
        {
            List<Participant> l = new ArrayList<>();
            for (Participant p : participants)
                if (p.joined)
                    l.add(p);
            return l;
        }
        Participant byKey(long key)
        {
            for (Participant p : participants)
                if (p.key == key)
                    return p;
            return null;
        }
    }

    Meeting meeting(int number)
    {
        MeetingDef def = meetingDefs.get(number);
        if (def == null)
            return null;
        return meetings.computeIfAbsent(number, n -> new Meeting(def));
    }

    // ------------------------------------------------------------------------------------------
    // One TCP connection (master request, keep-alive line or router line)
    // ------------------------------------------------------------------------------------------
    enum RouterState { NONE, CHALLENGED, VERSION_SENT, INFO_SENT, AUTHENTICATED, RESULT_SENT }

    final class Conn implements Runnable
    {
        final MeetingServer srv;
        final Socket socket;
        final int no;
        final OutputStream out;
        String role = "conn";
        int clientId;
        // router
        Meeting meeting;
        Participant part;
        volatile RouterState state = RouterState.NONE;
        int challenge;
        int authFailures;
        Ticket ticket;
        final CmdReader authReader = new CmdReader();
        final CmdReader controlReader = new CmdReader();
        final CmdReader directedReader = new CmdReader();
        final CmdReader buddyReader = new CmdReader();
        final Inflater inflater = new Inflater();
        volatile boolean closed;
        int beeps;

        Conn(MeetingServer srv, Socket socket, int no) throws IOException
        {
            this.srv = srv;
            this.socket = socket;
            this.no = no;
            this.out = socket.getOutputStream();
        }

        String who()
        {
            return role + "#" + no + (clientId != 0 ? " id " + clientId : "");
        }

        @Override
        public void run()
        {
            log(who(), "connected from " + socket.getRemoteSocketAddress());
            try (DataInputStream in = new DataInputStream(socket.getInputStream()))
            {
                while (!closed)
                {
                    int b0 = in.read();
                    if (b0 < 0)
                        break;
                    int magic = b0 | in.readUnsignedByte() << 8;
                    int cmd;
                    int len;
                    if (magic == MAGIC_V1)
                    {
                        cmd = in.readUnsignedByte();
                        len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                    }
                    else if (magic == MAGIC_V2)
                    {
                        byte[] h = new byte[22];
                        in.readFully(h);
                        cmd = (h[0] & 0xff) | (h[1] & 0xff) << 8;
                        len = rd32(h, 2);
                        if (len < 0)
                            throw new IOException("bad V2 length " + len);
                        log(who(), "V2 frame: session " + rd32(h, 6) + " src " + rd32(h, 10) + " dst " + rd32(h, 14) + " seq " + rd32(h, 18));
                    }
                    else
                    {
                        throw new IOException(String.format("bad magic 0x%04x", magic));
                    }
                    byte[] data = new byte[len];
                    in.readFully(data);
                    if (isRotated(cmd, true))
                        data = rotateFromWire(data);
                    try
                    {
                        handle(cmd, data);
                    }
                    catch (RuntimeException e)
                    {
                        log(who(), "error handling command 0x" + Integer.toHexString(cmd) + ": " + e);
                        e.printStackTrace(System.out);
                    }
                }
            }
            catch (EOFException | SocketException e)
            {
                // peer went away
            }
            catch (IOException e)
            {
                log(who(), "read error: " + e.getMessage());
            }
            close("connection closed by peer");
        }

        void close(String why)
        {
            if (closed)
                return;
            closed = true;
            conns.remove(this);
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
            if (part != null && meeting != null)
                leave(meeting, part, why);
            log(who(), why);
        }

        /** Sends one V1 frame; the payload is rotated here when the command's encoder rotates it. */
        synchronized void send(int cmd, byte[] data)
        {
            if (closed)
                return;
            if (data.length > 0xffff)
                throw new IllegalArgumentException("frame too long: " + data.length);
            byte[] body = isRotated(cmd, false) ? rotateForWire(data) : data;
            byte[] frame = new byte[5 + body.length];
            frame[0] = (byte) MAGIC_V1;
            frame[1] = (byte) (MAGIC_V1 >> 8);
            frame[2] = (byte) cmd;
            frame[3] = (byte) body.length;
            frame[4] = (byte) (body.length >> 8);
            System.arraycopy(body, 0, frame, 5, body.length);
            try
            {
                out.write(frame);
                out.flush();
            }
            catch (IOException e)
            {
                log(who(), "write failed: " + e.getMessage());
                closeLater("write failed");
            }
        }

        private void closeLater(String why)
        {
            new Thread(() -> close(why)).start();
        }

        void handle(int cmd, byte[] data)
        {
            switch (cmd)
            {
                case CMD_MASTERCOMMAND:
                case CMD_MASTERCOMMAND_ENCRYPTED:
                    role = "master";
                    handleMaster(this, cmd == CMD_MASTERCOMMAND_ENCRYPTED, data);
                    break;
                case CMD_IDENTIFY:
                    handleIdentify(data);
                    break;
                case CMD_REQUESTKEEPALIVE2:
                {
                    role = "keepalive";
                    ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                    log(who(), "keep-alive request: version " + (data.length >= 4 ? bb.getInt() : -1)
                        + " keepAliveId " + (data.length >= 8 ? bb.getInt() : -1));
                    break;
                }
                case CMD_BUDDY:
                case CMD_BUDDY_ENCRYPTED:
                    role = "keepalive";
                    handleBuddy(this, cmd == CMD_BUDDY_ENCRYPTED, data);
                    break;
                case CMD_KEEPALIVEBEEP:
                    // routers get one every 5 s: log the first and then one a minute
                    if (beeps++ % 12 == 0)
                        log(who(), "beep (" + beeps + " so far)");
                    break;
                case CMD_REQUESTCONNECT:
                    role = "router";
                    handleRequestConnect(this, data);
                    break;
                case CMD_MEETING_AUTHENTICATION:
                    authReader.add(data);
                    for (Cmd c; (c = authReader.next()) != null; )
                        handleMeetingAuth(this, c);
                    break;
                case CMD_DATA_DIRECTED:
                    handleDirected(this, data);
                    break;
                case CMD_MEETING_CONTROL:
                    controlReader.add(data);
                    for (Cmd c; (c = controlReader.next()) != null; )
                        handleMeetingControl(this, c);
                    break;
                case CMD_DATA_STREAM:
                    handleStreamPacket(this, data);
                    break;
                case CMD_ENDSESSION:
                {
                    int reason = data.length >= 4 ? ((data[2] & 0xff) | (data[3] & 0xff) << 8) : -1;
                    log(who(), "end session, reason " + reason);
                    close("ended the session (reason " + reason + ")");
                    break;
                }
                case CMD_DISCONNECT:
                    close("disconnect");
                    break;
                case CMD_ACK:
                    break;
                default:
                    log(who(), "unhandled command 0x" + Integer.toHexString(cmd) + " len " + data.length);
            }
        }

        void handleIdentify(byte[] data)
        {
            ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            if (data.length < 28)
            {
                log(who(), "short identify (" + data.length + " bytes)");
                return;
            }
            clientId = bb.getInt();
            int licence = bb.getInt(), f3 = bb.getInt(), f4 = bb.getInt(), version = bb.getInt(), flags = bb.getInt();
            log(who(), "identify: client " + clientId + " licence " + licence + " " + f3 + "/" + f4 + " version " + version
                + String.format(" flags 0x%x", flags));
            // Our own identify; the client needs field 5 >= 35 (CCommandListener) and reads an
            // eighth int when flag 0x4000 is set.
            ByteBuffer r = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
            r.putInt(presenterId).putInt(0).putInt(400).putInt(3).putInt(41).putInt(0x4106).putInt(1076235152).putInt(0);
            send(CMD_IDENTIFY, r.array());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Master server: "k=v&...[Binary=<bytes>]" in, "code@p1_p2_...[&Binary=<bytes>]" out
    // ------------------------------------------------------------------------------------------
    void handleMaster(Conn c, boolean encrypted, byte[] data)
    {
        byte[] plain = data;
        if (encrypted)
        {
            // little-endian length, RSA blocks for the master key, length, signature by the client's SK
            if (masterKey == null || data.length < 4)
            {
                log(c.who(), "encrypted master command, but no master key: refused");
                masterReply(c, 99, "EncryptionFailed", null);
                return;
            }
            int clen = rd32(data, 0);
            if (clen <= 0 || clen % 128 != 0 || clen + 4 > data.length)
            {
                log(c.who(), "encrypted master command with bad length " + clen);
                masterReply(c, 99, "EncryptionFailed", null);
                return;
            }
            try
            {
                plain = rsaBlocks(Cipher.DECRYPT_MODE, masterKey, Arrays.copyOfRange(data, 4, 4 + clen), 128);
            }
            catch (RuntimeException e)
            {
                log(c.who(), "cannot decrypt master command: " + e.getCause());
                masterReply(c, 99, "EncryptionFailed", null);
                return;
            }
        }
        String text = new String(plain, StandardCharsets.ISO_8859_1);
        byte[] binary = null;
        int bin = text.startsWith("Binary=") ? 0 : text.indexOf("&Binary=");
        if (bin >= 0)
        {
            int start = bin + (bin == 0 ? 7 : 8);
            binary = Arrays.copyOfRange(plain, start, plain.length);
            text = text.substring(0, bin == 0 ? 0 : bin + 1);
        }
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : text.split("&"))
        {
            int eq = kv.indexOf('=');
            if (eq > 0)
                p.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        int id = parseIntOr(p.get("ID"), 0);
        if (id != 0)
            c.clientId = id;
        String f = p.getOrDefault("F", "");
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.remove("MID");
        log(c.who(), (encrypted ? "encrypted " : "") + "master command " + shown + (binary != null ? " + " + binary.length + " binary bytes" : ""));
        switch (f)
        {
            case "Reg":
            {
                int newId = nextClientId.getAndIncrement();
                log(c.who(), "registered new client id " + newId);
                masterReply(c, 0, String.valueOf(newId), null);
                break;
            }
            case "Login":
            {
                if (id == 0)
                {
                    masterReply(c, 0, "UNKNOWN", null);
                    break;
                }
                byte[] pk = clientPublicKeys.get(id), sk = clientSignatureKeys.get(id);
                int checksum = 0;
                if (pk != null && sk != null)
                {
                    for (byte b : pk)
                        checksum += b & 0xff;
                    for (byte b : sk)
                        checksum += b & 0xff;
                }
                // parts: 1 id, 2 licence type, 6 keep-alive host, 7 key checksum (0 = send new
                // keys), 8 udp flags, 9 tcp flags (keep-alive id), 12/13 ping hosts, 14 active,
                // 17 licence level, 18 enterprise, 19/20 machine licences
                String[] parts = {String.valueOf(id), String.valueOf(licenseType), "0", "0", "0", advertise,
                    String.valueOf(checksum), "0", "0", "0", "0", advertise, advertise, "1", "0", "0", "0", "0", "0", "0"};
                log(c.who(), "login ok, keep-alive host " + advertise + (checksum == 0 ? ", asking for new keys" : ", keys known"));
                masterReply(c, 0, String.join("_", parts), null);
                break;
            }
            case "SetPublicKey":
            case "SetSignatureKey":
            {
                if (id == 0 || binary == null || publicKey(binary) == null)
                {
                    log(c.who(), f + ": no id or no usable key");
                    masterReply(c, 100, "Failed", null);
                    break;
                }
                (f.equals("SetPublicKey") ? clientPublicKeys : clientSignatureKeys).put(id, binary);
                log(c.who(), f + ": stored " + binary.length + "-byte key for client " + id);
                masterReply(c, 0, "OK", null);
                break;
            }
            case "GetPublicKey":
            case "GetSignatureKey":
            {
                int of = parseIntOr(p.get("ClientID"), 0);
                byte[] key = of == presenterId ? presenterSignature.getPublic().getEncoded()
                    : (f.equals("GetPublicKey") ? clientPublicKeys : clientSignatureKeys).get(of);
                if (key == null)
                {
                    log(c.who(), f + " " + of + ": unknown");
                    masterReply(c, 0, "UNKNOWN", null);
                }
                else
                {
                    log(c.who(), f + " " + of + ": " + key.length + " bytes");
                    masterReply(c, 0, "OK", key);
                }
                break;
            }
            case "ConnectToMeeting":
            {
                String mid = p.getOrDefault("MeetingID", "");
                int number = parseMeetingNumber(mid);
                MeetingDef def = meetingDefs.get(number);
                if (def == null)
                {
                    log(c.who(), "meeting " + mid + " unknown");
                    masterReply(c, 0, "NOROUTE_MeetingIdNotFound", null);
                    break;
                }
                int accessKey = 1 + random.nextInt(Integer.MAX_VALUE - 1);
                int salt = 1 + random.nextInt(Integer.MAX_VALUE - 1);
                int routerSession = 1 + random.nextInt(1000000);
                Ticket t = new Ticket(number, accessKey, salt, id);
                ticketsByAccessKey.put(accessKey, t);
                ticketsByClient.put(id, t);
                // CONNECT@router_sessionId_partnerId_flags_meetingId_accessKey_licence_timeout_x_salt
                String reply = "CONNECT@" + advertise + "_" + routerSession + "_" + presenterId + "_0_m" + number + "_"
                    + accessKey + "_" + licenseType + "_0_0_" + salt;
                log(c.who(), "meeting m" + number + " found, router " + advertise);
                masterReply(c, 0, reply, null);
                break;
            }
            case "RequestRoute2":
                masterReply(c, 0, "NOROUTE_IdNotFound", null);
                break;
            case "RequestInstantSupport":
                masterReply(c, 0, "NOROUTE_UnknownSupportSessionID", null);
                break;
            case "GetUDPConnectivity":
                masterReply(c, 100, "NoUDP", null);
                break;
            case "ActivateLicense":
                log(c.who(), "licence activation for '" + p.get("License") + "': refused");
                masterReply(c, 0, "INVALID", null);
                break;
            default:
                masterReply(c, 110, "UnknownCommand", null);
        }
    }

    static int parseIntOr(String s, int dflt)
    {
        try
        {
            return s == null ? dflt : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return dflt;
        }
    }

    void masterReply(Conn c, int code, String text, byte[] binary)
    {
        byte[] head = (code + "@" + text + (binary != null ? "&Binary=" : "")).getBytes(StandardCharsets.ISO_8859_1);
        log(c.who(), "master reply " + code + "@" + text + (binary != null ? " + " + binary.length + " binary bytes" : ""));
        c.send(CMD_MASTERRESPONSE, binary != null ? concat(head, binary) : head);
    }

    // ------------------------------------------------------------------------------------------
    // Keep-alive host: buddy commands (client to host: 24-byte header + command; host to client:
    // plain command bytes)
    // ------------------------------------------------------------------------------------------
    static final int BUDDY_ACCOUNT_LOGIN = 4, BUDDY_PING_ROUTER = 35;

    void handleBuddy(Conn c, boolean encrypted, byte[] data)
    {
        if (data.length < 24)
        {
            log(c.who(), "short buddy command");
            return;
        }
        int sender = rd32(data, 4);
        byte[] payload = Arrays.copyOfRange(data, 24, data.length);
        if (encrypted)
        {
            if (payload.length % 128 == 0 && masterKey != null)
            {
                try
                {
                    payload = rsaBlocks(Cipher.DECRYPT_MODE, masterKey, payload, 128);
                }
                catch (RuntimeException e)
                {
                    log(c.who(), "cannot decrypt buddy command from " + sender);
                    return;
                }
            }
            else
            {
                log(c.who(), "buddy command from " + sender + " encrypted with a buddy key this stand-in never handed out: dropped");
                return;
            }
        }
        c.buddyReader.add(payload);
        for (Cmd cmd; (cmd = c.buddyReader.next()) != null; )
        {
            if (cmd.code == BUDDY_PING_ROUTER)
            {
                int type = cmd.getI32(1, 0);
                List<Integer> hops = new ArrayList<>();
                byte[] hv = cmd.get(4);
                for (int o = 0; hv != null && o + 8 <= hv.length; o += 4 + rd32(hv, o))
                    hops.add(rd32(hv, o + 4));
                log(c.who(), "router ping type " + type + " from " + cmd.getI32(3, 0) + " hops " + hops);
                if (type == 1)
                {
                    hops.add(presenterId);
                    ByteArrayOutputStream v = new ByteArrayOutputStream();
                    for (int h : hops)
                    {
                        v.writeBytes(le32(4));
                        v.writeBytes(le32(h));
                    }
                    Cmd pong = new Cmd(BUDDY_PING_ROUTER, CLASS_BUDDY).i32(1, 2).i32(3, presenterId).i32(2, cmd.getI32(3, 0))
                        .set(4, v.toByteArray());
                    log(c.who(), "router pong, hops " + hops);
                    c.send(CMD_BUDDY, pong.encode());
                }
            }
            else if (cmd.code == BUDDY_ACCOUNT_LOGIN)
            {
                handleAccountLogin(c, cmd);
            }
            else
            {
                log(c.who(), "buddy command " + cmd.code + " " + cmd);
            }
        }
    }

    /**
     * Account login (buddy command AccountLogin, answered with AccountLoginResponse). The first
     * step (Challenge) would run SRP through the client's native crypto library; this stand-in
     * answers it with LoginStep Legacy, so the client sends the password itself, and checks that
     * against --account. Unknown accounts and wrong passwords get Status 1 and a message text.
     */
    static final int BUDDY_ACCOUNT_LOGIN_RESPONSE = 20;
    static final int BK_RESPONSE_TO = 0x01, BK_STATUS = 0x02, BK_MESSAGE_NUMBER = 0x03, BK_LOGIN = 0x04,
        BK_PASSWORD = 0x05, BK_ACCOUNT_ID = 0x06, BK_MESSAGE_TEXT = 0x0e, BK_SESSION_ID = 0x16, BK_EMAIL = 0x17,
        BK_LOGIN_STEP = 0xc9;
    final Map<String, Integer> accountIds = new ConcurrentHashMap<>();

    void handleAccountLogin(Conn c, Cmd cmd)
    {
        int number = cmd.getI32(P_COMMAND_NUMBER, 0);
        byte[] stepB = cmd.get(BK_LOGIN_STEP);
        int step = stepB != null && stepB.length > 0 ? stepB[0] : 0;
        String user = cmd.getStr16(BK_LOGIN);
        Cmd r = new Cmd(BUDDY_ACCOUNT_LOGIN_RESPONSE, CLASS_BUDDY).i32(BK_RESPONSE_TO, number);
        if (user == null || !accounts.containsKey(user))
        {
            log(c.who(), "account login step " + step + " for unknown account '" + user + "': refused");
            r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Unknown account");
        }
        else if (step == 1)
        {
            log(c.who(), "account login for '" + user + "': asking for the legacy login step");
            r.i32(BK_STATUS, 0).u8(BK_LOGIN_STEP, 3);
        }
        else if (step == 3)
        {
            byte[] pw = cmd.get(BK_PASSWORD);
            String given = pw == null ? null : fromUtf16z(pw);
            if (accounts.get(user).equals(given))
            {
                int accountId = accountIds.computeIfAbsent(user, u -> 500000 + accountIds.size() + 1);
                log(c.who(), "account '" + user + "' logged in, account id " + accountId);
                r.i32(BK_STATUS, 0).u8(BK_LOGIN_STEP, 4).i32(BK_ACCOUNT_ID, accountId)
                    .i32(BK_SESSION_ID, 1 + random.nextInt(1000000)).str16(BK_EMAIL, user);
            }
            else
            {
                log(c.who(), "account '" + user + "': wrong password");
                r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 2).str16(BK_MESSAGE_TEXT, "Wrong password");
            }
        }
        else
        {
            log(c.who(), "account login step " + step + " for '" + user + "' not offered by this stand-in: refused");
            r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Login step not supported");
        }
        c.send(CMD_BUDDY, r.encode());
    }

    // ------------------------------------------------------------------------------------------
    // Router: connect, password challenge, directed negotiation with the presenter, session key
    // ------------------------------------------------------------------------------------------
    void handleRequestConnect(Conn c, byte[] d)
    {
        if (d.length < 48)
        {
            log(c.who(), "short request-connect");
            return;
        }
        int requestId = rd32(d, 0), number = rd32(d, 4), type = d[43], options = rd32(d, 44);
        log(c.who(), "request connect: from " + requestId + " to " + number + " type " + type + " options " + options);
        if (c.clientId == 0)
            c.clientId = requestId;
        if (type != 2 && type != 3)
        {
            log(c.who(), "only meeting participants are routed here: no partner");
            c.send(CMD_NOPARTNERCONNECT, new byte[0]);
            return;
        }
        Meeting m = meeting(number);
        if (m == null)
        {
            log(c.who(), "meeting " + number + " unknown: no partner");
            c.send(CMD_NOPARTNERCONNECT, new byte[0]);
            return;
        }
        c.meeting = m;
        c.part = new Participant(c);
        m.participants.add(c.part);
        sendChallenge(c);
    }

    void sendChallenge(Conn c)
    {
        c.challenge = random.nextInt();
        c.state = RouterState.CHALLENGED;
        log(c.who(), "router challenge " + c.challenge);
        c.send(CMD_MEETING_AUTHENTICATION, new Cmd(MA_ROUTER_AUTH, CLASS_MEETING_AUTH).i32(100, c.challenge).encode());
    }

    void handleMeetingAuth(Conn c, Cmd cmd)
    {
        if (cmd.code != MA_ROUTER_AUTH_RESPONSE)
        {
            log(c.who(), "meeting-authentication command " + cmd.code + " " + cmd);
            return;
        }
        if (c.meeting == null || c.state != RouterState.CHALLENGED)
        {
            log(c.who(), "router response out of order");
            return;
        }
        byte[] response = cmd.get(100);
        int accessKey = cmd.getI32(101, 0);
        String name = cmd.getStr16(105);
        int ownPid = cmd.getI32(104, 0);
        Ticket t = accessKey != 0 ? ticketsByAccessKey.get(accessKey) : ticketsByClient.get(c.clientId);
        if (t == null || t.meeting != c.meeting.def.number)
        {
            log(c.who(), "router response with access key " + accessKey + " that the master never handed out for this meeting");
            authFailed(c);
            return;
        }
        c.ticket = t;
        byte[] expected = routerResponse(c.meeting.def.password, t.salt, c.clientId, c.challenge);
        boolean ok = response != null && MessageDigest.isEqual(expected, response);
        log(c.who(), "router response from " + ownPid + " '" + name + "': password " + (ok ? "correct" : "WRONG"));
        if (!ok)
        {
            authFailed(c);
            return;
        }
        if (name != null)
            c.part.name = name;
        // Version block for CommandHandler.negotiateProtocol: 12 ASCII bytes, major in chars 3..5
        // (>= 6), minor in chars 7..9.
        byte[] version = "PV 015.000 M".getBytes(StandardCharsets.US_ASCII);
        c.state = RouterState.VERSION_SENT;
        log(c.who(), "presenter: protocol version " + new String(version, StandardCharsets.US_ASCII));
        sendDirected(c, version);
    }

    void authFailed(Conn c)
    {
        c.authFailures++;
        if (c.authFailures >= maxAuthFailures)
        {
            log(c.who(), c.authFailures + " wrong answers: closing");
            c.close("authentication failed");
            return;
        }
        sendChallenge(c);
    }

    void sendDirected(Conn c, byte[] payload)
    {
        ByteBuffer bb = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort((short) 16).putShort((short) 0).put((byte) 0).put((byte) 0).putShort((short) 0).putLong(-1L).put(payload);
        c.send(CMD_DATA_DIRECTED, bb.array());
    }

    void handleDirected(Conn c, byte[] d)
    {
        if (d.length < 16)
        {
            log(c.who(), "short directed packet");
            return;
        }
        int flags = d[7] & 0xff;
        byte[] payload = Arrays.copyOfRange(d, 16, d.length);
        if (c.state == RouterState.VERSION_SENT)
        {
            log(c.who(), "client version answer '" + new String(payload, StandardCharsets.ISO_8859_1) + "'");
            c.state = RouterState.INFO_SENT;
            Cmd info = new Cmd(TV_INFO_BEFORE_AUTH, CLASS_TV).str8(1, "15.0.0").i32(2, 3 /* meeting */)
                .i32(7, presenterId).bool(9, true).i32(11, 2).str8(18, presenterName);
            log(c.who(), "presenter: " + tvName(TV_INFO_BEFORE_AUTH));
            sendDirected(c, info.encode());
            return;
        }
        if ((flags & 8) != 0)
        {
            c.inflater.setInput(payload);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try
            {
                while (!c.inflater.needsInput())
                {
                    int n = c.inflater.inflate(buf);
                    if (n == 0 && c.inflater.needsInput())
                        break;
                    o.write(buf, 0, n);
                }
            }
            catch (Exception e)
            {
                log(c.who(), "bad compressed directed data: " + e);
                return;
            }
            payload = o.toByteArray();
        }
        c.directedReader.add(payload);
        for (Cmd cmd; (cmd = c.directedReader.next()) != null; )
        {
            log(c.who(), "directed " + tvName(cmd.code) + " " + cmd);
            if (cmd.code == TV_INFO_BEFORE_AUTH)
            {
                log(c.who(), "participant info: version " + cmd.getStr8(1) + ", buddy " + cmd.getStr8(4) + ", name " + cmd.getStr8(5) + ", lang " + cmd.getStr8(3));
                // The meeting password was checked by the router: the presenter accepts.
                c.state = RouterState.AUTHENTICATED;
                log(c.who(), "presenter: " + tvName(TV_AUTHENTICATE) + " authenticated");
                sendDirected(c, new Cmd(TV_AUTHENTICATE, CLASS_TV).i32(2, 1).encode());
                // The client answers with TVCmdConnectionMode once its meeting session exists; if
                // that does not come, the result goes out anyway after 3 s.
                Thread t = new Thread(() -> {
                    try
                    {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                    if (c.state == RouterState.AUTHENTICATED && !c.closed)
                    {
                        log(c.who(), "no TVCmdConnectionMode after 3 s: sending the authentication result anyway");
                        sendAuthenticationResult(c);
                    }
                }, "result-timer-" + c.no);
                t.setDaemon(true);
                t.start();
            }
            else if (cmd.code == TV_CONNECTION_MODE)
            {
                sendAuthenticationResult(c);
            }
        }
    }

    void sendConferenceInfo(Conn c)
    {
        if (phoneLines.isEmpty() && conferencePin.isEmpty() && phoneText.isEmpty())
            return;
        Cmd ci = new Cmd(MA_CONFERENCE_INFO, CLASS_MEETING_AUTH).i32(100, phoneLines.isEmpty() ? 2 : 1)
            .set(101, phoneTable()).str16(102, conferencePin).str16(103, phoneText).str16(104, "");
        log(c.who(), "conference info: " + phoneLines.size() + " numbers, PIN '" + conferencePin + "'");
        c.send(CMD_MEETING_AUTHENTICATION, ci.encode());
    }

    /** Records: int length, int 0, four u16-counted UTF-16 strings, int feature (CountryPhoneData). */
    byte[] phoneTable()
    {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String[] line : phoneLines)
        {
            ByteArrayOutputStream rec = new ByteArrayOutputStream();
            rec.writeBytes(le32(0));
            for (int i = 0; i < 4; i++)
            {
                String s = i < line.length ? line[i] : "";
                rec.write(s.length());
                rec.write(s.length() >> 8);
                rec.writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
            }
            rec.writeBytes(le32(0));
            byte[] r = rec.toByteArray();
            all.writeBytes(le32(r.length));
            all.writeBytes(r);
        }
        return all.toByteArray();
    }

    void sendAuthenticationResult(Conn c)
    {
        synchronized (c)
        {
            if (c.state != RouterState.AUTHENTICATED)
                return;
            c.state = RouterState.RESULT_SENT;
        }
        // The client uploads its public key (SetPublicKey) after its master login; wait a little
        // for it if it has not arrived yet.
        for (int i = 0; i < 150 && !clientPublicKeys.containsKey(c.clientId) && !c.closed; i++)
        {
            if (i == 0)
                log(c.who(), "waiting for the public key of client " + c.clientId);
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        byte[] pk = clientPublicKeys.get(c.clientId);
        PublicKey clientKey = pk != null ? publicKey(pk) : null;
        if (clientKey == null)
        {
            log(c.who(), "no public key of client " + c.clientId + " (it uploads one at master login): session key failed");
            c.send(CMD_MEETING_AUTHENTICATION, new Cmd(MA_AUTH_RESULT, CLASS_MEETING_AUTH).i32(100, 6).encode());
            return;
        }
        sendConferenceInfo(c);
        try
        {
            // SignedAndCryptedSessionKey v1: version, then RSA(client PK) of presenter id, client
            // id, AES key+IV (48) and the presenter's SHA1withRSA signature of those 56 bytes.
            byte[] signed = concat(le32(presenterId), le32(c.clientId), c.meeting.keyIv);
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(presenterSignature.getPrivate());
            sig.update(signed);
            byte[] plain = concat(signed, sig.sign());
            byte[] blob = concat(le32(1), rsaBlocks(Cipher.ENCRYPT_MODE, clientKey, plain, 117));
            Cmd r = new Cmd(MA_AUTH_RESULT, CLASS_MEETING_AUTH).i32(100, 3).i32(102, presenterId).set(103, blob)
                .i32(104, 15).i32(105, 0).i32(108, licenseType).i32(111, 2);
            log(c.who(), "authentication result: successful, session key " + blob.length + " bytes");
            c.send(CMD_MEETING_AUTHENTICATION, r.encode());
        }
        catch (Exception e)
        {
            log(c.who(), "cannot build session key: " + e);
            c.send(CMD_MEETING_AUTHENTICATION, new Cmd(MA_AUTH_RESULT, CLASS_MEETING_AUTH).i32(100, 6).encode());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Meeting control (participants and streams) and stream data
    // ------------------------------------------------------------------------------------------
    void control(Participant to, Cmd cmd)
    {
        to.conn.send(CMD_MEETING_CONTROL, cmd.encode());
    }

    Cmd addParticipantCommand(long key, String name, int type)
    {
        return new Cmd(MC_ADD_PARTICIPANT, CLASS_MEETING).i64(F_SOURCE, key).i32(F_ERROR, 0).i32(PP_TYPE, type)
            .str16(PP_NAME, name).bool(PP_VISIBLE, true).i32(PP_COMPAT, 2);
    }

    void handleMeetingControl(Conn c, Cmd cmd)
    {
        Meeting m = c.meeting;
        Participant p = c.part;
        if (m == null || p == null || c.state != RouterState.RESULT_SENT)
        {
            log(c.who(), "meeting control before the meeting was joined: " + cmd);
            return;
        }
        long source = cmd.getI64(F_SOURCE, 0);
        switch (cmd.code)
        {
            case MC_ADD_PARTICIPANT:
            {
                p.key = source;
                String name = cmd.getStr16(PP_NAME);
                if (name != null && !name.isEmpty())
                    p.name = name;
                p.type = cmd.getI32(PP_TYPE, 2);
                log(c.who(), "joins meeting m" + m.def.number + " as " + p + " type " + p.type);
                join(m, p);
                break;
            }
            case MC_REMOVE_PARTICIPANT:
                leave(m, p, "left the meeting");
                break;
            case MC_REGISTER_STREAM:
            {
                int type = cmd.getI32(SP_TYPE, 0);
                boolean priv = cmd.getBool(SP_PRIVATE, false);
                long dest = cmd.getI64(F_DESTINATION, 0);
                byte[] prio = cmd.get(SP_PRIORITY);
                Stream s = new Stream(m.nextStreamId.getAndIncrement(), p.key, p, type, prio != null && prio.length > 0 ? prio[0] : -128,
                    priv, dest, cmd.getBool(SP_DEFAULT_ENABLED, true), cmd.getBool(SP_TOLERATES_LOSS, false),
                    cmd.getI64(SP_REQUIRED_FEATURES, 1L));
                m.streams.put(s.id, s);
                int number = cmd.getI32(P_COMMAND_NUMBER, 0);
                log(c.who(), "registers " + s + " (request " + number + ")");
                control(p, s.registerCommand().i32(P_RESPONSE_TO, number));
                for (Participant o : m.joined())
                    if (s.visibleTo(o))
                        announce(o, s);
                break;
            }
            case MC_CLOSE_STREAM:
            {
                int id = cmd.getI32(F_STREAM_ID, 0);
                Stream s = m.streams.get(id);
                if (s != null && s.ownerPart == p)
                {
                    log(c.who(), "closes " + s);
                    closeStream(m, s);
                }
                break;
            }
            case MC_SUBSCRIBE_STREAM:
            {
                int id = cmd.getI32(F_STREAM_ID, 0);
                boolean enable = cmd.getBool(100, false);
                Stream s = m.streams.get(id);
                log(c.who(), (enable ? "subscribes to " : "unsubscribes from ") + (s != null ? s : "unknown stream " + id));
                if (s == null)
                    break;
                control(p, new Cmd(MC_SUBSCRIBE_STREAM, CLASS_MEETING).i32(F_STREAM_ID, id).bool(100, enable)
                    .i64(F_DESTINATION, p.key).i32(F_ERROR, 0));
                if (s.ownerPart != null && s.ownerPart.joined)
                    control(s.ownerPart, new Cmd(MC_SUBSCRIBE_STREAM, CLASS_MEETING).i32(F_STREAM_ID, id).bool(100, enable)
                        .i64(F_SOURCE, p.key).i32(F_ERROR, 0));
                break;
            }
            case MC_PM_COMMAND:
            {
                String newName = cmd.getStr16(124);
                if (newName != null)
                {
                    log(c.who(), "participant properties: name '" + newName + "'");
                    p.name = newName;
                }
                else
                    log(c.who(), "participant-manager command " + cmd);
                long dest = cmd.getI64(F_DESTINATION, 0);
                for (Participant o : m.joined())
                    if (o != p && (dest == 0 || dest == o.key))
                        control(o, cmd.copy());
                break;
            }
            default:
                log(c.who(), "meeting command " + cmd.code + " " + cmd);
        }
    }

    /** Tells o about stream s and switches o's subscription on. */
    void announce(Participant o, Stream s)
    {
        synchronized (o)
        {
            if (o.announced.containsKey(s.id))
                return;
            o.announced.put(s.id, Boolean.TRUE);
        }
        control(o, s.registerCommand());
        control(o, new Cmd(MC_SUBSCRIBE_STREAM, CLASS_MEETING).i32(F_STREAM_ID, s.id).bool(100, true)
            .i64(F_DESTINATION, o.key).i32(F_ERROR, 0));
    }

    void closeStream(Meeting m, Stream s)
    {
        m.streams.remove(s.id);
        for (Participant o : m.joined())
        {
            boolean had;
            synchronized (o)
            {
                had = o.announced.remove(s.id) != null;
                o.packetCounters.remove(s.id);
            }
            if (had || o == s.ownerPart)
                control(o, new Cmd(MC_CLOSE_STREAM, CLASS_MEETING).i64(F_SOURCE, s.owner).i32(F_STREAM_ID, s.id).i32(F_ERROR, 0));
        }
    }

    void join(Meeting m, Participant p)
    {
        if (p.joined)
            return;
        // the presenter and everybody already in, for the newcomer
        control(p, addParticipantCommand(m.presenterKey, presenterName, 5 /* organizer + presenter */));
        for (Participant o : m.joined())
        {
            control(p, addParticipantCommand(o.key, o.name, o.type));
            control(o, addParticipantCommand(p.key, p.name, p.type));
        }
        p.joined = true;
        for (Stream s : m.streams.values())
            if (s.visibleTo(p))
                announce(p, s);
        presenterWelcome(m, p);
        for (String line : onJoin)
            presenterCommand(line, p);
    }

    void leave(Meeting m, Participant p, String why)
    {
        if (!m.participants.remove(p))
            return;
        boolean wasJoined = p.joined;
        p.joined = false;
        for (Stream s : new ArrayList<>(m.streams.values()))
            if (s.ownerPart == p)
                closeStream(m, s);
        if (wasJoined)
        {
            log("meeting m" + m.def.number, p + " " + why);
            for (Participant o : m.joined())
                control(o, new Cmd(MC_REMOVE_PARTICIPANT, CLASS_MEETING).i64(F_SOURCE, p.key).i32(F_ERROR, 0));
        }
    }

    /** Sends one command on stream s to p: 12-byte header, payload AES-OFB with the meeting key. */
    void sendOnStream(Meeting m, Participant p, Stream s, byte[] command)
    {
        if (!p.joined)
            return;
        announce(p, s);
        final int chunk = 16000;
        synchronized (p)
        {
            for (int off = 0; off < command.length || off == 0; off += chunk)
            {
                byte[] part = Arrays.copyOfRange(command, off, Math.min(command.length, off + chunk));
                int pid = p.packetCounters.merge(s.id, 1, Integer::sum);
                byte[] enc = streamCrypt(m.keyIv, s.id, pid, part);
                ByteBuffer bb = ByteBuffer.allocate(12 + enc.length).order(ByteOrder.LITTLE_ENDIAN);
                bb.putShort((short) 12).putShort((short) (pid == 1 ? 1 : 0)).putInt(pid).putInt(s.id).put(enc);
                p.conn.send(CMD_DATA_STREAM, bb.array());
                if (command.length == 0)
                    break;
            }
        }
    }

    void handleStreamPacket(Conn c, byte[] d)
    {
        Meeting m = c.meeting;
        if (m == null || c.part == null || d.length < 12)
        {
            log(c.who(), "stream packet outside a meeting");
            return;
        }
        int flags = (d[2] & 0xff) | (d[3] & 0xff) << 8;
        int pid = rd32(d, 4), sid = rd32(d, 8);
        Stream s = m.streams.get(sid);
        if (s == null || s.ownerPart != c.part)
        {
            log(c.who(), "packet " + pid + " for stream " + sid + " it does not own: dropped");
            return;
        }
        if (s.lastPacketIn != 0 && pid != s.lastPacketIn + 1)
            log(c.who(), "stream " + sid + ": packet " + pid + " after " + s.lastPacketIn);
        s.lastPacketIn = pid;
        byte[] plain = streamCrypt(m.keyIv, sid, pid, Arrays.copyOfRange(d, 12, d.length));
        if ((flags & 1) != 0 && s.reader.pending() > 0)
            log(c.who(), "stream " + sid + " restarted with " + s.reader.pending() + " bytes pending");
        s.reader.add(plain);
        for (Cmd cmd; (cmd = s.reader.next()) != null; )
            streamCommand(m, c.part, s, cmd);
    }

    void streamCommand(Meeting m, Participant from, Stream s, Cmd cmd)
    {
        String who = "meeting m" + m.def.number;
        boolean relayed = false;
        for (int r : RELAYED_TV)
            relayed |= r == cmd.code;
        if (cmd.code == TV_CHAT)
        {
            String to = s.priv ? (s.dest == m.presenterKey ? presenterName : String.valueOf(m.byKey(s.dest))) : "all";
            log(who, "chat from " + from + " to " + to + ": " + cmd.getStr16(0));
        }
        else if (cmd.code == TV_WHITEBOARD)
            log(who, "whiteboard from " + from + ": tool " + cmd.getI32(2, -1) + " state " + cmd.getI32(5, -1) + " " + cmd);
        else if (cmd.code == TV_MM_AUD_DATA)
        {
            if (s.lastPacketIn % 50 == 1)
                log(who, "audio data from " + from + " (" + cmd.params.size() + " fields)");
        }
        else
            log(who, tvName(cmd.code) + " from " + from + " on " + s + ": " + cmd);
        if (relayed)
        {
            List<Participant> to = new ArrayList<>();
            for (Participant o : m.joined())
                if (s.visibleTo(o))
                {
                    sendOnStream(m, o, s, cmd.encode());
                    to.add(o);
                }
            if (cmd.code != TV_MM_AUD_DATA)
                log(who, "relayed " + tvName(cmd.code) + " to " + (to.isEmpty() ? "nobody" : to));
        }
        if (!relayed || (s.priv && s.dest == m.presenterKey))
            presenterReceives(m, from, cmd);
    }

    // ------------------------------------------------------------------------------------------
    // The presenter
    // ------------------------------------------------------------------------------------------
    void tv(Meeting m, Participant p, Stream s, Cmd cmd, String what)
    {
        log("presenter", "-> " + p + ": " + tvName(cmd.code) + (what != null ? " " + what : ""));
        sendOnStream(m, p, s, cmd.encode());
    }

    void presenterWelcome(Meeting m, Participant p)
    {
        Cmd info = new Cmd(TV_INFO, CLASS_TV).i32(0, presenterId).str16(5, presenterName).str16(13, "15.0.0")
            .i32(19, 0).bool(15, true).bool(20, true).bool(29, true).bool(30, true);
        tv(m, p, m.pMisc, info, null);
        if (!phoneLines.isEmpty() || !conferencePin.isEmpty() || !phoneText.isEmpty())
            sendPhone(m, p);
        if (screenFile != null)
            sendScreen(m, p, true);
        tv(m, p, m.pMisc, new Cmd(TV_DISPLAY, CLASS_TV).i32(1, m.displayState), "state " + m.displayState);
    }

    void sendPhone(Meeting m, Participant p)
    {
        Cmd c = new Cmd(TV_TELEPHONE_CONFERENCE, CLASS_TV).i32(9, phoneLines.isEmpty() ? 2 : 1);
        if (!conferencePin.isEmpty())
            c.str16(1, conferencePin);
        if (!phoneLines.isEmpty())
            c.set(3, phoneTable());
        if (!phoneText.isEmpty())
            c.str16(8, phoneText);
        tv(m, p, m.pMisc, c, phoneLines.size() + " numbers, PIN '" + conferencePin + "'");
    }

    private BufferedImage screenImage;
    private String screenImageFile;

    synchronized BufferedImage screen()
    {
        if (screenFile == null)
            return null;
        if (screenImage == null || !screenFile.equals(screenImageFile))
        {
            try
            {
                BufferedImage img = ImageIO.read(new File(screenFile));
                if (img == null)
                    throw new IOException("not an image ImageIO can read");
                BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = rgb.createGraphics();
                g.drawImage(img, 0, 0, null);
                g.dispose();
                screenImage = rgb;
                screenImageFile = screenFile;
                log("presenter", "screen " + screenFile + ": " + rgb.getWidth() + "x" + rgb.getHeight());
            }
            catch (IOException e)
            {
                log("presenter", "cannot read screen image " + screenFile + ": " + e.getMessage());
                screenImage = null;
            }
        }
        return screenImage;
    }

    static byte[] jpeg(BufferedImage img)
    {
        try
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            if (!ImageIO.write(img, "jpg", o))
                throw new IOException("no JPEG writer");
            return o.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Display parameters (optionally), then the whole image as JPEG bands, then the frame number and the cursor. */
    void sendScreen(Meeting m, Participant p, boolean withParams)
    {
        BufferedImage img = screen();
        if (img == null)
            return;
        int w = img.getWidth(), h = img.getHeight();
        if (withParams)
        {
            Cmd dp = new Cmd(TV_DISPLAY_PARAMS, CLASS_TV).i32(0, w).i32(1, h).i32(2, 32).i32(3, 1).bool(4, true).i32(5, 32)
                .i32(6, 0).i32(7, 0).i32(12, 0).i64(13, 0L).i32(14, 0);
            tv(m, p, m.pScreen, dp, w + "x" + h + "x32");
        }
        int bands = 0;
        for (int y = 0; y < h; y += band)
        {
            int bh = Math.min(band, h - y);
            byte[] jp = jpeg(img.getSubimage(0, y, w, bh));
            // inclusive corners, as the native decoder stand-in (stubs/native/compress.c) reads them
            ByteBuffer rect = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(y).putInt(w - 1).putInt(y + bh - 1);
            Cmd up = new Cmd(TV_UPDATE, CLASS_TV).u8(0, 5 /* EncodingJPEG */).set(1, rect.array()).set(5, jp);
            sendOnStream(m, p, m.pScreen, up.encode());
            bands++;
        }
        int frame;
        synchronized (m)
        {
            frame = ++m.frameNumber;
        }
        log("presenter", "-> " + p + ": " + tvName(TV_UPDATE) + " " + bands + " JPEG rectangles, frame " + frame);
        sendOnStream(m, p, m.pScreen, new Cmd(TV_UPDATE, CLASS_TV).i32(6, frame).encode());
        sendCursor(m, p, true);
    }

    /** A 32x32 arrow as the two 1-bit planes RemoteCursor reads (white plane, then transparency plane; rows bottom-up). */
    static byte[] arrowMask()
    {
        int w = 32, h = 32;
        byte[] mask = new byte[2 * w * h / 8];
        int planeB = w * h / 8;
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                // a triangle 16 rows high with a short tail below it
                boolean head = y < 16 && x <= y;
                boolean tail = y >= 16 && y < 22 && x >= 4 && x <= 7;
                boolean inside = head || tail;
                boolean edge = head ? (x == 0 || x == y || y == 15) : tail && (x == 4 || x == 7 || y == 21);
                int pos = w * (h - 1 - y) + x;   // source rows are stored bottom-up
                int bit = 1 << (7 - pos % 8);
                if (!inside)
                    mask[planeB + (pos >> 3)] |= bit;          // transparent
                else if (!edge)
                    mask[pos >> 3] |= bit;                     // white fill; the edge stays black
            }
        }
        return mask;
    }

    void sendCursor(Meeting m, Participant p, boolean withShape)
    {
        Cmd c = new Cmd(TV_CURSOR, CLASS_TV).i32(6, m.cursorX).i32(7, m.cursorY).bool(8, false);
        if (withShape)
        {
            ByteBuffer bih = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
            bih.putInt(40).putInt(32).putInt(64).putShort((short) 1).putShort((short) 1).putInt(0).putInt(256)
                .putInt(0).putInt(0).putInt(0).putInt(0);
            c.set(3, bih.array()).set(2, arrowMask()).i32(4, 0).i32(5, 0);
        }
        tv(m, p, m.pScreen, c, "at " + m.cursorX + "," + m.cursorY + (withShape ? " with shape" : ""));
    }

    /** What a participant sends to the presenter (its info, acks, answers). */
    void presenterReceives(Meeting m, Participant from, Cmd cmd)
    {
        switch (cmd.code)
        {
            case TV_INFO:
                log("presenter", "info of " + from + ": user '" + cmd.getStr16(5) + "' version " + cmd.getStr16(13));
                break;
            case TV_UPDATE_RECEIVED:
                log("presenter", from + " received frame " + cmd.getI32(0, -1));
                break;
            case TV_CONFIRM_RECORDING:
                log("presenter", from + " answers recording consent for '" + cmd.getStr16(0) + "': "
                    + (cmd.getBool(1, false) ? "AGREED" : "REFUSED"));
                break;
            case TV_ASK_CONFIRMATION:
                log("presenter", from + " asks for access " + cmd.getI32(1, -1) + "; presenter allows");
                if (cmd.has(1) && !cmd.has(2))
                    tv(m, from, m.pMisc, new Cmd(TV_ASK_CONFIRMATION, CLASS_TV).i32(1, cmd.getI32(1, 0)).bool(2, true), "allowed");
                break;
            case TV_ECHO:
                log("presenter", "echo " + cmd.getI32(1, -1) + " from " + from);
                break;
            default:
                // already logged by streamCommand
                break;
        }
    }

    /**
     * Presenter commands, from standard input or --on-join. target null = every participant of
     * every meeting.
     */
    void presenterCommand(String line, Participant target)
    {
        String[] w = line.trim().split("\\s+", 2);
        String verb = w[0].toLowerCase();
        String arg = w.length > 1 ? w[1].trim() : "";
        if (verb.equals("help"))
        {
            System.out.println(usage());
            return;
        }
        if (verb.equals("list"))
        {
            for (Meeting m : meetings.values())
                log("presenter", "meeting m" + m.def.number + ": " + m.joined() + ", streams " + m.streams.values());
            return;
        }
        if (verb.equals("screen") && !arg.isEmpty())
        {
            screenFile = arg;
            if (screen() == null)
                return;
        }
        int n = 0;
        for (Meeting m : meetings.values())
        {
            List<Participant> to = target != null ? (target.conn.meeting == m ? List.of(target) : List.of()) : m.joined();
            switch (verb)
            {
                case "pause": case "resume": case "stop":
                    m.displayState = verb.equals("pause") ? 1 : verb.equals("resume") ? 2 : 0;
                    for (Participant p : to)
                        tv(m, p, m.pMisc, new Cmd(TV_DISPLAY, CLASS_TV).i32(1, m.displayState), verb);
                    break;
                case "screen":
                    for (Participant p : to)
                        sendScreen(m, p, true);
                    break;
                case "refresh":
                    for (Participant p : to)
                        sendScreen(m, p, false);
                    break;
                case "cursor":
                {
                    String[] xy = arg.split("\\s+");
                    if (xy.length >= 2)
                    {
                        m.cursorX = parseIntOr(xy[0], m.cursorX);
                        m.cursorY = parseIntOr(xy[1], m.cursorY);
                    }
                    for (Participant p : to)
                        sendCursor(m, p, false);
                    break;
                }
                case "record":
                {
                    String id = arg.isEmpty() ? "recording-" + (System.currentTimeMillis() / 1000) : arg;
                    for (Participant p : to)
                        tv(m, p, m.pMisc, new Cmd(TV_CONFIRM_RECORDING, CLASS_TV).str16(0, id), "asks consent for '" + id + "'");
                    break;
                }
                case "control":
                {
                    boolean grant = arg.equalsIgnoreCase("on") || arg.equalsIgnoreCase("grant") || arg.equalsIgnoreCase("true");
                    for (Participant p : to)
                        tv(m, p, m.pMisc, new Cmd(TV_CLIENT_INPUT_DISABLE, CLASS_TV).bool(0, !grant), grant ? "control granted" : "control withheld");
                    break;
                }
                case "chat":
                    for (Participant p : to)
                        tv(m, p, m.pChat, new Cmd(TV_CHAT, CLASS_TV).str16(0, arg).i32(1, 1 /* to all */), "'" + arg + "'");
                    break;
                case "phone":
                    for (Participant p : to)
                        sendPhone(m, p);
                    break;
                case "end":
                    for (Participant p : to)
                    {
                        log("presenter", "-> " + p + ": end of meeting");
                        control(p, new Cmd(MC_END_SESSION, CLASS_MEETING).i64(F_SOURCE, m.presenterKey).i32(100, 0).i32(F_ERROR, 0));
                    }
                    break;
                default:
                    log("presenter", "unknown command '" + line + "' (try help)");
                    return;
            }
            n += to.size();
        }
        if (n == 0)
            log("presenter", "'" + line + "': nobody in a meeting yet");
    }
}
