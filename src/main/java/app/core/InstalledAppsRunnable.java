/*
 * Runnable that asks the apps module for its installed-apps list as JSON and sends the result back
 * through that same module.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import org.json.JSONException;
import org.json.JSONObject;

class InstalledAppsRunnable implements Runnable
{
    /**
     * Supplies both the app list and the response sender.
     */
    final AppsModule appsModule;

    InstalledAppsRunnable(AppsModule appsModule)
    {
        this.appsModule = appsModule;
    }
    
    @Override
    public void run()
    {
        // Each branch sends one response: success with the JSON text, or failure with every
        // payload argument null.
        try
        {
            JSONObject appsJson = this.appsModule.getInstalledApps().toJson();
            // The JSON text is sent as the last argument; the two nulls stand for payload fields
            // left empty.
            this.appsModule.sendInstalledAppsResponse(RSCommandType.ResultStatus.success, null, null, appsJson.toString());
        }
        catch (JSONException e)
        {
            Logging.error("ModuleApps", "handleRsCmdGetInstalledApps(): cannot get installed apps JSON string on second! attempt: " + e.getMessage());
            this.appsModule.sendInstalledAppsResponse(RSCommandType.ResultStatus.failure, null, null, null);
        }
    }
}
