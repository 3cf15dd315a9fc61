/*
 * Wraps a native crypto library behind Java methods for SRP login, group keys and key export. The
 * constructor loads the two native libraries, and initialize stores the int handle returned by
 * native init. That handle is passed to shutdown and to the SRP calls except the challenge call.
 * The group and export methods are declared native directly and take no handle. Calls run in this
 * order: construct, initialize, then the SRP methods, and shutdown last.
 */
package com.ixnevan.teamviewerlib.crypto;

import com.ixnevan.corelib.logging.Logging;

public class NativeCryptoInterface
{
    /**
     * Holds 0 until initialize runs, so any handle-taking call made before that passes 0 to the
     * native side.
     */
    private int nativeHandle;

    public NativeCryptoInterface()
    {
        Logging.info("NativeCrypto", "loading logging lib");
        // The logging library is loaded before the crypto library, and a missing library throws
        // UnsatisfiedLinkError out of the constructor.
        System.loadLibrary("logging");
        Logging.info("NativeCrypto", "logging lib loaded");
        Logging.info("NativeCrypto", "loading crypto lib");
        System.loadLibrary("crypto-interface");
        Logging.info("NativeCrypto", "crypto lib loaded");
    }

    //---Init/Shutdown---

    public boolean initialize()
    {
        nativeHandle = initN();
        // Only a positive handle counts as success. A zero or negative value is still stored and
        // later passed to shutdownN and the SRP calls.
        return (nativeHandle > 0 ? true : false);
    }

    public boolean shutdown()
    {
        return shutdownN(nativeHandle);
    }

    //---SRP---

    public boolean createSrpUser(String categoryDigest)
    {
        return SRPCreateN(nativeHandle, categoryDigest);
    }

    public byte[] startLogin()
    {
        return SRPStartLoginN(nativeHandle);
    }

    public byte[] finishSrpLogin(byte[] publicKey, byte[] verifier, String tvDigest)
    {
        return SRPFinishLoginN(nativeHandle, publicKey, verifier, tvDigest);
    }

    public String createRandomToken(int length)
    {
        return SRPCreateRandomTokenN(nativeHandle, length);
    }

    public byte[] createSrpSalt()
    {
        return SRPCreateSaltN(nativeHandle);
    }

    public byte[] createPasswordVerifier(byte[] salt, String tvDigest, String tvPassword)
    {
        return SRPCreatePasswordVerifierN(nativeHandle, salt, tvDigest, tvPassword);
    }

    public byte[] createChallengeAndSecret(byte[] privateKey, byte[] passwordVerifier, byte[] verifier, byte[] salt)
    {
        // Unlike the other SRP wrappers this one passes no handle, and the length argument is
        // fixed at 32.
        return SRPCreateChallengeAndSecretN(privateKey, passwordVerifier, verifier, salt, 32);
    }

    //---Groups---

    public native boolean addGroupKey(int remoteId, byte[] groupKey);
    /**
     * These group methods, like the export methods below, go straight to native code without the
     * stored handle.
     */
    public native boolean addPublicKey(int remoteId, byte[] publicKey);
    public native byte[] createGroupKeyFromID(int groupId);
    public native String decryptGroupData(int remoteId, byte[] encryptedData);

    //---Export/Import---

    public native byte[] exportAccountKey(String password);
    public native boolean createBuddyDataEncryption(int myAccountId, String buddyCategoryDigest, byte[] encryptedPassword);

    //---Private Members---

    private native int initN();
    /**
     * Receives the handle that initN produced.
     */
    private native boolean shutdownN(int handle);

    private native boolean SRPCreateN(int handle, String categoryDigest); //Used for SRP Authentication
    private native byte[] SRPStartLoginN(int handle);

    private native byte[] SRPFinishLoginN(int handle, byte[] pubKey, byte[] verifier, String tvDigest);
    private native String SRPCreateRandomTokenN(int handle, int tokenSize);

    private native byte[] SRPCreateSaltN(int handle);
    private native byte[] SRPCreatePasswordVerifierN(int handle, byte[] salt, String tvDigest, String tvPassword);
    private native byte[] SRPCreateChallengeAndSecretN(byte[] privateKey, byte[] passwordVerifier, byte[] verifier, byte[] salt, int length);
}
