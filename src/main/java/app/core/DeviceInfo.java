package app.core;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixnevan.teamviewerlib.TVApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes this device for the remote support partner (sent with RSCmdDeviceInfo).
 */
public final class DeviceInfo
{
    public enum Key implements ValueKey
    {
        Manufacturer, Model, Device, OsVersion, ApiLevel, ClientVersion, ScreenWidth, ScreenHeight;

        @Override
        public String pushType()
        {
            return name();
        }
    }

    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance()
    {
        return instance;
    }

    private DeviceInfo()
    {
    }

    public List<NamedValue> getInfos()
    {
        final List<NamedValue> infos = new ArrayList<NamedValue>();
        add(infos, Key.Manufacturer, Build.MANUFACTURER);
        add(infos, Key.Model, Build.MODEL);
        add(infos, Key.Device, Build.DEVICE);
        add(infos, Key.OsVersion, Build.VERSION.RELEASE);
        add(infos, Key.ApiLevel, Integer.valueOf(Build.VERSION.SDK_INT));
        add(infos, Key.ClientVersion, ClientInfo.getInstance().getVersionString());
        final WindowManager wm = (WindowManager) TVApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            add(infos, Key.ScreenWidth, Integer.valueOf(metrics.widthPixels));
            add(infos, Key.ScreenHeight, Integer.valueOf(metrics.heightPixels));
        }
        return infos;
    }

    private static void add(List<NamedValue> infos, Key key, Object value)
    {
        if (value != null)
        {
            infos.add(new NamedValue(key, value));
        }
    }
}
