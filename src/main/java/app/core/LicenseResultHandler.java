/*
 * Turns the server's answer to a license move request into user feedback. The result string is
 * matched by prefix to pick a toast. On success, a new key built from part of the original key and
 * the client's machine id is stored in the owning preference. A MOVE answer instead hands the move
 * count and key to a runnable on the main thread.
 */
package app.core;

import com.ixnevan.teamviewerlib.TVApplication;

class LicenseResultHandler implements MasterConnector.LicenseCallback {
    final MoveLicensePreference owner;

    LicenseResultHandler(MoveLicensePreference host0) {
        owner = host0;
    }

    @Override
    public void onResult(String sKey, String sResult) {
        String[] temp = sResult.split("_");
        // 999 stands for an unknown move count; otherwise the second underscore-separated field is
        // parsed, e.g. "3" from "MOVED_3".
        int moves = 999;
        if (temp.length > 1) {
            moves = ByteEncoder.parseInt(temp[1]);
        }

        // Order matters because the prefixes overlap: EXPIREDCLIENT is tested before EXPIRED,
        // OK_SAMEID before OK, and MOVED before MOVE.
        if (sResult.startsWith("CONNECTION_ERROR")) {
            TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATE_CONNECTION_ERROR);
        } else if (sResult.startsWith("WRONGVERSION")) {
            TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATE_WRONGVERSION);
        } else if (sResult.startsWith("INVALID")) {
            TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATE_INVALID);
        } else if (sResult.startsWith("EXPIREDCLIENT")) {
            TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATE_EXPIREDCLIENT);
        } else if (sResult.startsWith("EXPIRED")) {
            TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATE_EXPIRED);
        } else if (sResult.startsWith("OK_SAMEID")) {
            TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATE_SAMEID);
        } else if (sResult.startsWith("OK") || sResult.startsWith("MOVED")) {
            if (moves < 999) {
                TVApplication.showToastMessage(TVApplication.formatString(AppResources.Strings.IDS_LICENSE_ACTIVATED_OK_SHOW_MOVES, new Object[]{Integer.valueOf(moves)}));
            } else {
                TVApplication.showToastResource(AppResources.Strings.IDS_LICENSE_ACTIVATED_OK);
            }
            if (sKey != null) {
                // Characters 3 through 7 of the key are parsed as the numeric license id.
                String sLicenseId = sKey.substring(3, 8);
                if (sLicenseId != null) {
                    int iLicenseId = Integer.valueOf(sLicenseId);
                    String sNewLicKey = LicenseManager.buildKey(iLicenseId, ClientInfo.getInstance().getMid());
                    owner.storeValue(sNewLicKey);
                }
            }
        } else if (sResult.startsWith("MOVE")) {
            DispatchTarget.MAIN.dispatch(new MoveLicenseRunnable(this, moves, sKey));
        }
    }
}
