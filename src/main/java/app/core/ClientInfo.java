/*
 * Holds per-install client identity and settings as one lazily created shared instance. The
 * constructor publishes version, module, device model and locale values to the global connection
 * statistics. It also builds the version string, restores the client id from shared preferences
 * and creates or loads a persistent MID. It then loads or generates the two RsaKey values and
 * checks OpenGL ES 2.0 support. Later callers read these values through getters, and setClientId
 * and setMeetingName write back to shared preferences. Every access goes through getInstance, so
 * all of this setup runs once, on the first call.
 */
package app.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ClientInfo {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ClientInfo instance = null;

    /**
     * Loaded from the "PK" and "SK" files in the constructor; if either is missing, resetKeys
     * replaces both.
     */
    private RsaKey pk = null;
    private RsaKey sk = null;

    private final String mid;
    private int clientId = 0;
    private int fixedId = 0;
    /**
     * Defaults to 10000 and changes only through setTimeoutMs.
     */
    private int timeoutMs = 10000;
    private int counter = 0;


    private int flag = 0;
    private int state = 0;
    private int licenseLevel = 0;
    private final Date created;

    /**
     * SDK level plus 0x2000; for example, SDK 30 gives 8192 + 30 = 8222.
     */
    private final int windowsVersion = Build.VERSION.SDK_INT + 0x2000;

    private final String versionString;

    private boolean glEs2Supported = false;

    private Rect screenRect = null;

    private ClientInfo() {
        long minor;
        long major;
        long build;
        long module;

        major = 10;
        minor = 0;
        build = 2484;
        module = 7;

        // These numbers must match the literals returned by getVersionMajor, getVersionMinor and
        // getVersionBuild, which repeat them instead of reading these locals.
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.VersionMajor, major);
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.VersionMinor, minor);
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.VersionBuild, build);
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.Module, module);
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsVersion, windowsVersion);
        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.AndroidModel, android.os.Build.MODEL);

        Locale loc = Locale.getDefault();

        if (loc != null) {

            String country = loc.getCountry();
            // Only the first two characters are kept, so "US" stays "US"; a missing or
            // one-character country is published as an empty string.
            if (country != null && country.length() >= 2) {
                ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsCountry, country.substring(0, 2));
            } else {
                ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsCountry, "");
                Logging.error("Settings", "getCountry in locale not set - device bug - please set default language");
            }

            String language = loc.getLanguage();

            // Same two-character rule as the country: "en" is kept and anything shorter becomes an
            // empty string.
            if (language != null && language.length() >= 2)
                ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsLanguage, language.substring(0, 2));
            else {
                ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsLanguage, "");
                Logging.error("Settings", "getLanguage in locale not set - device bug - please set default language");
            }
        } else {
            Logging.error("Settings", "locale not found");
            ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsCountry, "");
            ConnectionStats.setGlobal(ConnectionStats.StatisticKey.WindowsLanguage, "");

        }


        // Produces "major.minor.build", for example "10.0.2484". The module code is appended
        // below, giving "10.0.2484 CL" for the default module.
        StringBuilder versionStringBuilder;
        versionStringBuilder = new StringBuilder();
        versionStringBuilder.append(major);
        versionStringBuilder.append('.');
        versionStringBuilder.append(minor);
        versionStringBuilder.append('.');
        versionStringBuilder.append(build);

        Logging.info("Settings", "version major:" + major);
        Logging.info("Settings", "version minor:" + minor);
        Logging.info("Settings", "version build:" + build);
        String tvModule = getTvModule();
        if (tvModule != null) {
            versionStringBuilder.append(" ").append(tvModule);
            Logging.info("Settings", "version module:" + tvModule);
        }

        versionString = versionStringBuilder.toString();

        //load pre-crypto stuff
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());

        if (sharedPreferences != null) {
            // Defaults to 0 when no id has been stored yet; setClientId later persists a new one
            // under the same key.
            clientId = sharedPreferences.getInt("CLIENT_ID", 0);

            ConnectionStats.setGlobal(ConnectionStats.StatisticKey.DynGateID, clientId);

            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                // Rewritten on every construction. Because commit writes synchronously, the stored
                // string always matches the running values.
                edit.putString("VERSION_STRING", versionString);
                edit.commit();
            }
        } else {
            Logging.error("Settings", "!!!Settings init: prefs is null!!!");
        }

        // Store persistent Mid
        PreferenceStore pref = PreferenceStore.getInstance();
        String midFromPref = pref.getString("MID", "");
        // The MID is generated only when none is stored, so the same value is reused across
        // restarts for as long as the stored entry is kept.
        if (midFromPref.equals("")) {
            Logging.info("Settings", "create MID");
            midFromPref = generateMid();
            pref.putString("MID", midFromPref);
        }

        mid = midFromPref;

        // Starts at this fixed value and changes only through setFixedId.
        fixedId = 1234567;
        created = new Date();

        //generate cryptographic keys, if necessary
        pk = RsaKey.readFromFile("PK");
        sk = RsaKey.readFromFile("SK");

        // If either key fails to load, both are regenerated, so the pair is never a mix of an old
        // key and a new one.
        if (pk == null || sk == null) {
            resetKeys();
        }

        ActivityManager activityManager = (ActivityManager) TVApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

            if (configurationInfo != null) {
                // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is
                // version 2.0; any value at or above it counts as supported.
                if (configurationInfo.reqGlEsVersion >= 0x20000) {
                    glEs2Supported = true;
                } else {
                    Logging.error("Settings", "!!! Device does not support OpenGL ES 2.0 !!!");
                }
            } else {
                Logging.error("Settings", "error obtaining configuration");

            }
        } else {
            Logging.error("Settings", "error obtaining activity manager");
        }

    }

    /**
     * Lazily creates the single instance on first use; every later call returns that same object.
     */
    public static ClientInfo getInstance() {
        if (instance == null) {
            instance = new ClientInfo();
        }
        return instance;
    }

    /**
     * Returns "QS" or "QJ" when the package name starts with the matching prefix, and "CL"
     * otherwise, including when the package name is null, so the result is never null.
     */
    public static String getTvModule() {
        String tvModule = "CL";
        String packageName = TVApplication.getInstance().getPackageName();
        if (packageName != null) {
            if (packageName.startsWith("com.ixnevan.quicksupport")) {
                tvModule = "QS";
            } else if (packageName.startsWith("com.ixnevan.meeting")) {
                tvModule = "QJ";
            }
        } else {
            Logging.error("Settings", "getTVModule() could not obtain package name");
        }
        return tvModule;
    }

    /**
     * Returns "TVQS" or "TVQJ" for the matching package prefixes and "App_SV" for any other
     * package. The bare "TV" prefix is returned only when the package name is null.
     */
    public static String getClientName() {
        String prefix = "TV";
        String packageName = TVApplication.getInstance().getPackageName();

        if (packageName != null) {
            if (packageName.startsWith("com.ixnevan.quicksupport")) {
                return prefix + "QS";
            } else if (packageName.startsWith("com.ixnevan.meeting")) {
                return prefix + "QJ";
            }
            return "App_SV";
        } else {
            Logging.error("Settings", "getClientName() could not obtain package name");
        }
        return prefix;
    }

    /**
     * Generates and saves each key separately; a key that fails to generate stays null in its
     * field and is not written to its file.
     */
    public final void resetKeys() {
        pk = RsaKey.generate();
        if (pk != null)
            pk.saveToFile("PK");
        sk = RsaKey.generate();
        if (sk != null)
            sk.saveToFile("SK");
    }

    public final RsaKey getPk() {
        return pk;
    }

    public final RsaKey getSk() {
        return sk;
    }

    public final void setClientId(int val) {
        // Updates the field, the shared preferences and the global statistic, so all three agree
        // after the call.
        clientId = val;

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());

        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("CLIENT_ID", clientId);
        edit.commit();

        ConnectionStats.setGlobal(ConnectionStats.StatisticKey.DynGateID, clientId);
    }

    public final int getClientId() {
        return clientId;
    }

    public final void setTimeoutMs(int val) {
        timeoutMs = val;
    }

    public final int getTimeoutMs() {
        return timeoutMs;
    }

    public final void setCounter(int val) {
        counter = val;
    }

    public final int getCounter() {
        return counter;
    }

    public final String getVersionString() {
        return versionString;
    }

    public final int getVersionMajor() {
        return 10;
    }

    public final int getVersionMinor() {
        return 0;
    }

    public final int getVersionBuild() {
        return 2484;
    }

    public final String getMid() {
        return mid;
    }

    /**
     * Generates an MID string from android specific data
     *
     * @return 0x768_[mac-adress]_[IEMI]
     */
    private String generateMid() {
        // Builds the MID from the device id and the Wi-Fi MAC address, putting a placeholder in
        // place of any value that cannot be read. Only when both parts are placeholders are random
        // digits used instead.
        TelephonyManager tmanager = (TelephonyManager) TVApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = null;
        if (tmanager != null) {
            // A SecurityException is logged and leaves deviceId null, so it then falls through to
            // the placeholder below.
            try {
                deviceId = tmanager.getDeviceId();
            } catch (SecurityException e) {
                // From Android 10 on, apps may not read the IMEI; it counts as missing.
                Logging.error("Identify TeamViewer", "IMEI not accessible: " + e.getMessage());
            }

            if (deviceId == null) {
                deviceId = "0000000";
                Logging.error("Identify TeamViewer", "could not determine IMEI");
            }
        }

        WifiManager wifiManager = (WifiManager) TVApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String mac = null;
        if (wifiManager != null) {
            // Wi-Fi is switched on temporarily only if it was off and the app holds
            // CHANGE_WIFI_STATE; the same condition switches it back off afterwards.
            boolean requiresWifi = TVApplication.getInstance().checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean wasWifiEnabled = wifiManager.isWifiEnabled();

            if (!wasWifiEnabled && requiresWifi) {
                wifiManager.setWifiEnabled(true);
            }

            //retry inquiring MAC address
            long startTime = SystemClock.elapsedRealtime();
            // Polls every 100 ms until a MAC address appears or 5000 ms have passed since the
            // start, which is about 50 attempts at most.
            do {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                mac = connectionInfo.getMacAddress();

                if (mac == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    } //ignore
                } else break;

            } while (startTime + 5000L > SystemClock.elapsedRealtime());
            //disable again
            if (!wasWifiEnabled && requiresWifi) {
                wifiManager.setWifiEnabled(false);
            }
        } else {
            Logging.error("Identify TeamViewer", "error obtaining mac address: WifiManager is null");
        }

        if (mac != null) {
            // Strips the separators, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
            mac = mac.replace(":", "");
        } else {
            Logging.error("Identify TeamViewer", "error obtaining mac address");
            mac = "000000000000";
        }

        //if we don't have proper information to create an MID create a completly random ID
        if (mac.equals("000000000000") && deviceId.equals("0000000")) {
            Random generator = new Random();
            String tmp = "";

            while (String.valueOf(generator.nextLong()).length() < 13) {
            }
            // Takes 12 characters of a random long's decimal text, starting after its first
            // character.
            mac = String.valueOf(generator.nextLong()).substring(1, 13);

            do {
                tmp = String.valueOf(generator.nextLong());
            } while (tmp.length() < 8);

            // Takes 7 characters after the first and appends "android", giving a 14-character
            // device part.
            deviceId = tmp.substring(1, 8);

            deviceId += "android";

            Logging.error("Identify TeamViewer", "generating random id");
        }

        // For example, MAC "aabbccddeeff" and device id "123456789012345" give
        // "0x768_aabbccddeeff_123456789012345".
        return "0x768_" + mac + "_" + deviceId;

    }

    public final int getFixedId() {
        return fixedId;
    }

    public final void setFixedId(int fixedId) {
        this.fixedId = fixedId;
    }

    public final Date getCreated() {
        // Returns a copy, so callers cannot change the stored creation time.
        return (Date) created.clone();
    }

    /**
     * Whole seconds since the constructor ran, rounded down; for example, 90,500 ms elapsed gives
     * 90.
     */
    public final int getUptimeSeconds() {
        long now = (new Date()).getTime();
        long then = created.getTime();

        return (int) ((now - then) / 1000L);
    }

    public final int getWindowsVersion() {
        return windowsVersion;
    }

    /**
     * Returns the full language code of the current default locale and does not trim it to two
     * characters as the constructor does.
     */
    public final String getLanguage() {
        Locale loc = Locale.getDefault();

        String language = "";

        if (loc != null) {
            language = loc.getLanguage();
        } else
            Logging.error("Settings", "getLanguage() obtain locale failed");

        return language;
    }

    /**
     * Prefixes "And" to the release string and keeps at most 10 characters, so release "13" gives
     * "And13" and longer releases are cut off.
     */
    public final static String getAndroidVersion() {
        String result = "And" + android.os.Build.VERSION.RELEASE;
        if (result.length() > 10)
            result = result.substring(0, 10);
        return result;
    }

    public final void setFlag(int flag) {
        this.flag = flag;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setLicenseLevel(int licenseLevel) {
        this.licenseLevel = licenseLevel;
    }

    public final boolean getGlEs2Supported() {
        return glEs2Supported;
    }

    /**
     * Writes only when the name differs from the stored one, which avoids a synchronous commit
     * when nothing has changed.
     */
    public void setMeetingName(String name) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());

        if (sharedPreferences != null) {
            String oldName = sharedPreferences.getString("MEETING_NAME", "");

            if (!oldName.equals(name)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("MEETING_NAME", name);
                editor.commit();
            }
        }
    }

    /**
     * Returns the stored meeting name, or an empty string when none is stored or the preferences
     * are unavailable.
     */
    public String getMeetingName() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TVApplication.getInstance());

        if (sharedPreferences != null) {
            return sharedPreferences.getString("MEETING_NAME", "");
        } else {
            Logging.warning("Settings", "getClientName(): no shared prefs!");
        }

        return "";
    }

}
