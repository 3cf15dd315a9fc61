/*
 * STAND-IN, NOT A PRODUCT SERVER. The real servers of this meeting client can't be had; this
 * single file replaces all of them for tests and for the README start:
 *   - the master server (TCP commands CMD_MASTERCOMMAND(_ENCRYPTED): Reg, Login, SetPublicKey,
 *     SetSignatureKey, GetPublicKey, GetSignatureKey, ConnectToMeeting, RequestRoute2,
 *     GetUDPConnectivity, RequestInstantSupport, ActivateLicense - the last always refused),
 *   - the keep-alive host (identify, router ping/pong, beeps, account login against --account),
 *   - the meeting router (identify, connect to the meeting, router password challenge, meeting
 *     session key, meeting control: participants and streams, relay of stream data between the
 *     participants of one meeting ID; meetings stay on TCP: the client never asks for UDP in a meeting),
 *   - with --udp, on a loopback address only, the partner's side of the UDP transport on a
 *     remote-control line (a classic connect request, held open with no partner behind it): version
 *     handshake, pings, punches, MTU tests, carrier switch, packet loss control. The session kinds
 *     that use UDP (remote control, file transfer, remote support, instant support) have no start in
 *     this program; tests enter a remote-control session directly,
 *   - the meeting's presenter (version negotiation and authentication over directed data, an
 *     image file shared as the presenter's screen, cursor, pause/resume, recording consent,
 *     remote control grant/withhold, chat, phone-conference data, its computer sound as Opus),
 *   - optionally a scripted participant (--voice) that listens to the others' voice and speaks.
 * It is written from what the client's own code sends and expects (app.core: CCommandParser,
 * IncomingPacket, MessageCrypto, MasterCommand/MasterResponse/MasterConnector, IdentifyPacket,
 * RequestConnectPacket, CmdHandlerMeetingAuthentication, SignedAndCryptedSessionKey, AesOfbCipher,
 * DirectedCommandHandler, NegotiationHelper/AuthenticateHandler, CmdHandlerMeetingControl,
 * StreamManager, StreamCommandHandler, DataStreamIn/Out, StreamPacket, Command3, MeetingSession,
 * RemoteCursor, KeepAliveManager; for UDP ConnectionManager, ConnectionStatusHandler, UdpConnection,
 * UdpCommandParser(2), PacketLossControl and the UDP commands) but uses none of the client's classes: its own framing,
 * bit rotation, command container, PBKDF2 and AES-OFB, so a fault on one side is not hidden by the
 * same code on the other. Only the JDK is used, but for Speex and Opus (voice and computer sound):
 * those go through the small JNI library stubs/native/server-codec.c (libspeex, libopus).
 *
 * Run:   java stubs/server/MeetingServer.java --meeting m123-456-789:secret --screen shot.png
 * Tests: stubs.server.MeetingServer s = MeetingServer.start(5938, "--meeting", "m123456789:pw"); ... s.stop();
 * Options: see usage() below. Meetings, passwords, accounts and phone data come only from the
 * command line or from --config FILE (one option per line, without or with the leading "--").
 * Lines typed on standard input (or given with --on-join, separated by ';') drive the presenter:
 * see presenterCommand().
 */

package stubs.server;

