package app.core;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks configured on this device, read and changed through the WifiManager.
 */
final class WifiStore
{
    private static final String TAG = "WifiStore";

    private WifiStore()
    {
    }

    private static WifiManager getWifiManager()
    {
        return (WifiManager) TVApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * @return the configured networks, or null if they cannot be read
     */
    public static List<WifiNetwork> getNetworks()
    {
        final WifiManager wifiManager = getWifiManager();
        if (wifiManager == null)
        {
            return null;
        }
        final List<WifiConfiguration> configs;
        try
        {
            configs = wifiManager.getConfiguredNetworks();
        }
        catch (SecurityException e)
        {
            Logging.error(TAG, "getNetworks: " + e.getMessage());
            return null;
        }
        if (configs == null)
        {
            return null;
        }
        final List<WifiNetwork> networks = new ArrayList<WifiNetwork>(configs.size());
        for (WifiConfiguration config : configs)
        {
            networks.add(new WifiNetwork(config.networkId, unquote(config.SSID), getEncryption(config)));
        }
        return networks;
    }

    public static List<WifiNetwork> getConfigurations()
    {
        return getNetworks();
    }

    public static boolean addConfiguration(WifiNetwork network)
    {
        final WifiManager wifiManager = getWifiManager();
        final WifiConfiguration config = toConfiguration(network);
        if (wifiManager == null || config == null)
        {
            return false;
        }
        final int netId = wifiManager.addNetwork(config);
        if (netId == -1)
        {
            return false;
        }
        wifiManager.enableNetwork(netId, false);
        return true;
    }

    public static boolean changeConfiguration(WifiNetwork network)
    {
        final WifiManager wifiManager = getWifiManager();
        final WifiConfiguration config = toConfiguration(network);
        if (wifiManager == null || config == null)
        {
            return false;
        }
        config.networkId = network.getNetworkId();
        return wifiManager.updateNetwork(config) != -1;
    }

    public static boolean removeConfiguration(int netId)
    {
        final WifiManager wifiManager = getWifiManager();
        return wifiManager != null && wifiManager.removeNetwork(netId);
    }

    public static String getSsidById(int netId)
    {
        final List<WifiNetwork> networks = getNetworks();
        if (networks != null)
        {
            for (WifiNetwork network : networks)
            {
                if (network.getNetworkId() == netId)
                {
                    return network.getSsid();
                }
            }
        }
        return null;
    }

    public static boolean isActiveNetwork(int netId)
    {
        final WifiManager wifiManager = getWifiManager();
        if (wifiManager == null)
        {
            return false;
        }
        final WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getNetworkId() != -1 && info.getNetworkId() == netId;
    }

    private static WifiConfigField.EncryptionMode getEncryption(WifiConfiguration config)
    {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        {
            return WifiConfigField.EncryptionMode.WPA_WPA2_PSK;
        }
        if (config.wepKeys != null && config.wepKeys[0] != null)
        {
            return WifiConfigField.EncryptionMode.WEP;
        }
        return WifiConfigField.EncryptionMode.Open;
    }

    private static WifiConfiguration toConfiguration(WifiNetwork network)
    {
        if (network.getSsid() == null || network.getEncryption() == null)
        {
            return null;
        }
        final WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + network.getSsid() + "\"";
        final String password = network.getPassword();
        switch (network.getEncryption())
        {
            case WPA_WPA2_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (password != null)
                {
                    config.preSharedKey = "\"" + password + "\"";
                }
                break;
            case WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (password != null)
                {
                    config.wepKeys[0] = "\"" + password + "\"";
                }
                config.wepTxKeyIndex = 0;
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    private static String unquote(String ssid)
    {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
        {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
