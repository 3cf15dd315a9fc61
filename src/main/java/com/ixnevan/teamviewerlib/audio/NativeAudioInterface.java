package com.ixnevan.teamviewerlib.audio;

import com.ixnevan.corelib.logging.Logging;

/**
 * Native audio (library "audio-interface"): Speex voice, Opus remote sound, a mixer, PCM sources
 * and sinks, microphone and speaker. The library hands recorded packets back through
 * AudioManager2.sendAudioData.
 */
public class NativeAudioInterface
{
    /**
     * Loads the audio library. If it is missing, System.loadLibrary throws UnsatisfiedLinkError
     * and construction fails.
     */
    public NativeAudioInterface()
    {
        Logging.info("NativeAudio", "loading audio lib");
        System.loadLibrary("audio-interface");
        Logging.info("NativeAudio", "audio lib loaded");
    }

    //---Init/Shutdown---

    public native boolean initAudioVOIP();
    public native boolean initAudioRemoteSound(int sampleRate, int bitsPerSample, int channels);
    public native boolean shutdownAudio();

    //---Recorder/Player---

    public native boolean createRecorder();
    public native boolean isRecorderValid();
    public native boolean recordAudio(boolean record);
    public native boolean playAudio(boolean play);
    public native boolean playRemoteAudio(boolean play);

    //---Routing---

    public native boolean setAudioSink(long id);
    public native boolean setAudioSourceVOIP(long id);
    public native boolean setAudioSourceRemoteSound(long id);
    public native boolean addAudioSourceToMixedSource(long mixedSourceId, long sourceId);
    public native boolean removeAudioSourceFromMixedSource(long mixedSourceId, long sourceId);
    public native boolean destroyAudioSource(long id);

    //---Data---

    public native boolean updateAudioSourceVOIP(long id, byte[] data);
    public native boolean updateAudioSourceRemoteSound(long id, int chunkNumber, long captureTime, byte[] data);
    public native boolean handleNoiseGate(long id, boolean enable);

    //---Sources/Sinks---

    public native boolean createAudioSourceSpeex(long id, int sampleRate, int bitsPerSample, int framesPerPacket, int reserved, int bitrate, int quality, int complexity, int vbr, int vad, int dtx);
    public native boolean createAudioSinkSpeex(long id, int sampleRate, int bitsPerSample, int framesPerPacket, int reserved, int bitrate, int quality, int complexity, int vbr, int vad, int dtx);
    public native boolean createAudioSourceOpus(long id, int sampleRate, int bitsPerSample, int channels, int framesPerPacket, int frameSize);
    public native boolean createAudioSourceMixed(long id, int sampleRate, int bitsPerSample);
    public native boolean createAudioSourcePCM(long id, int sampleRate, int bitsPerSample);
    public native boolean createAudioSourceFile(long id, int sampleRate, int bitsPerSample);
    public native boolean createAudioSinkPCM(long id, int sampleRate, int bitsPerSample);
}