import java.awt.Color;
import java.awt.Font;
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
import java.math.BigInteger;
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
    // UDP transport (--udp): carrier switch, pings, flow control, heartbeat, packet loss control
    static final int CMD_CARRIER_SWITCH = 0x3a, CMD_UDPPING = 0x47, CMD_UDPFLOWCONTROL = 0x61, CMD_UDP_HEARTBEAT = 0x6c,
        CMD_UDP_RESENDPACKETS = 0x6e, CMD_UDP_ACKPACKETS = 0x6f;

    /** Commands whose payload travels bit-rotated (the client's encoders call rotateLeft). */
    static boolean isRotated(int cmd, boolean fromClient)
    {
        switch (cmd)
        {
            case CMD_IDENTIFY: case CMD_REQUESTCONNECT: case CMD_MASTERCOMMAND: case CMD_MASTERRESPONSE:
            case CMD_MASTERCOMMAND_ENCRYPTED: case 0x1e: case CMD_SESSIONMODE: case CMD_ENDSESSION:
            case CMD_REQUESTKEEPALIVE2: case CMD_BUDDY_ENCRYPTED: case CMD_MEETING_CONTROL:
            case CMD_MEETING_AUTHENTICATION: case CMD_DATA_DIRECTED:
            case CMD_CARRIER_SWITCH: case CMD_UDPFLOWCONTROL: case CMD_UDP_RESENDPACKETS: case CMD_UDP_ACKPACKETS:
                return true;
            default:
                return false;
        }
    }

    // Meeting authentication (ConferenceMessage) codes and field ids
    static final int MA_UPDATE_MEETING = 3, MA_ROUTER_AUTH = 4, MA_ROUTER_AUTH_RESPONSE = 5, MA_AUTH_RESULT = 2, MA_CONFERENCE_INFO = 7,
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
    // TV command (TVCommandType) codes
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
    static final int ST_MISC = 1, ST_SCREEN = 2, ST_AUDIO = 3, ST_CHAT = 5, ST_REMOTE_AUDIO = 11, ST_REMOTE_AUDIO_CONTROL = 12;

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
        synchronized (LOG)
        {
            LOG.add("[" + who + "] " + msg);
            LOG.notifyAll();
        }
    }

    /** Every line logged since the start of this JVM (without time stamps), for tests. */
    static final List<String> LOG = new ArrayList<>();

    /** Tests: waits up to millis for a log line, logged after this server started, that contains text; returns it or null. */
    public String awaitLog(String text, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        synchronized (LOG)
        {
            for (int seen = logStart; ; )
            {
                for (; seen < LOG.size(); seen++)
                    if (LOG.get(seen).contains(text))
                        return LOG.get(seen);
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                LOG.wait(left);
            }
        }
    }

    /** Tests: how many log lines, logged after this server started, contain text. */
    public int countLog(String text)
    {
        synchronized (LOG)
        {
            return (int) LOG.subList(logStart, LOG.size()).stream().filter(l -> l.contains(text)).count();
        }
    }

    /** Tests: a presenter command (as typed on standard input) for every participant. */
    public void command(String line)
    {
        presenterCommand(line, null);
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
    /** The x and y vectors of a whiteboard command as "X,Y X,Y" (each element: its length, then the value). */
    static String points(byte[] x, byte[] y)
    {
        StringBuilder sb = new StringBuilder();
        for (int o = 0; x != null && y != null && o + 8 <= Math.min(x.length, y.length); o += 8)
            sb.append(o > 0 ? " " : "").append(rd32(x, o + 4)).append(',').append(rd32(y, o + 4));
        return sb.toString();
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
        // --meeting-info / --waiting / --locked: its data, and whether participants wait to be admitted
        String organizer, start;
        boolean waiting, locked;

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
            "  --account USER:PASSWORD[:CODE]  an account it knows (repeatable; keep-alive account login;",
            "                           CODE: the account's two-factor code)",
            "  --config FILE            more options, one per line ('#' starts a comment)",
            "  --master-key FILE        PKCS#8 PEM private half of the client's built-in master key",
            "                           (default: stubs/master-key.pem in the working directory or a parent of it,",
            "                           else ./master-key.pem or ../master-key.pem)",
            "  --screen FILE            PNG/JPEG shared as the presenter's screen (default: a 640x400 picture of",
            "                           shapes and the meeting ID)",
            "  --band N                 rows per JPEG update rectangle (default 128)",
            "  --presenter NAME         presenter's display name (default Presenter)",
            "  --presenter-id N         presenter's client id (default 900000001)",
            "  --phone COUNTRY|CODE|NUMBER[|COST]  dial-in line of the phone conference (repeatable)",
            "  --pin PIN                phone-conference PIN; --phone-text TEXT custom conference text",
            "  --session-pin PIN        PIN a participant gets when it asks for one (default: --pin)",
            "  --setting CODE:0|1       meeting setting the presenter hands every participant (repeatable;",
            "                           default 1:1 multichat and 3:1 see all)",
            "  --on-join 'CMD;CMD'      presenter commands run for each participant after it joined",
            "  --max-auth-failures N    wrong passwords before the router closes the line (default 6)",
            "  --meeting-info ID:ORGANIZER[:START]  the router sends the meeting's data to each participant on",
            "                           connect: subject (its title), organizer, start (yyyyMMddTHHmmss UTC; default now)",
            "  --deny CODE              the presenter refuses every participant with this reason (TVCmdAuthenticate",
            "                           IncomingDenied, e.g. 7 version incompatible, 8 hosted meeting)",
            "  --waiting ID             the meeting has not begun: the router holds each participant before its",
            "                           password challenge until the presenter command 'admit'",
            "  --locked ID              the meeting is locked: as --waiting, and its data (organizer: the presenter)",
            "                           tells the participant to wait for unlock; 'reject' turns the waiting away",
            "  --udp                    offer the UDP transport (loopback bind address only, same port) on a remote-control",
            "                           line: answers its version handshake, pings, punches and MTU tests; the client then",
            "                           switches its carrier to UDP (a meeting stays on TCP: its client never asks for UDP)",
            "  --udp-drop N             with --udp: leaves out the Nth packet sent over UDP after the switch (sent again",
            "                           when the client asks for it)",
            "  --license-type N         licence type in login and meeting replies (default 0)",
            "  --encoding jpeg|rle      how the shared screen is encoded (default jpeg; rle: EncodingRLE of 32-bit pixels)",
            "  --commercial-use CODE    commercial-use code the router sends a participant in its session mode",
            "                           (59 or 299 detected, 10801 suspected; default 0: none sent)",
            "  --right TYPE:RIGHT       stream right every participant gets (stream type code, e.g. 3 audio; default 3:3)",
            "                           (and 5:3 chat, 9:1 whiteboard show, 10:3 whiteboard draw, 13:1 whiteboard activation)",
            "  --voice NAME             a scripted participant in every meeting: it listens to the others' voice",
            "                           (announces that it listens when one starts speaking) and can speak",
            "  --voice-mic FILE         what it says on 'speak': raw 16-bit LE mono 16 kHz, sent as Speex",
            "  --voice-record FILE      where it appends the voice it hears, decoded (raw 16-bit LE mono 16 kHz)",
            "  --sound FILE             the presenter's computer sound: raw 16-bit LE mono 48 kHz, sent as Opus to",
            "                           each participant that subscribes to it, from the start of the file",
            "                           (voice and sound need libserver-codec from stubs/native on java.library.path)",
            "presenter commands (stdin or --on-join): pause | resume | stop (display state) |",
            "  screen FILE (new display parameters and image) | refresh (image again) | cursor X Y [grabbing] |",
            "  copyrect FROMX FROMY X Y W H (a part of the screen moved: EncodingCopyRect) |",
            "  record [ID] (recording-consent request) | control on|off (grant/withhold remote control) |",
            "  access TYPE [FIELD=LEVEL ...] (access control: TYPE full|confirm|none|custom|presentation, FIELD",
            "  filetransfer|remotecontrol|disableinput|changedir|controltv|vpn|view, LEVEL full|confirm|deny) |",
            "  confirm allow|deny (answer to the participants' access confirmation requests, default allow) |",
            "  chat TEXT | phone (phone-conference data again) | end (end the meeting) | list | help | quit |",
            "  admit | reject (let the participants waiting in the waiting room in, or turn them away) |",
            "  listen on|off (the voice says whether it listens) | speak (the voice says --voice-mic) |",
            "  account-logout USER (the keep-alive host logs that account out)");
    }

    final String bind;
    final int port;
    final String advertise;
    final Map<Integer, MeetingDef> meetingDefs = new LinkedHashMap<>();
    final List<String[]> waitingRoom = new ArrayList<>();
    int denyCode = 0;
    final Map<String, String> accounts = new LinkedHashMap<>();
    final List<String[]> phoneLines = new ArrayList<>();
    String conferencePin = "", phoneText = "", sessionPin = "";
    final Map<Integer, Boolean> meetingSettings = new LinkedHashMap<>(Map.of(1, true, 3, true));
    String screenFile;
    int band = 128;
    String presenterName = "Presenter";
    final int presenterId;
    final List<String> onJoin = new ArrayList<>();
    int maxAuthFailures = 6;
    int licenseType = 0;
    int commercialUse = 0;
    /** How the presenter's screen is encoded: jpeg (EncodingJPEG) or rle (EncodingRLE, 32-bit pixels). */
    String encoding = "jpeg";
    /** The presenter's answer to a participant's access confirmation request (command confirm allow|deny). */
    volatile boolean allowAccess = true;
    String voiceName, voiceMic, voiceRecord, soundFile;
    /** Stream rights every participant gets (SessionTypes.StreamType code -> right): audio 3, i.e. it may speak; chat 3;
     *  whiteboard show 1, draw 3, activation 1. */
    final Map<Integer, Integer> streamRights = new LinkedHashMap<>(Map.of(3, 3, 5, 3, 9, 1, 10, 3, 13, 1));
    PrivateKey masterKey;
    /** --udp: the UDP transport is offered on remote-control lines; --udp-drop: the packet left out once after the switch. */
    boolean udp;
    int udpDrop;
    java.net.DatagramSocket udpSocket;
    final Map<InetSocketAddress, Conn> udpPeers = new ConcurrentHashMap<>();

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
    final int logStart;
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
                case "--deny":
                    denyCode = Integer.parseInt(need(a, v));
                    i++;
                    break;
                case "--meeting-info": case "--waiting": case "--locked":
                    waitingRoom.add(new String[] {a, need(a, v)});
                    i++;
                    break;
                case "--account":
                {
                    String[] p = need(a, v).split(":", 3);
                    accounts.put(p[0], p.length > 1 ? p[1] : "");
                    if (p.length > 2)
                        accountTfa.put(p[0], Integer.parseInt(p[2]));
                    i++;
                    break;
                }
                case "--phone":
                    phoneLines.add(need(a, v).split("\\|", -1));
                    i++;
                    break;
                case "--right":
                {
                    String[] p = need(a, v).split(":", 2);
                    streamRights.put(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
                    i++;
                    break;
                }
                case "--setting":
                {
                    String[] kv = need(a, v).split(":", 2);
                    meetingSettings.put(Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim()) != 0);
                    i++;
                    break;
                }
                case "--udp":
                    udp = true;
                    break;
                case "--on-join":
                    for (String c : need(a, v).split(";"))
                        if (!c.trim().isEmpty())
                            onJoin.add(c.trim());
                    i++;
                    break;
                case "--session-pin":
                case "--bind": case "--port": case "--advertise": case "--master-key": case "--screen": case "--band":
                case "--presenter": case "--presenter-id": case "--pin": case "--phone-text": case "--max-auth-failures":
                case "--license-type": case "--commercial-use": case "--encoding": case "--voice": case "--voice-mic": case "--voice-record": case "--sound":
                case "--udp-drop":
                    single.put(a, need(a, v));
                    i++;
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + a + "\n" + usage());
            }
        }
        for (String[] w : waitingRoom)
        {
            String[] p = w[1].split(":", 3);
            MeetingDef def = meetingDefs.get(parseMeetingNumber(p[0]));
            if (def == null)
                throw new IllegalArgumentException(w[0] + ": no --meeting " + p[0]);
            if (w[0].equals("--meeting-info"))
            {
                def.organizer = p.length > 1 ? p[1] : "";
                def.start = p.length > 2 ? p[2] : null;
            }
            def.waiting |= !w[0].equals("--meeting-info");
            def.locked |= w[0].equals("--locked");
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
        sessionPin = single.getOrDefault("--session-pin", conferencePin);
        maxAuthFailures = Integer.parseInt(single.getOrDefault("--max-auth-failures", "6"));
        licenseType = Integer.parseInt(single.getOrDefault("--license-type", "0"));
        commercialUse = Integer.parseInt(single.getOrDefault("--commercial-use", "0"));
        encoding = single.getOrDefault("--encoding", "jpeg");
        voiceName = single.get("--voice");
        voiceMic = single.get("--voice-mic");
        voiceRecord = single.get("--voice-record");
        soundFile = single.get("--sound");
        udpDrop = Integer.parseInt(single.getOrDefault("--udp-drop", "0"));
        if (udp && !InetAddress.getByName(bind).isLoopbackAddress())
            throw new IllegalArgumentException("--udp: the bind address must be a loopback address");
        masterKey = loadMasterKey(single.get("--master-key"));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        presenterSignature = g.generateKeyPair();
        synchronized (LOG)
        {
            logStart = LOG.size();
        }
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
        if (udp)
            listenUdp();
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
        if (udpSocket != null)
            udpSocket.close();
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
        final Conn conn;   // null for a guest
        Guest guest;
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
        // the scripted participant (--voice) and the presenter's computer sound (--sound)
        final long voiceKey = ((long) (presenterId + 1) << 32) | 3L;
        Stream vMisc, vAudio, pSoundControl, pSound;
        final VoiceState voice = new VoiceState();
        volatile int displayState = 2;   // State_Run
        int frameNumber = 0;
        int cursorX = 40, cursorY = 40;
        /** The presenter's cursor is grabbing (CursorShapeField.Grabbing): the participant hides it. */
        boolean cursorGrabbing;

        Meeting(MeetingDef def)
        {
            this.def = def;
            random.nextBytes(keyIv);
            pMisc = addPresenterStream(ST_MISC, -128);
            pScreen = addPresenterStream(ST_SCREEN, -128);
            pChat = addPresenterStream(ST_CHAT, -128);
            if (voiceName != null)
            {
                vMisc = addStream(voiceKey, ST_MISC);
                vAudio = addStream(voiceKey, ST_AUDIO);
            }
            if (soundFile != null)
            {
                pSoundControl = addStream(presenterKey, ST_REMOTE_AUDIO_CONTROL);
                pSound = addStream(presenterKey, ST_REMOTE_AUDIO);
            }
            log("meeting " + def.number, "'" + def.title + "' opened, session key " + hex(keyIv, 8) + ", presenter " + keyString(presenterKey));
        }
        private Stream addStream(long owner, int type)
        {
            Stream s = new Stream(nextStreamId.getAndIncrement(), owner, null, type, -128, false, 0, true, false, 1L);
            streams.put(s.id, s);
            return s;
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
        // keep-alive: account login under way / logged-in account
        AccountLogin accountLogin;
        String account;
        final Inflater inflater = new Inflater();
        volatile boolean closed;
        int beeps;
        // held before the password challenge (--waiting, --locked) until 'admit' or 'reject'
        volatile boolean waiting;
        // UDP (--udp): the client's address, whether the carrier is switched, the punch id, packet loss control
        volatile InetSocketAddress udpPeer;
        volatile boolean onUdp;
        int punchId, udpNext, udpHighest, udpAfterSwitch;
        final Map<Integer, byte[]> udpSent = new ConcurrentHashMap<>();
        final java.util.Set<Integer> udpMissing = ConcurrentHashMap.newKeySet();
        boolean punched, prepared;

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
            if (udpPeer != null)
                udpPeers.remove(udpPeer);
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
            // after the carrier switch everything goes over UDP (what does not fit a datagram stays on TCP)
            if (onUdp && body.length <= UDP_MAX_BODY && cmd != CMD_KEEPALIVEBEEP)
            {
                sendUdp(this, cmd, body);
                return;
            }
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
                case CMD_UDPFLOWCONTROL:
                    handleFlowControl(this, data);
                    break;
                case CMD_CARRIER_SWITCH:
                    handleCarrierSwitch(this, data);
                    break;
                case CMD_UDP_HEARTBEAT:
                    send(CMD_UDP_HEARTBEAT, new byte[0]);
                    break;
                case CMD_UDP_RESENDPACKETS:
                    handleResendRequest(this, data);
                    break;
                case CMD_UDP_ACKPACKETS:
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
    // UDP transport (--udp) of a remote-control line, as the client's ConnectionManager, ConnectionStatusHandler,
    // UdpConnection, UdpCommandParserV2, PacketLossControl and their commands expect it. This side
    // plays the partner: it answers the version handshake (CMD_UDPFLOWCONTROL over the router line,
    // 156 bytes: type, 3 reserved, features/punch id, session version/port, 16-byte IP, 20 ports,
    // 80 bytes of IPs, version, 9 reserved) with its features (packet loss control 2048, carrier
    // switch 512), a ping (CMD_UDPPING, 80 bytes: type, reserved, flags, client id, session id,
    // 16-byte name, 20 ports, 10 reserved, size) with PING_OK naming the address it came from, the
    // request for UDP with PUNCHINIT (its own address), a punch with a punch back and PUNCHRECEIVED,
    // an MTU test with MTUTESTRECEIVED, and the client's UDPSENDPOSSIBLE with
    // PREPARE_SWITCHTOUDP; the client then reports CMD_CARRIER_SWITCH(UDP, Finished) and from
    // then on both sides send everything over UDP. Datagrams carry the client's packet-loss-control
    // header: packet id, acknowledged id (highest received in order), 16-bit source verifier (the
    // punch id), flags, 0x2417, command, 16-bit length. Sent packets are kept for
    // CMD_UDP_RESENDPACKETS (12 bytes: length, reserved, first and last id); gaps in the ids received
    // are asked for again the same way. Heartbeats are answered.
    // ------------------------------------------------------------------------------------------
    static final int UDP_FEATURES = 1076235152, UDP_MAX_BODY = 1200;
    static final int FLOW_REQUESTUDP = 1, FLOW_PUNCHINIT = 2, FLOW_PUNCHREQUEST = 3, FLOW_PUNCHREQUEST2 = 4,
        FLOW_PUNCHRECEIVED = 5, FLOW_MTUTESTRECEIVED = 6, FLOW_UDPSENDPOSSIBLE = 7, FLOW_PREPARE_SWITCHTOUDP = 8,
        FLOW_VERSION_HANDSHAKE = 11, FLOW_VERSION_HANDSHAKE2 = 12;
    static final int PING_PING0 = 1, PING_PING = 2, PING_OK = 3, PING_MTUTEST = 4, PING_PUNCH = 5;
    static final int CARRIER_UDP = 2, SWITCH_REQUEST = 1, SWITCH_FINISHED = 2;

    void listenUdp() throws IOException
    {
        udpSocket = new java.net.DatagramSocket(new InetSocketAddress(InetAddress.getByName(bind), port));
        log("server", "UDP offered on " + bind + ":" + port);
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (running)
            {
                java.net.DatagramPacket dp = new java.net.DatagramPacket(buf, buf.length);
                try
                {
                    udpSocket.receive(dp);
                    receiveUdp((InetSocketAddress) dp.getSocketAddress(), Arrays.copyOf(buf, dp.getLength()));
                }
                catch (IOException e)
                {
                    if (running)
                        log("server", "UDP receive failed: " + e);
                }
                catch (RuntimeException e)
                {
                    log("server", "UDP packet from " + dp.getSocketAddress() + ": " + e);
                }
            }
        }, "MeetingServer-udp");
        t.setDaemon(true);
        t.start();
    }

    static byte[] ascii(String s, int size)
    {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        return Arrays.copyOf(b, Math.min(b.length, size));
    }

    static String asciiz(byte[] b, int off, int size)
    {
        int end = off;
        while (end < off + size && b[end] != 0)
            end++;
        return new String(b, off, end - off, StandardCharsets.US_ASCII);
    }

    /** A CMD_UDPFLOWCONTROL body (before rotation). */
    static byte[] flow(int type, int flags, int count, String ip, int port, int version)
    {
        ByteBuffer bb = ByteBuffer.allocate(156).order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) type).position(4);
        bb.putInt(flags).putShort((short) count).put(ascii(ip, 16)).position(26);
        bb.putShort((short) port).position(146);
        bb.put((byte) version);
        return bb.array();
    }

    /** A CMD_UDPPING body. */
    static byte[] ping(int type, int clientId, int sessionId, String name, int port, int size)
    {
        ByteBuffer bb = ByteBuffer.allocate(80 + size).order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) type).put((byte) 0).putShort((short) 0).putInt(clientId).putInt(sessionId).put(ascii(name, 16)).position(28);
        bb.putShort((short) port).position(78);
        bb.putShort((short) size);
        return bb.array();
    }

    /** One datagram to c's client: packet-loss-control header, numbered and kept for resends. */
    void sendUdp(Conn c, int cmd, byte[] body)
    {
        InetSocketAddress to = c.udpPeer;
        if (to == null)
            return;
        int id;
        synchronized (c.udpSent)
        {
            id = ++c.udpNext;
        }
        ByteBuffer bb = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(id).putInt(0).putShort((short) c.punchId).put((byte) 0).putShort((short) MAGIC_V1);
        bb.put((byte) cmd).putShort((short) body.length);
        bb.put(body);
        byte[] d = bb.array();
        c.udpSent.put(id, d);
        c.udpSent.keySet().removeIf(k -> k < id - 2000);
        if (c.onUdp && ++c.udpAfterSwitch == udpDrop)
        {
            log(c.who(), "UDP packet " + id + " (command 0x" + Integer.toHexString(cmd) + ") left out (--udp-drop)");
            return;
        }
        udpWrite(c, d);
    }

    void udpWrite(Conn c, byte[] d)
    {
        // the acknowledged id is the latest when the packet leaves (also when it leaves again)
        ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).putInt(4, c.udpHighest);
        try
        {
            udpSocket.send(new java.net.DatagramPacket(d, d.length, c.udpPeer));
        }
        catch (IOException e)
        {
            log(c.who(), "UDP send failed: " + e.getMessage());
        }
    }

    void receiveUdp(InetSocketAddress from, byte[] d)
    {
        ByteBuffer bb = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        if (d.length < 16 || (bb.getShort(11) & 0xffff) != MAGIC_V1)
        {
            log("udp " + from, "datagram without a known header (" + d.length + " bytes): dropped");
            return;
        }
        int id = bb.getInt(0);
        int cmd = d[13] & 0xff, len = bb.getShort(14) & 0xffff, off = 16;
        byte[] data = Arrays.copyOfRange(d, off, Math.min(d.length, off + len));
        Conn c = udpPeers.get(from);
        if (c == null && cmd == CMD_UDPPING && data.length >= 80)
        {
            int clientId = rd32(data, 4);
            for (Conn r : conns)
                if ("router".equals(r.role) && r.clientId == clientId && !r.closed)
                    c = r;
            if (c == null)
            {
                log("udp " + from, "ping from client " + clientId + " without a router line: dropped");
                return;
            }
            c.udpPeer = from;
            udpPeers.put(from, c);
        }
        if (c == null)
        {
            log("udp " + from, "command 0x" + Integer.toHexString(cmd) + " from an unknown address: dropped");
            return;
        }
        if (id != 0 && !udpAccept(c, id))
            return;
        if (cmd == CMD_UDPPING)
            handlePing(c, from, data);
        else
            c.handle(cmd, isRotated(cmd, true) ? rotateFromWire(data) : data);
    }

    /** Packet loss control of what c's client sends: new ids pass, gaps are asked for again, repeats are dropped. */
    boolean udpAccept(Conn c, int id)
    {
        synchronized (c.udpMissing)
        {
            if (id == c.udpHighest + 1 || c.udpHighest == 0)
                c.udpHighest = id;
            else if (id > c.udpHighest)
            {
                log(c.who(), "UDP packets " + (c.udpHighest + 1) + "-" + (id - 1) + " missing: asking for them");
                for (int i = c.udpHighest + 1; i < id; i++)
                    c.udpMissing.add(i);
                ByteBuffer r = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
                r.putShort((short) 12).putShort((short) 0).putInt(c.udpHighest + 1).putInt(id - 1);
                c.udpHighest = id;
                sendUdp(c, CMD_UDP_RESENDPACKETS, rotateForWire(r.array()));
            }
            else if (!c.udpMissing.remove(id))
                return false;
            return true;
        }
    }

    void handleResendRequest(Conn c, byte[] data)
    {
        int first = rd32(data, 4), last = rd32(data, 8);
        log(c.who(), "UDP resend request " + first + "-" + last);
        for (int id = first; id <= last && id - first < 1000; id++)
        {
            byte[] d = c.udpSent.get(id);
            if (d != null)
                udpWrite(c, d);
            else
                log(c.who(), "UDP packet " + id + " no longer kept");
        }
    }

    void handlePing(Conn c, InetSocketAddress from, byte[] d)
    {
        int type = d[0] & 0xff;
        String name = asciiz(d, 12, 16);
        int size = d.length - 80;
        log(c.who(), "UDP ping type " + type + " from " + from.getAddress().getHostAddress() + ":" + from.getPort() + " name '" + name
            + "'" + (size > 0 ? " with " + size + " extra bytes" : ""));
        switch (type)
        {
            case PING_PING:
                // the address it came from is the client's external address
                sendUdp(c, CMD_UDPPING, ping(PING_OK, presenterId, 0, from.getAddress().getHostAddress(), from.getPort(), 0));
                break;
            case PING_PUNCH:
                if (!c.punched)
                {
                    // punched back once; the punch names this side's address: reported as the address that works
                    c.punched = true;
                    sendUdp(c, CMD_UDPPING, ping(PING_PUNCH, presenterId, 0, from.getAddress().getHostAddress(), from.getPort(), 0));
                    c.send(CMD_UDPFLOWCONTROL, flow(FLOW_PUNCHRECEIVED, c.punchId, 0, name, d[28] & 0xff | (d[29] & 0xff) << 8, 0));
                }
                break;
            case PING_MTUTEST:
                c.send(CMD_UDPFLOWCONTROL, flow(FLOW_MTUTESTRECEIVED, 0, d[78] & 0xff | (d[79] & 0xff) << 8, "", 0, 0));
                break;
            default:
                // PING0 goes to the second ping host, which only tells the first one (the same here)
                break;
        }
    }

    void handleFlowControl(Conn c, byte[] d)
    {
        if (d.length < 156)
            return;
        int type = d[0] & 0xff, flags = rd32(d, 4), count = (d[8] & 0xff) | (d[9] & 0xff) << 8;
        log(c.who(), "UDP flow control " + type + " " + String.format("0x%x", flags) + " " + count + " '" + asciiz(d, 10, 16) + "'");
        if (!udp)
        {
            log(c.who(), "UDP not offered (no --udp): flow control ignored");
            return;
        }
        switch (type)
        {
            case FLOW_VERSION_HANDSHAKE:
                c.punchId = 1 + random.nextInt(30000);
                log(c.who(), "UDP version handshake, version " + d[146] + ": answering with features " + String.format("0x%x", UDP_FEATURES));
                c.send(CMD_UDPFLOWCONTROL, flow(FLOW_VERSION_HANDSHAKE2, UDP_FEATURES, 0, "", 0, 2));
                break;
            case FLOW_REQUESTUDP:
                // this side punches from its own address and port
                c.send(CMD_UDPFLOWCONTROL, flow(FLOW_PUNCHINIT, c.punchId, port, bind, port, 0));
                break;
            case FLOW_UDPSENDPOSSIBLE:
                // once per switch: each MTU test that arrives is reported as 'send possible'
                if (c.prepared)
                    break;
                c.prepared = true;
                c.send(CMD_UDPFLOWCONTROL, flow(FLOW_PREPARE_SWITCHTOUDP, 0, 0, "", 0, 0));
                break;
            default:
                // PUNCHREQUEST(2), PUNCHRECEIVED, MTUTESTRECEIVED: nothing more to do here (loopback)
                break;
        }
    }

    void handleCarrierSwitch(Conn c, byte[] d)
    {
        if (d.length < 12)
            return;
        int carrier = rd32(d, 4), state = rd32(d, 8);
        if (carrier == CARRIER_UDP && state == SWITCH_FINISHED && c.udpPeer != null)
        {
            c.onUdp = true;
            log(c.who(), "carrier switched to UDP (" + c.udpPeer.getAddress().getHostAddress() + ":" + c.udpPeer.getPort() + ")");
        }
        else if (carrier != CARRIER_UDP && state == SWITCH_REQUEST)
        {
            // back to the router (the client's heartbeat timed out): confirmed, and this side follows
            c.onUdp = false;
            c.punched = c.prepared = false;
            c.send(CMD_CARRIER_SWITCH, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 12).putShort((short) 0)
                .putInt(carrier).putInt(SWITCH_FINISHED).array());
            log(c.who(), "carrier switched back to the router (asked by the client)");
        }
        else if (carrier != CARRIER_UDP && state == SWITCH_FINISHED)
        {
            c.onUdp = false;
            c.punched = c.prepared = false;
            log(c.who(), "carrier switched back to the router");
        }
        else
            log(c.who(), "carrier switch " + carrier + " state " + state);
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
            else if (cmd.code == BUDDY_ACCOUNT_LOGOUT || cmd.code == BUDDY_ACCOUNT_SET_TOKEN || cmd.code == BUDDY_ACCOUNT_DELETE_TOKEN)
            {
                handleAccountCommand(c, cmd);
            }
            else
            {
                log(c.who(), "buddy command " + cmd.code + " " + cmd);
            }
        }
    }

    /**
     * Account login (buddy command AccountLogin, answered with AccountLoginResponse), the steps the
     * client's SessionState sends: Challenge (login name and SRP value A) is answered with the
     * account id, a salt and the SRP value B; ChallengeResponse carries the client's proof M, checked
     * against the proof computed here from the password of --account (SRP-6a as the crypto-interface
     * stand-in computes it: identity = the account id in decimal). An account given a third field
     * (--account USER:PW:CODE) then asks for two-factor code CODE (steps TFA_Challenge/TFA_Response).
     * A Challenge without A (client without native crypto) is answered with the Legacy step, which
     * sends the password itself. Finished offers login tokens (LoginAccountFeatures bit 0): the
     * client then sets one (AccountSetToken) and can log in with it later (TokenID in Challenge).
     * Unknown accounts and wrong passwords get Status 1 and a message number.
     */
    static final int BUDDY_ACCOUNT_LOGIN_RESPONSE = 20, BUDDY_ACCOUNT_RESPONSE = 1, BUDDY_ACCOUNT_LOGOUT = 5,
        BUDDY_ACCOUNT_SET_TOKEN = 97, BUDDY_ACCOUNT_DELETE_TOKEN = 98, BUDDY_ACCOUNT_REMOTE_LOGOUT = 99;
    static final int BK_RESPONSE_TO = 0x01, BK_STATUS = 0x02, BK_MESSAGE_NUMBER = 0x03, BK_LOGIN = 0x04,
        BK_PASSWORD = 0x05, BK_ACCOUNT_ID = 0x06, BK_MESSAGE_TEXT = 0x0e, BK_SESSION_ID = 0x16, BK_EMAIL = 0x17,
        BK_SECRET_KEY = 0x5a, BK_SESSION_SECRET = 0x5d, BK_SALT = 0x61, BK_PASSWORD_VERIFIER = 0x63, BK_TOKEN_ID = 0x64,
        BK_TOKEN_SECRET = 0x65, BK_LOGIN_CHALLENGE = 0xc8, BK_LOGIN_STEP = 0xc9, BK_LOGIN_ACCOUNT_FEATURES = 0xca,
        BK_TFA_CODE = 0xd4;
    static final int STEP_CHALLENGE = 1, STEP_CHALLENGE_RESPONSE = 2, STEP_LEGACY = 3, STEP_FINISHED = 4,
        STEP_TFA_CHALLENGE = 5, STEP_TFA_RESPONSE = 6;
    final Map<String, Integer> accountIds = new ConcurrentHashMap<>();
    /** Two-factor codes of the accounts that have one (third field of --account). */
    final Map<String, Integer> accountTfa = new ConcurrentHashMap<>();
    /** Login tokens the clients set: token id -> {account, salt, verifier}. */
    final Map<Integer, Object[]> tokens = new ConcurrentHashMap<>();
    final AtomicInteger nextToken = new AtomicInteger(7001);

    /** An account login under way on one keep-alive line. */
    static final class AccountLogin
    {
        final String user;
        final int accountId;
        final byte[] proof;
        boolean proven;

        AccountLogin(String user, int accountId, byte[] proof)
        {
            this.user = user;
            this.accountId = accountId;
            this.proof = proof;
        }
    }

    void handleAccountLogin(Conn c, Cmd cmd)
    {
        int number = cmd.getI32(P_COMMAND_NUMBER, 0);
        byte[] stepB = cmd.get(BK_LOGIN_STEP);
        int step = stepB != null && stepB.length > 0 ? stepB[0] : 0;
        AccountLogin login = c.accountLogin;
        String user = step == STEP_CHALLENGE || step == STEP_LEGACY ? cmd.getStr16(BK_LOGIN) : login != null ? login.user : null;
        Cmd r = new Cmd(BUDDY_ACCOUNT_LOGIN_RESPONSE, CLASS_BUDDY).i32(BK_RESPONSE_TO, number);
        if (user == null || !accounts.containsKey(user))
        {
            log(c.who(), "account login step " + step + " for unknown account '" + user + "': refused");
            r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Unknown account");
        }
        else if (step == STEP_CHALLENGE && cmd.get(BK_LOGIN_CHALLENGE) == null)
        {
            log(c.who(), "account login for '" + user + "' without SRP value: asking for the legacy login step");
            r.i32(BK_STATUS, 0).u8(BK_LOGIN_STEP, STEP_LEGACY);
        }
        else if (step == STEP_CHALLENGE)
        {
            int accountId = accountIds.computeIfAbsent(user, u -> 500000 + accountIds.size() + 1);
            int tokenId = cmd.getI32(BK_TOKEN_ID, 0);
            Object[] token = tokens.get(tokenId);
            if (tokenId != 0 && (token == null || !token[0].equals(user)))
            {
                log(c.who(), "account login for '" + user + "' with unknown token " + tokenId + ": refused");
                r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 2).str16(BK_MESSAGE_TEXT, "Unknown token");
            }
            else
            {
                byte[] salt = token != null ? (byte[]) token[1] : new byte[16];
                if (token == null)
                    random.nextBytes(salt);
                BigInteger v = token != null ? new BigInteger(1, (byte[]) token[2])
                    : SRP_G.modPow(srpX(salt, String.valueOf(accountId), accounts.get(user)), SRP_N);
                byte[] pb = new byte[256];
                byte[] proof = srpServer(cmd.get(BK_LOGIN_CHALLENGE), v, pb);
                if (proof == null)
                {
                    log(c.who(), "account login for '" + user + "': bad SRP value A, refused");
                    r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Bad login challenge");
                }
                else
                {
                    c.accountLogin = new AccountLogin(user, accountId, proof);
                    log(c.who(), "account login for '" + user + "' (account id " + accountId + (token != null ? ", token " + tokenId : "")
                        + "): SRP challenge sent");
                    r.i32(BK_STATUS, 0).u8(BK_LOGIN_STEP, STEP_CHALLENGE).i32(BK_ACCOUNT_ID, accountId)
                        .set(BK_LOGIN_CHALLENGE, pb).set(BK_SALT, salt);
                }
            }
        }
        else if (step == STEP_CHALLENGE_RESPONSE && login != null && !login.proven)
        {
            byte[] given = cmd.get(BK_SESSION_SECRET);
            if (given != null && MessageDigest.isEqual(given, login.proof))
            {
                login.proven = true;
                Integer code = accountTfa.get(user);
                if (code != null)
                {
                    log(c.who(), "account '" + user + "': password proven, asking for the two-factor code");
                    r.i32(BK_STATUS, 0).u8(BK_LOGIN_STEP, STEP_TFA_CHALLENGE).i32(BK_ACCOUNT_ID, login.accountId);
                }
                else
                    accountLoggedIn(c, r, login);
            }
            else
            {
                c.accountLogin = null;
                log(c.who(), "account '" + user + "': wrong password (SRP proof does not match)");
                r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 2).str16(BK_MESSAGE_TEXT, "Wrong password");
            }
        }
        else if (step == STEP_TFA_RESPONSE && login != null && login.proven && accountTfa.containsKey(user))
        {
            if (cmd.getI32(BK_TFA_CODE, -1) == accountTfa.get(user))
                accountLoggedIn(c, r, login);
            else
            {
                c.accountLogin = null;
                log(c.who(), "account '" + user + "': wrong two-factor code");
                r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 3).str16(BK_MESSAGE_TEXT, "Wrong two-factor code");
            }
        }
        else if (step == STEP_LEGACY)
        {
            byte[] pw = cmd.get(BK_PASSWORD);
            String given = pw == null ? null : fromUtf16z(pw);
            if (accounts.get(user).equals(given))
                accountLoggedIn(c, r, new AccountLogin(user, accountIds.computeIfAbsent(user, u -> 500000 + accountIds.size() + 1), null));
            else
            {
                log(c.who(), "account '" + user + "': wrong password");
                r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 2).str16(BK_MESSAGE_TEXT, "Wrong password");
            }
        }
        else
        {
            log(c.who(), "account login step " + step + " for '" + user + "' not expected now: refused");
            r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Login step not expected");
        }
        c.send(CMD_BUDDY, r.encode());
    }

    void accountLoggedIn(Conn c, Cmd r, AccountLogin login)
    {
        c.accountLogin = login;
        c.account = login.user;
        log(c.who(), "account '" + login.user + "' logged in, account id " + login.accountId);
        r.i32(BK_STATUS, 0).u8(BK_LOGIN_STEP, STEP_FINISHED).i32(BK_ACCOUNT_ID, login.accountId)
            .i32(BK_SESSION_ID, 1 + random.nextInt(1000000)).str16(BK_EMAIL, login.user).str16(BK_LOGIN, login.user)
            .i32(BK_LOGIN_ACCOUNT_FEATURES, 1);
    }

    /** Other account commands of a logged-in client: logout and login tokens. */
    void handleAccountCommand(Conn c, Cmd cmd)
    {
        Cmd r = new Cmd(BUDDY_ACCOUNT_RESPONSE, CLASS_BUDDY).i32(BK_RESPONSE_TO, cmd.getI32(P_COMMAND_NUMBER, 0));
        if (c.account == null)
        {
            log(c.who(), "account command " + cmd.code + " without account login: refused");
            c.send(CMD_BUDDY, r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Not logged in").encode());
            return;
        }
        switch (cmd.code)
        {
            case BUDDY_ACCOUNT_LOGOUT:
                log(c.who(), "account '" + c.account + "' logged out" + (cmd.getBool(0xc8, false) ? " (keeps its token)" : ""));
                c.account = null;
                c.accountLogin = null;
                r.i32(BK_STATUS, 0);
                break;
            case BUDDY_ACCOUNT_SET_TOKEN:
            {
                byte[] salt = cmd.get(BK_SALT), verifier = cmd.get(BK_PASSWORD_VERIFIER);
                if (salt == null || verifier == null)
                {
                    r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Token incomplete");
                    break;
                }
                int id = nextToken.getAndIncrement();
                tokens.put(id, new Object[] {c.account, salt, verifier});
                log(c.who(), "account '" + c.account + "': login token " + id + " stored");
                r.i32(BK_STATUS, 0).i32(BK_TOKEN_ID, id);
                break;
            }
            case BUDDY_ACCOUNT_DELETE_TOKEN:
                log(c.who(), "account '" + c.account + "': login token " + cmd.getI32(BK_TOKEN_ID, 0) + " deleted");
                tokens.remove(cmd.getI32(BK_TOKEN_ID, 0));
                r.i32(BK_STATUS, 0);
                break;
            default:
                log(c.who(), "account command " + cmd.code + " " + cmd + ": not offered by this stand-in");
                r.i32(BK_STATUS, 1).i32(BK_MESSAGE_NUMBER, 1).str16(BK_MESSAGE_TEXT, "Not supported");
        }
        c.send(CMD_BUDDY, r.encode());
    }

    /** Presenter-console command "account-logout USER": the account is logged out from the server side. */
    void remoteLogout(String user)
    {
        for (Conn c : conns)
            if (user.equals(c.account))
            {
                log(c.who(), "account '" + user + "' logged out by the server");
                c.account = null;
                c.accountLogin = null;
                c.send(CMD_BUDDY, new Cmd(BUDDY_ACCOUNT_REMOTE_LOGOUT, CLASS_BUDDY).encode());
            }
    }

    // SRP-6a (RFC 5054 2048-bit group, g = 2, SHA-256; PAD = 256 big-endian bytes), as the
    // crypto-interface stand-in computes it on the client's side.
    static final BigInteger SRP_N = new BigInteger(
        "AC6BDB41324A9A9BF166DE5E1389582FAF72B6651987EE07FC3192943DB56050A37329CBB4A099ED8193E0757767A13D"
        + "D52312AB4B03310DCD7F48A9DA04FD50E8083969EDB767B0CF6095179A163AB3661A05FBD5FAAAE82918A9962F0B93B8"
        + "55F97993EC975EEAA80D740ADBF4FF747359D041D5C33EA71D281E446B14773BCA97B43A23FB801676BD207A436C6481"
        + "F1D2B9078717461A5B9D32E688F87748544523B524B0D57D5EA77A2775D2ECFA032CFBDBF52FB3786160279004E57AE6"
        + "AF874E7303CE53299CCC041C7BC308D82A5698F3A8D0C38271AE35F8E9DBFBB694B5C803D89F7AE435DE236D525F5475"
        + "9B65E372FCD68EF20FA7111F9E4AFF73", 16);
    static final BigInteger SRP_G = BigInteger.valueOf(2);

    static byte[] srpPad(BigInteger x)
    {
        byte[] b = x.toByteArray();
        byte[] out = new byte[256];
        int n = Math.min(b.length, 256);
        System.arraycopy(b, b.length - n, out, 256 - n, n);
        return out;
    }

    static byte[] sha256(byte[]... parts)
    {
        try
        {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts)
                d.update(p);
            return d.digest();
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** x = H(salt | H(I ":" P)) */
    static BigInteger srpX(byte[] salt, String identity, String password)
    {
        return new BigInteger(1, sha256(salt, sha256((identity + ":" + password).getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Server side for the client's A and the verifier v: writes PAD(B) into pb and returns the proof
     * M = H(PAD(A) | PAD(B) | H(PAD(S))) the client must send; null for an unusable A.
     */
    byte[] srpServer(byte[] aBytes, BigInteger v, byte[] pb)
    {
        BigInteger a = new BigInteger(1, aBytes);
        if (a.mod(SRP_N).signum() == 0)
            return null;
        BigInteger k = new BigInteger(1, sha256(srpPad(SRP_N), srpPad(SRP_G)));
        BigInteger b = new BigInteger(256, random);
        BigInteger bigB = k.multiply(v).add(SRP_G.modPow(b, SRP_N)).mod(SRP_N);
        byte[] pa = srpPad(a);
        System.arraycopy(srpPad(bigB), 0, pb, 0, 256);
        BigInteger u = new BigInteger(1, sha256(pa, pb));
        BigInteger s = a.multiply(v.modPow(u, SRP_N)).mod(SRP_N).modPow(b, SRP_N);
        return sha256(pa, pb, sha256(srpPad(s)));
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
        if (type == 0 && udp)
        {
            // the partner's side of the UDP transport (--udp): the line stays open, no partner answers on it
            log(c.who(), "remote-control line: held open for the UDP transport");
            return;
        }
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
        if (commercialUse != 0)
        {
            // session mode (SessionModeCommand): its first field carries the commercial-use code
            log(c.who(), "session mode: commercial use " + commercialUse);
            c.send(CMD_SESSIONMODE, ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).putInt(commercialUse).array());
        }
        if (m.def.organizer != null || m.def.locked)
            sendMeetingData(c, m.def);
        if (m.def.waiting)
        {
            c.waiting = true;
            log(c.who(), "waits in the waiting room" + (m.def.locked ? " (meeting locked)" : "") + " until the presenter admits it");
            return;
        }
        sendChallenge(c);
    }

    /** AuthenticationUpdateMeeting: the meeting's data as ScheduledMeetingParser reads it, and wait-for-unlock. */
    void sendMeetingData(Conn c, MeetingDef def)
    {
        String organizer = def.organizer != null ? def.organizer : presenterName;
        String start = def.start;
        if (start == null)
        {
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            start = utc.format(new Date());
        }
        // parameters: code byte, int length, value; the meeting id first; strings UTF-16LE
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(111);
        data.writeBytes(le32(4));
        data.writeBytes(le32(def.number));
        String[][] texts = {{"119", def.title}, {"123", organizer}, {"114", start}};
        for (String[] t : texts)
        {
            byte[] b = t[1].getBytes(StandardCharsets.UTF_16LE);
            data.write(Integer.parseInt(t[0]));
            data.writeBytes(le32(b.length));
            data.writeBytes(b);
        }
        log(c.who(), "meeting data: '" + def.title + "' by '" + organizer + "' at " + start + (def.locked ? ", locked" : ""));
        c.send(CMD_MEETING_AUTHENTICATION, new Cmd(MA_UPDATE_MEETING, CLASS_MEETING_AUTH).set(100, data.toByteArray()).bool(101, def.locked).encode());
        sendConferenceInfo(c);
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
                if (denyCode != 0)
                {
                    log(c.who(), "presenter: " + tvName(TV_AUTHENTICATE) + " denied, reason " + denyCode);
                    sendDirected(c, new Cmd(TV_AUTHENTICATE, CLASS_TV).i32(4, denyCode).encode());
                    continue;
                }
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
        if (to.guest != null)
            to.guest.receive(cmd, null);
        else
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
                if (s == m.pSoundControl || s == m.pSound)
                    soundSubscription(m, p, s, enable);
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
                    else if (dest == m.presenterKey)   // to the participant manager: it validates the change for everybody
                        control(o, cmd.copy().u8(101, 3));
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
        // the computer sound is subscribed to by the participant itself (AudioManager2.onNewStream)
        if (s.type == ST_REMOTE_AUDIO || s.type == ST_REMOTE_AUDIO_CONTROL)
            return;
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
        if (voiceName != null)
            control(p, addParticipantCommand(m.voiceKey, voiceName, 2));
        // the newcomer's stream rights (participant-manager command ModifyRightForStreams)
        for (Map.Entry<Integer, Integer> r : streamRights.entrySet())
            control(p, new Cmd(MC_PM_COMMAND, CLASS_MEETING).u8(100, 254).u8(101, 3 /* validated */).i32(F_ERROR, 0)
                .i32(110, r.getKey()).i32(111, r.getValue()).i64(113, p.key));
        for (Participant o : m.joined())
        {
            control(p, addParticipantCommand(o.key, o.name, o.type));
            control(o, addParticipantCommand(p.key, p.name, p.type));
        }
        p.joined = true;
        for (Stream s : m.streams.values())
            if (s.visibleTo(p))
                announce(p, s);
        grantRights(m, p);
        presenterWelcome(m, p);
        for (String line : onJoin)
            presenterCommand(line, p);
    }

    /** A participant-manager command of the presenter (MeetingPMCommand with this change type). */
    Cmd pmCommand(Meeting m, int changeType)
    {
        return new Cmd(MC_PM_COMMAND, CLASS_MEETING).u8(100, changeType).u8(101, 3 /* validated */).i64(F_SOURCE, m.presenterKey)
            .i32(F_ERROR, 0);
    }

    /** The presenter, as participant manager, hands a newcomer the meeting settings (its stream rights: join()). */
    void grantRights(Meeting m, Participant p)
    {
        for (Map.Entry<Integer, Boolean> e : meetingSettings.entrySet())
            control(p, pmCommand(m, 245).i32(160, e.getKey()).bool(161, e.getValue()));
        log("presenter", "-> " + p + ": settings " + meetingSettings + ", stream rights " + streamRights);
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
        if (p.guest != null)
        {
            CmdReader r = new CmdReader();
            r.add(command);
            for (Cmd c; (c = r.next()) != null; )
                p.guest.receive(c, s);
            return;
        }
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
            log(who, "whiteboard from " + from + ": tool " + cmd.getI32(2, -1) + " state " + cmd.getI32(5, -1) + " width "
                + cmd.getI32(8, -1) + " colour " + String.format("%08x", cmd.getI32(9, -1)) + " font size " + cmd.getI32(7, -1)
                + (cmd.has(12) ? " text '" + cmd.getStr16(12) + "'" : "") + " points " + points(cmd.get(3), cmd.get(4)) + " " + cmd);
        else if (cmd.code == TV_SHOW_MARKER)
            log(who, "marker from " + from + " at " + cmd.getI32(0, -1) + "," + cmd.getI32(1, -1));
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
        if (relayed && m.vMisc != null && !s.priv)
            voiceHears(m, from, cmd);
    }

    // ------------------------------------------------------------------------------------------
    // Audio: the scripted participant (--voice) and the presenter's computer sound (--sound), as
    // the client's AudioManager2 sends and reads them. Voice: TVCmdMMInit (Speex parameters, ids of
    // MMChangeCodecField), TVCmdMMAudData (field 1: one Speex packet of framesPerPacket 20 ms
    // frames), TVCmdMMQuit (field 1: byte 1 = audio), TVCmdMMAdjust (field 9: audio active, i.e. the
    // sender plays what it hears), each on the sender's audio or misc stream. Computer sound:
    // TVCmdInitRemoteAudio on the presenter's remote-audio control stream (AudioCodecParam: codec
    // 6 = Opus, frame size, channels, sample rate, frames per packet), then TVCmdRemoteAudioData on
    // its remote-audio data stream (CaptureDataField: chunk number, one Opus packet, capture time).
    // ------------------------------------------------------------------------------------------
    static final int TV_REMOTE_AUDIO_DATA = 73, TV_INIT_REMOTE_AUDIO = 74;
    static final int VOICE_RATE = 16000, VOICE_QUALITY = 8, VOICE_FRAMES_PER_PACKET = 4;
    static final int SOUND_RATE = 48000, SOUND_FRAME = 960;

    /** Speex and Opus through stubs/native/server-codec.c (the JDK has neither). */
    static final class Codec
    {
        static final boolean AVAILABLE = load();

        static boolean load()
        {
            try
            {
                System.loadLibrary("server-codec");
                return true;
            }
            catch (UnsatisfiedLinkError e)
            {
                log("server", "no libserver-codec on java.library.path (" + e.getMessage() + "): no voice, no computer sound");
                return false;
            }
        }
        static native long speexEncoder(int rate, int quality);
        static native long speexDecoder(int rate);
        static native int speexFrameSize(long h);
        static native byte[] speexEncode(long h, short[] pcm);
        static native short[] speexDecode(long h, byte[] packet);
        static native void speexFree(long h, boolean encoder);
        static native long opusEncoder(int rate);
        static native byte[] opusEncode(long h, short[] pcm);
        static native void opusFree(long h);
    }

    /** Voice packets that reached the voice (while it listens or not), for tests. */
    final AtomicInteger voicePackets = new AtomicInteger();

    public int voicePackets()
    {
        return voicePackets.get();
    }

    /** What the voice and the computer sound of one meeting are doing. */
    final class VoiceState
    {
        final Map<Long, Long> decoders = new ConcurrentHashMap<>();   // speaker's key -> Speex decoder
        volatile boolean listening = true;   // 'listen off' makes it stop playing
        volatile boolean playing;            // what it last told the others with TVCmdMMAdjust
        int heardPackets;
        Thread speaking;
        final Map<Participant, Thread> soundPlayers = new ConcurrentHashMap<>();
    }

    static short[] readPcm(String file) throws IOException
    {
        byte[] raw = Files.readAllBytes(new File(file).toPath());
        short[] pcm = new short[raw.length / 2];
        ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    /** Sleeps until start + n * periodMs; false once interrupted. */
    static boolean pace(long start, long n, long periodMs)
    {
        long wait = start + n * periodMs * 1000000L - System.nanoTime();
        try
        {
            if (wait > 0)
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            return true;
        }
        catch (InterruptedException e)
        {
            return false;
        }
    }

    /** What the voice does with the relayed voice commands of a participant. */
    void voiceHears(Meeting m, Participant from, Cmd cmd)
    {
        VoiceState v = m.voice;
        switch (cmd.code)
        {
            case TV_MM_INIT:
                if (!Codec.AVAILABLE || cmd.getI32(1, 0) != 1)
                    return;
                v.decoders.computeIfAbsent(from.key, k -> Codec.speexDecoder(VOICE_RATE));
                log("voice", "hears " + from + " start speaking (Speex, " + cmd.getI32(26, 0) + " frames a packet)");
                // as the client's AudioManager2.handleMMInit: playback starts with the first voice
                if (v.listening && !v.playing)
                    voiceAdjust(m, true);
                break;
            case TV_MM_AUD_DATA:
            {
                Long decoder = v.decoders.get(from.key);
                byte[] data = cmd.get(1);
                voicePackets.incrementAndGet();
                if (decoder == null || data == null || !v.playing)
                    return;
                short[] pcm = Codec.speexDecode(decoder, data);
                int n;
                synchronized (v)
                {
                    n = ++v.heardPackets;
                    if (voiceRecord != null)
                    {
                        ByteBuffer bb = ByteBuffer.allocate(2 * pcm.length).order(ByteOrder.LITTLE_ENDIAN);
                        bb.asShortBuffer().put(pcm);
                        try (java.io.FileOutputStream o = new java.io.FileOutputStream(voiceRecord, true))
                        {
                            o.write(bb.array());
                        }
                        catch (IOException e)
                        {
                            log("voice", "cannot write " + voiceRecord + ": " + e.getMessage());
                        }
                    }
                }
                if (n == 1 || n % 25 == 0)
                    log("voice", "heard " + n + " packets, the last " + data.length + " bytes = " + pcm.length + " samples from " + from);
                break;
            }
            case TV_MM_QUIT:
            {
                Long decoder = v.decoders.remove(from.key);
                if (decoder != null)
                    Codec.speexFree(decoder, false);
                log("voice", from + " stopped speaking");
                break;
            }
            case TV_MM_NOISE_GATE:
                log("voice", "noise gate on for " + from);
                break;
            case TV_MM_ADJUST:
                log("voice", from + (cmd.getBool(9, false) ? " listens" : " does not listen"));
                break;
            default:
                break;
        }
    }

    /** The voice tells everybody whether it plays what it hears (the speakers pause without listeners). */
    void voiceAdjust(Meeting m, boolean playing)
    {
        m.voice.playing = playing;
        Cmd c = new Cmd(TV_MM_ADJUST, CLASS_TV).bool(9, playing).bool(2, false);
        log("voice", "-> all: " + tvName(TV_MM_ADJUST) + " audio " + (playing ? "active" : "inactive"));
        for (Participant o : m.joined())
            sendOnStream(m, o, m.vMisc, c.encode());
    }

    /** The voice says --voice-mic once, in real time, to everybody in the meeting. */
    void voiceSpeaks(Meeting m)
    {
        if (!Codec.AVAILABLE || voiceMic == null)
        {
            log("voice", "nothing to say (no --voice-mic or no codec library)");
            return;
        }
        VoiceState v = m.voice;
        synchronized (v)
        {
            if (v.speaking != null && v.speaking.isAlive())
                return;
            v.speaking = new Thread(() -> {
                short[] pcm;
                try
                {
                    pcm = readPcm(voiceMic);
                }
                catch (IOException e)
                {
                    log("voice", "cannot read " + voiceMic + ": " + e.getMessage());
                    return;
                }
                long encoder = Codec.speexEncoder(VOICE_RATE, VOICE_QUALITY);
                int packet = Codec.speexFrameSize(encoder) * VOICE_FRAMES_PER_PACKET;
                Cmd init = new Cmd(TV_MM_INIT, CLASS_TV).i32(1, 1 /* Speex */).i32(10, 16).i32(11, 1).i32(12, VOICE_RATE)
                    .i32(20, 1).i32(21, 0).i32(22, 5).i32(23, VOICE_QUALITY).i32(24, 0).i32(25, 0).i32(26, VOICE_FRAMES_PER_PACKET);
                log("voice", "-> all: " + tvName(TV_MM_INIT) + ", then " + pcm.length + " samples of " + voiceMic);
                for (Participant o : m.joined())
                    sendOnStream(m, o, m.vAudio, init.encode());
                // as the client's microphone stand-in: a first second that is never quiet (every
                // 20 ms above RMS 300) asks the listeners to gate this speaker's quiet frames
                boolean noisy = pcm.length >= VOICE_RATE;
                for (int f = 0; noisy && f + VOICE_RATE / 50 <= VOICE_RATE; f += VOICE_RATE / 50)
                {
                    double sum = 0;
                    for (int i = f; i < f + VOICE_RATE / 50; i++)
                        sum += (double) pcm[i] * pcm[i];
                    noisy = Math.sqrt(sum / (VOICE_RATE / 50)) > 300;
                }
                if (noisy)
                {
                    log("voice", "-> all: " + tvName(TV_MM_NOISE_GATE));
                    for (Participant o : m.joined())
                        sendOnStream(m, o, m.vAudio, new Cmd(TV_MM_NOISE_GATE, CLASS_TV).encode());
                }
                long start = System.nanoTime();
                int sent = 0;
                for (int off = 0; off < pcm.length && pace(start, sent, 20L * VOICE_FRAMES_PER_PACKET); off += packet)
                {
                    byte[] data = Codec.speexEncode(encoder, Arrays.copyOfRange(pcm, off, off + packet));
                    Cmd c = new Cmd(TV_MM_AUD_DATA, CLASS_TV).set(1, data);
                    for (Participant o : m.joined())
                        sendOnStream(m, o, m.vAudio, c.encode());
                    sent++;
                }
                Codec.speexFree(encoder, true);
                for (Participant o : m.joined())
                    sendOnStream(m, o, m.vAudio, new Cmd(TV_MM_QUIT, CLASS_TV).u8(1, 1 /* audio */).encode());
                log("voice", "said " + sent + " packets, " + tvName(TV_MM_QUIT));
            }, "voice-m" + m.def.number);
            v.speaking.setDaemon(true);
            v.speaking.start();
        }
    }

    /** A participant (un)subscribes the computer sound: control stream = codec, data stream = the sound itself. */
    void soundSubscription(Meeting m, Participant p, Stream s, boolean enable)
    {
        if (s == m.pSoundControl && enable)
        {
            Cmd init = new Cmd(TV_INIT_REMOTE_AUDIO, CLASS_TV).i32(1, 6 /* Opus */).i32(2, SOUND_FRAME).i32(3, 1)
                .i32(4, SOUND_RATE).i32(5, 1);
            tv(m, p, s, init, "Opus, " + SOUND_RATE + " Hz mono, " + SOUND_FRAME + " samples a frame");
            return;
        }
        if (s != m.pSound)
            return;
        Thread old = m.voice.soundPlayers.remove(p);
        if (old != null)
            old.interrupt();
        if (!enable || !Codec.AVAILABLE)
            return;
        Thread t = new Thread(() -> {
            short[] pcm;
            try
            {
                pcm = readPcm(soundFile);
            }
            catch (IOException e)
            {
                log("presenter", "cannot read " + soundFile + ": " + e.getMessage());
                return;
            }
            long encoder = Codec.opusEncoder(SOUND_RATE);
            log("presenter", "-> " + p + ": computer sound " + soundFile + " (" + pcm.length + " samples)");
            long start = System.nanoTime();
            int chunk = 0;
            for (int off = 0; off < pcm.length && p.joined && pace(start, chunk, 20L); off += SOUND_FRAME)
            {
                byte[] data = Codec.opusEncode(encoder, Arrays.copyOfRange(pcm, off, off + SOUND_FRAME));
                chunk++;
                sendOnStream(m, p, m.pSound, new Cmd(TV_REMOTE_AUDIO_DATA, CLASS_TV).i32(1, chunk).set(2, data)
                    .i64(3, System.currentTimeMillis()).encode());
            }
            Codec.opusFree(encoder);
            log("presenter", "-> " + p + ": computer sound ended after " + chunk + " chunks");
        }, "sound-" + p.conn.no);
        t.setDaemon(true);
        m.voice.soundPlayers.put(p, t);
        t.start();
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
        // the phone data reach a participant at one point of the join, in the router's conference
        // info before its session screen; the presenter sends them when asked or on 'phone'
        sendScreen(m, p, true);
        tv(m, p, m.pMisc, new Cmd(TV_DISPLAY, CLASS_TV).i32(1, m.displayState), "state " + m.displayState);
    }

    void sendPhone(Meeting m, Participant p)
    {
        Cmd c = new Cmd(TV_TELEPHONE_CONFERENCE, CLASS_TV).i32(9, !phoneLines.isEmpty() ? 1 : !phoneText.isEmpty() ? 2 : 0 /* none */);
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

    /** The presenter's screen: the --screen image, else a picture of shapes and the meeting's ID. */
    synchronized BufferedImage screen(Meeting m)
    {
        if (screenFile == null)
        {
            BufferedImage img = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(30, 90, 200));
            g.fillRect(0, 0, 640, 400);
            g.setColor(new Color(250, 200, 0));
            g.fillRect(40, 40, 180, 140);
            g.setColor(new Color(0, 160, 60));
            g.fillPolygon(new int[] {240, 320, 400}, new int[] {180, 40, 180}, 3);
            g.setColor(new Color(200, 0, 0));
            g.fillOval(420, 30, 160, 160);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
            g.drawString("m" + m.def.number, 40, 340);
            g.dispose();
            return img;
        }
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

    /** EncodingRLE of 32-bit pixels (B,G,R,0): packets h < 128 = h+1 literal pixels, h >= 128 = h-127 copies of one pixel. */
    static byte[] rle(BufferedImage img)
    {
        int n = img.getWidth() * img.getHeight();
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        ByteBuffer out = ByteBuffer.allocate(n * 5 + 16).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < n; )
        {
            int run = 1;
            while (i + run < n && run < 128 && px[i + run] == px[i])
                run++;
            if (run > 1)
            {
                out.put((byte) (128 + run - 1)).putInt(px[i] & 0xffffff);
                i += run;
                continue;
            }
            int lit = 1;
            while (i + lit < n && lit < 128 && (i + lit + 1 >= n || px[i + lit] != px[i + lit + 1]))
                lit++;
            out.put((byte) (lit - 1));
            for (int k = 0; k < lit; k++)
                out.putInt(px[i + k] & 0xffffff);
            i += lit;
        }
        return Arrays.copyOf(out.array(), out.position());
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
        BufferedImage img = screen(m);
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
            boolean rle = encoding.equals("rle");
            byte[] jp = rle ? rle(img.getSubimage(0, y, w, bh)) : jpeg(img.getSubimage(0, y, w, bh));
            // inclusive corners, as the native decoder stand-in (stubs/native/compress.c) reads them
            ByteBuffer rect = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(y).putInt(w - 1).putInt(y + bh - 1);
            Cmd up = new Cmd(TV_UPDATE, CLASS_TV).u8(0, rle ? 9 /* EncodingRLE */ : 5 /* EncodingJPEG */).set(1, rect.array()).set(5, jp);
            sendOnStream(m, p, m.pScreen, up.encode());
            bands++;
        }
        int frame;
        synchronized (m)
        {
            frame = ++m.frameNumber;
        }
        log("presenter", "-> " + p + ": " + tvName(TV_UPDATE) + " " + bands + " " + encoding.toUpperCase() + " rectangles, frame " + frame);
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
        Cmd c = new Cmd(TV_CURSOR, CLASS_TV).i32(6, m.cursorX).i32(7, m.cursorY).bool(8, m.cursorGrabbing);
        if (withShape)
        {
            ByteBuffer bih = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
            bih.putInt(40).putInt(32).putInt(64).putShort((short) 1).putShort((short) 1).putInt(0).putInt(256)
                .putInt(0).putInt(0).putInt(0).putInt(0);
            c.set(3, bih.array()).set(2, arrowMask()).i32(4, 0).i32(5, 0);
        }
        tv(m, p, m.pScreen, c, "at " + m.cursorX + "," + m.cursorY + (withShape ? " with shape" : "") + (m.cursorGrabbing ? " grabbing" : ""));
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
                log("presenter", from + " asks for access " + cmd.getI32(1, -1) + "; presenter " + (allowAccess ? "allows" : "denies"));
                if (cmd.has(1) && !cmd.has(2))
                    tv(m, from, m.pMisc, new Cmd(TV_ASK_CONFIRMATION, CLASS_TV).i32(1, cmd.getI32(1, 0)).bool(2, allowAccess),
                        allowAccess ? "allowed" : "denied");
                break;
            case TV_SEND_ACCESS_CONTROL:
                log("presenter", "access control of " + from + ": type " + cmd.getI32(0, -1) + ", remote control "
                    + cmd.getI32(2, -1) + ", view desktop " + cmd.getI32(7, -1));
                break;
            case 4: // TVCmdMouse
                log("presenter", "mouse from " + from + " at " + cmd.getI32(1, -1) + "," + cmd.getI32(2, -1) + " buttons " + cmd.getI32(0, -1));
                break;
            case TV_ECHO:
                log("presenter", "echo " + cmd.getI32(1, -1) + " from " + from);
                break;
            case TV_TELEPHONE_CONFERENCE:
                if (cmd.getBool(2, false))
                    tv(m, from, m.pMisc, new Cmd(TV_TELEPHONE_CONFERENCE, CLASS_TV).str16(1, sessionPin), "PIN '" + sessionPin + "' asked for");
                if (cmd.getBool(4, false))
                    sendPhone(m, from);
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
        if (verb.equals("account-logout"))
        {
            remoteLogout(arg);
            return;
        }
        if (verb.equals("confirm"))
        {
            allowAccess = !arg.equalsIgnoreCase("deny");
            log("presenter", "will " + (allowAccess ? "allow" : "deny") + " access confirmations");
            return;
        }
        if (verb.equals("admit") || verb.equals("reject"))
        {
            int waiting = 0;
            for (Conn c : conns)
            {
                if (!c.waiting || c.closed || (target != null && c.part != target))
                    continue;
                c.waiting = false;
                waiting++;
                if (verb.equals("admit"))
                {
                    log("presenter", "admits " + c.who());
                    sendChallenge(c);
                }
                else
                {
                    // CMD_ENDSESSION: struct size, reason (27 = locked meeting rejected)
                    log("presenter", "turns " + c.who() + " away: end session, reason 27");
                    c.send(CMD_ENDSESSION, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 4).putShort((short) 27).array());
                }
            }
            if (waiting == 0)
                log("presenter", "'" + line + "': nobody waiting");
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
            if (screen(null) == null)
                return;
        }
        int n = 0;
        for (Meeting m : meetings.values())
        {
            List<Participant> to = target != null ? (m.participants.contains(target) ? List.of(target) : List.of()) : m.joined();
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
                case "copyrect":
                {
                    // copyrect FROMX FROMY X Y W H: the presenter's screen moved a part (EncodingCopyRect)
                    String[] r = arg.split("\\s+");
                    if (r.length < 6)
                    {
                        log("presenter", "copyrect needs FROMX FROMY X Y W H");
                        return;
                    }
                    int x = parseIntOr(r[2], 0), y = parseIntOr(r[3], 0);
                    ByteBuffer rect = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(x).putInt(y)
                        .putInt(x + parseIntOr(r[4], 1) - 1).putInt(y + parseIntOr(r[5], 1) - 1);
                    Cmd cr = new Cmd(TV_UPDATE, CLASS_TV).u8(0, 4 /* EncodingCopyRect */).set(1, rect.array())
                        .i32(8, parseIntOr(r[0], 0)).i32(9, parseIntOr(r[1], 0));
                    for (Participant p : to)
                    {
                        int frame;
                        synchronized (m)
                        {
                            frame = ++m.frameNumber;
                        }
                        tv(m, p, m.pScreen, cr, arg);
                        tv(m, p, m.pScreen, new Cmd(TV_UPDATE, CLASS_TV).i32(6, frame), "frame " + frame);
                    }
                    break;
                }
                case "cursor":
                {
                    String[] xy = arg.split("\\s+");
                    if (xy.length >= 2)
                    {
                        m.cursorX = parseIntOr(xy[0], m.cursorX);
                        m.cursorGrabbing = xy.length > 2 && xy[2].equalsIgnoreCase("grabbing");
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
                case "access":
                {
                    // access TYPE [FIELD=LEVEL ...]: TYPE full|confirm|none|custom|presentation or its code,
                    // FIELD filetransfer|remotecontrol|disableinput|changedir|controltv|vpn|view, LEVEL full|confirm|deny
                    String[] a = arg.split("\\s+");
                    List<String> types = List.of("full", "confirm", "none", "custom", "presentation");
                    List<String> fields = List.of("", "filetransfer", "remotecontrol", "disableinput", "changedir", "controltv", "vpn", "view");
                    List<String> levels = List.of("full", "confirm", "deny");
                    Cmd ac = new Cmd(TV_SEND_ACCESS_CONTROL, CLASS_TV).i32(0, types.contains(a[0]) ? types.indexOf(a[0]) : parseIntOr(a[0], 0));
                    for (int k = 1; k < a.length; k++)
                    {
                        String[] fl = a[k].split("=", 2);
                        if (fields.indexOf(fl[0]) > 0 && fl.length == 2)
                            ac.i32(fields.indexOf(fl[0]), levels.contains(fl[1]) ? levels.indexOf(fl[1]) : parseIntOr(fl[1], 0));
                    }
                    for (Participant p : to)
                        tv(m, p, m.pMisc, ac, arg);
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
                case "listen":
                    if (m.vMisc != null)
                    {
                        m.voice.listening = !arg.equalsIgnoreCase("off");
                        voiceAdjust(m, m.voice.listening);
                    }
                    break;
                case "speak":
                    if (m.vAudio != null)
                        voiceSpeaks(m);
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

    // ------------------------------------------------------------------------------------------
    // A scripted participant (tests): joins a meeting without a connection, sends chat and name
    // changes as a client does, and logs what it receives ("guest 'NAME'" lines; see awaitLog).
    // ------------------------------------------------------------------------------------------
    /** Tests: a participant named name joins the meeting meetingId (e.g. "m123456789") now. */
    public Guest guest(String meetingId, String name)
    {
        return guest(meetingId, name, 2 /* spectator */);
    }

    /** Tests: the same with a participant type (ParticipantFlags codes: 2 spectator, 4 organizer, ...). */
    public Guest guest(String meetingId, String name, int type)
    {
        Meeting m = meeting(parseMeetingNumber(meetingId));
        if (m == null)
            throw new IllegalArgumentException("unknown meeting " + meetingId);
        Participant p = new Participant(null);
        p.key = (long) nextClientId.getAndAdd(1000) << 32 | 2L;
        p.name = name;
        p.type = type;
        Guest g = new Guest(m, p);
        p.guest = g;
        m.participants.add(p);
        log(g.who, "joins meeting m" + m.def.number + " as " + p);
        join(m, p);
        return g;
    }

    public final class Guest
    {
        final Meeting m;
        final Participant p;
        final String who;
        final Map<Long, Stream> chatStreams = new HashMap<>();

        Guest(Meeting m, Participant p)
        {
            this.m = m;
            this.p = p;
            this.who = "guest '" + p.name + "'";
        }

        /** Its participant id as the clients see it (SessionKey value). */
        public long key()
        {
            return p.key;
        }

        /** A chat line to everybody (to 0) or to one participant (on a stream private to it). */
        public void chat(long to, String text)
        {
            Stream s;
            synchronized (chatStreams)
            {
                s = chatStreams.get(to);
                if (s == null)
                {
                    s = new Stream(m.nextStreamId.getAndIncrement(), p.key, p, ST_CHAT, -128, to != 0, to, true, false, 1L);
                    m.streams.put(s.id, s);
                    chatStreams.put(to, s);
                    for (Participant o : m.joined())
                        if (s.visibleTo(o))
                            announce(o, s);
                }
            }
            Cmd c = new Cmd(TV_CHAT, CLASS_TV).str16(0, text).i32(1, to == 0 ? 1 /* all */ : 3 /* participant */);
            if (to != 0)
                c.set(3, le64(to));
            streamCommand(m, p, s, c);
        }

        /** Its new display name, as a participant-properties update to everybody. */
        public void rename(String name)
        {
            p.name = name;
            log(who, "renames itself '" + name + "'");
            Cmd c = pmCommand(m, 252).set(120, le64(p.key)).i32(121, p.type).bool(123, true).str16(124, name);
            for (Participant o : m.joined())
                if (o != p)
                    control(o, c.copy());
        }

        public void leave()
        {
            MeetingServer.this.leave(m, p, "left the meeting");
        }

        void receive(Cmd c, Stream s)
        {
            if (s == null && c.code == MC_PM_COMMAND && c.has(124))
                log(who, "receives name '" + c.getStr16(124) + "' of " + keyString(c.getI64(120, 0)));
            else if (s != null && c.code == TV_CHAT)
                log(who, "receives chat from " + keyString(s.owner) + (s.priv ? " (private)" : "") + ": " + c.getStr16(0));
            else if (s != null && c.code == TV_WHITEBOARD)
                log(who, "receives whiteboard from " + keyString(s.owner) + ": tool " + c.getI32(2, -1) + " width " + c.getI32(8, -1));
        }
    }
}
