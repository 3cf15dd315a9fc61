/*
 * Answers a remote directory request once the file handler has listed a folder. On success it
 * joins each entry's byte encoding into one buffer and sends a ReplyGetDir command carrying the
 * folder path, that buffer and the item count through the owning file transfer module. On any
 * other status it sends a GetDirAccessDenied error for the same path.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.util.ArrayList;
import java.util.Iterator;

class DirectoryListingCallback implements FileHandler.ListCallback {

    DirectoryListingCallback(FileTransferModule host0, String sFolder) {
        owner = host0;
        path = sFolder;
    }

    @Override
    public void onResult(FileHandler.ListCallback.ResultStatus status, ArrayList<RemoteFileEntry> list) {
        if (status == FileHandler.ListCallback.ResultStatus.Ok) {
            byte[] listBytes = new byte[0];
            Iterator<RemoteFileEntry> iterator = list.iterator();
            while (iterator.hasNext()) {
                RemoteFileEntry entry = iterator.next();
                byte[] tmp = entry.toBytes();
                // Appends by allocating an array of old plus new length and copying both parts;
                // e.g. entries of 10, 20 and 5 bytes give lengths 10, 30 and 35.
                byte[] combined = new byte[listBytes.length + tmp.length];
                System.arraycopy(listBytes, 0, combined, 0, listBytes.length);
                System.arraycopy(tmp, 0, combined, listBytes.length, tmp.length);
                listBytes = combined;
            }
            DecodedCommand response2 = new DecodedCommand(FileTransferCommand.ReplyGetDir, ClientSettings.partner);
            response2.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            response2.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, path);
            response2.setBytes(FileTransferCommand.FileTransferParameter.pDirList, listBytes);
            response2.setInt(FileTransferCommand.FileTransferParameter.uiItemsCount, list.size());
            owner.sendTvCommand(response2);
        } else {
            Logging.info("ModuleFiletransfer", "stateRequestDir: access denied");
            owner.sendError(FileTransferCommand.FileErrorCode.GetDirAccessDenied, 5L, path);
        }
    }

    final FileTransferModule owner;
    final String path;
}
