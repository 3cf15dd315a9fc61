package app.core;

import android.os.Environment;

import com.ixnevan.corelib.logging.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filetransfer Module for incoming & outgoing transfers (up & downloads).
 */
public class FileTransferModule extends RsModule {

    /**
     * Current transfer state.
     */
    private FileTransferCommand.FileOperation transferState;

    /**
     * List of files to sent in current operation.
     */
    private List<RemoteFileEntry> fileQueue;

    /**
     * Current processed File in FileQueue.
     */
    private RemoteFileEntry currentFile;

    /**
     * Number of finished items in current FT operation.
     */
    private int itemCount;

    /**
     * Number of received packages.
     */
    private int packageCount;

    /**
     * Number for logging flow.
     */
    private int logThreshold;

    /**
     * Filename of current file to upload/download.
     */
    private String currentFileName = "";

    /**
     * File size of current file in bytes.
     */
    private long currentFileSize = 0;

    /**
     * Flag to skip all file-conflict-dialogs.
     */
    private boolean overwriteAll;

    /**
     * Enum for FileTransfer Events
     */
    public static enum FileEvent implements ListenerHolder.Listener {
        DownloadStarted,
        UploadStarted,
        Update,
        Finished,
        Error
    }

    /**
     * FileInputStream for current file downloads (send).
     */
    private DownloadStream downloadStream = null;

    /**
     * FileOutputStream for currentFile upload (receive).
     */
    private UploadStream uploadStream = null;

    /**
     * Constructor
     */
    public FileTransferModule() {
        super(ModuleType.Filetransfer, 1);
    }

    @Override
    protected boolean onInitialize() {
        return true;
    }

    @Override
    protected boolean onStart() {
        return true;
    }

    @Override
    protected boolean onStop() {
        return true;
    }

    /**
     * Handle a Rs Command by delegating it to the base module.
     *
     * @param command
     * @return true if the command was handled
     */
    @Override
    public boolean handleRsCommand(RSCommand command) {
        if (super.handleRsCommand(command)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleTvCommand(DecodedCommand command) {

        FileTransferCommand fileCmd = FileTransferCommand.fromCode(command.getCommandCode());
        if (fileCmd == null) return false;

        // upload
        if (processDownloadCommand(command, fileCmd)) {
            return true;
        }

        // download
        if (processUploadCommand(command, fileCmd)) {
            return true;
        }

        // unspecific
        switch (fileCmd) {
            case RequestSession:
            case ReplySession:
                return handleSessionRequest(command);

            case RequestGetDir:
            case ReplyGetDir:
                return handleGetDirRequest(command);

            case Abort:
                return handleAbort(command);

            case ReplyError:
                return handleReplyError(command);

            case EndSession:
                return handleEndSession(command);

            case RequestFiles:
                // client wants to download something from server
                return handleDownloadRequest(command);

            case RequestClientFiles:
                // client wants to upload something to server
                return handleUploadRequest(command);

            case CreateNewUserDirectory:
                return handleCreateDirRequest(command);

            case Rename:
            case ReplyRename:
                return handleRenameRequest(command);

            case Delete:
            case ReplyDeleteStatus:
                return handleDeleteCommand(command);
        }

        Logging.debug("ModuleFiletransfer", "unexpected TVCommand " + command.initCommandType());
        return false;
    }

    private boolean handleDeleteCommand(DecodedCommand command) {
        // check session id
        if (!checkSessionId(command)) {
            return true;
        }

        Command3.StringParam fileListParam = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.pFileList);
        String files = fileListParam.length > 0 ? fileListParam.value : "";

        Command3.StringParam currentDir = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir);
        RemoteFileEntry[] fileList = listFiles(currentDir.length > 0 ? currentDir.value : "", files);
        if (fileList == null) {
            Logging.error("ModuleFiletransfer", "no files to delete");
            sendError(FileTransferCommand.FileErrorCode.NoFiles, 2, null);
            return true;
        }

        // delete current file list
        for (RemoteFileEntry file : fileList) {
            // start deleting message
            DecodedCommand deleteStartResponse = new DecodedCommand(FileTransferCommand.ReplyDeleteStatus, ClientSettings.partner);
            deleteStartResponse.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            deleteStartResponse.setInt(FileTransferCommand.FileTransferParameter.iMessage, (int) FileTransferCommand.FileTransferStatus.DeletionStarted.getId());
            sendTvCommand(deleteStartResponse);

            // delete message
            DecodedCommand deletingFileResponse = new DecodedCommand(FileTransferCommand.ReplyDeleteStatus, ClientSettings.partner);
            deletingFileResponse.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            deletingFileResponse.setInt(FileTransferCommand.FileTransferParameter.iMessage, (int) FileTransferCommand.FileTransferStatus.DeletingFile.getId());
            deletingFileResponse.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sName, file.getPath());
            sendTvCommand(deletingFileResponse);

            // do the deletion
            boolean deleteCompleted = LocalFileHandler.getInstance().deleteFile(file.getPath());
            if (!deleteCompleted) {
                // error message -> deletion
                DecodedCommand newError = new DecodedCommand(FileTransferCommand.ReplyError, ClientSettings.partner);
                newError.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                newError.setInt(FileTransferCommand.FileTransferParameter.iMessage, (int) FileTransferCommand.ReplyDeleteStatus.getCode());
                sendTvCommand(newError);
            } else {
                triggerInfoFormatted(InfoLevel.Info, Resources2.Strings.rs_event_file_deleted, file.getPath());
            }
            // deletion completed
            DecodedCommand delCompResponse = new DecodedCommand(FileTransferCommand.ReplyDeleteStatus, ClientSettings.partner);
            delCompResponse.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            delCompResponse.setInt(FileTransferCommand.FileTransferParameter.iMessage, (int) FileTransferCommand.FileTransferStatus.DeletionFinished.getId());
            sendTvCommand(delCompResponse);
        }
        return true;
    }

    private boolean handleRenameRequest(DecodedCommand command) {
        // check session id
        if (!checkSessionId(command)) {
            return true;
        }
        // get RenameInfo
        Command3.StringParam renameInfo = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir);
        String sDir = renameInfo.length > 0 ? renameInfo.value : "";
        renameInfo = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sFileOrPath);
        String sOld = renameInfo.length > 0 ? renameInfo.value : "";
        renameInfo = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sNewFileOrPath);
        String sNew = renameInfo.length > 0 ? renameInfo.value : "";

        // do the rename
        if (LocalFileHandler.getInstance().rename(sDir + sOld, sNew)) {
            // answer
            DecodedCommand renameAnswer = new DecodedCommand(FileTransferCommand.ReplyRename, ClientSettings.partner);
            renameAnswer.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, sDir);
            renameAnswer.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sFileOrPath, sOld);
            renameAnswer.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sNewFileOrPath, sNew);
            sendTvCommand(renameAnswer);
        } else {
            sendError(FileTransferCommand.FileErrorCode.ServerError, 123, null);
        }
        return true;
    }

    private boolean handleCreateDirRequest(DecodedCommand command) {
        // check session id
        if (!checkSessionId(command)) {
            return true;
        }
        // get server path
        Command3.StringParam serverPath = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath);
        if (serverPath.length > 0) {
            String dirPath = serverPath.value;

            if (!LocalFileHandler.getInstance().createDirectory(dirPath)) {
                Logging.error("ModuleFiletransfer", "creation of directory failed");
                sendError(FileTransferCommand.FileErrorCode.CreateDirFailed, 82, dirPath);
                return true;
            }

            triggerInfoWithIconFormatted(InfoLevel.MajorNews, SessionEvent.FileReceived, Resources2.Strings.rs_event_directory_created, dirPath);

            DecodedCommand answer = new DecodedCommand(FileTransferCommand.CreateNewUserDirectory, ClientSettings.partner);
            answer.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            answer.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, dirPath);
            sendTvCommand(answer);

        } else {
            Logging.error("ModuleFiletransfer", "no serverpath set");
            sendError(FileTransferCommand.FileErrorCode.InvalidPath, 3, "");
        }
        return true;
    }

    private boolean handleUploadRequest(DecodedCommand command) {

        if (transferState != null) {
            Logging.error("ModuleFiletransfer", "stateRequestFiles: cannot start upload - other operation is running");
            return true;
        }

        // get destination dir
        String destPath = "";
        Command3.StringParam destDir = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath);
        if (destDir.length > 0) {
            destPath = destDir.value;
        }

        if (LocalFileHandler.getInstance().fileExists(destPath)) {
            transferState = FileTransferCommand.FileOperation.Upload;
            overwriteAll = false;

            // reset upload
            currentFileName = "";
            itemCount = 0;

            DecodedCommand outUpload = new DecodedCommand(FileTransferCommand.RequestFiles, ClientSettings.partner);
            outUpload.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            sendTvCommand(outUpload);

        } else {
            sendError(FileTransferCommand.FileErrorCode.InvalidPath, 3, destPath);
            Logging.error("ModuleFiletransfer", "stateRequestFiles: path did not exist");
        }
        return true;
    }

    private boolean handleDownloadRequest(DecodedCommand command) {

        if (transferState != null) {
            Logging.error("ModuleFiletransfer", "stateRequestFiles: cannot start download - other operation is running");
            return true;
        }

        // first get filepath
        String filePath = "";
        Command3.StringParam currentDir = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir);
        if (currentDir.length > 0) {
            filePath = currentDir.value;
        }

        if (LocalFileHandler.getInstance().fileExists(filePath)) {
            Command3.StringParam fileList = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.pFileList);
            RemoteFileEntry[] files = listFiles(filePath, fileList.length > 0 ? fileList.value : "");
            if (files == null) {
                Logging.error("ModuleFiletransfer", "stateRequestFiles: no files to send");
                sendError(FileTransferCommand.FileErrorCode.NoFiles, 2, null);
                return true;
            }

            // create filequeue
            fileQueue = new ArrayList<>();
            Collections.addAll(fileQueue, files);

            transferState = FileTransferCommand.FileOperation.Download;
            itemCount = 0;

            // reply to client's RequestFiles
            DecodedCommand outFtReplyBegin = new DecodedCommand(FileTransferCommand.ReplyBeginFileTransfer, ClientSettings.partner);
            outFtReplyBegin.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            sendTvCommand(outFtReplyBegin);

            List<RemoteFileEntry> fileEntries = new ArrayList<RemoteFileEntry>();
            Collections.addAll(fileEntries, files);

            for (int j = 0; j < fileEntries.size(); j++) {
                RemoteFileEntry fileEntry = fileEntries.get(j);

                if (fileEntry.getType() == RemoteFileEntry.EntryType.Directory) {
                    // remove the directory from queue and append its file list
                    fileQueue.remove(fileEntry);
                    ((LocalFileHandler)LocalFileHandler.getInstance()).collectFiles(fileEntry.getPath(), fileQueue);
                }
            }

            // send filecount/size
            DecodedCommand outFtReplyRecursionInfo = new DecodedCommand(FileTransferCommand.ReplyFileRecursionStatus, ClientSettings.partner);
            outFtReplyRecursionInfo.setBool(FileTransferCommand.FileTransferParameter.bFileSumFinished, false);
            outFtReplyRecursionInfo.setInt(FileTransferCommand.FileTransferParameter.uiItemsCount, fileQueue.size());
            long size = 0;
            for (int j = 0; j < fileQueue.size(); j++) {
                File file = new File(fileQueue.get(j).getPath());
                size += file.length();
            }
            outFtReplyRecursionInfo.setLong(FileTransferCommand.FileTransferParameter.ui64BytesCount, size);
            sendTvCommand(outFtReplyRecursionInfo);

            // send next file
            sendNextFile();
        } else {
            sendError(FileTransferCommand.FileErrorCode.InvalidPath, 161, filePath);
            Logging.error("ModuleFiletransfer", "stateRequestFiles: path did not exist");
        }
        return true;
    }

    private boolean handleEndSession(DecodedCommand command) {

        // close writing stream => the upload is finished
        if (uploadStream != null) {
            try {
                sendFileEvent(FileEvent.Finished, uploadStream.getPath());
                uploadStream.close();
            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "stateEndSession(): ReplyEndFileTransfer can't close FileOutputStream");
            }
            uploadStream = null;
        }

        // close reading stream => the download is finished
        if (downloadStream != null) {
            try {
                sendFileEvent(FileEvent.Finished, downloadStream.getPath());
                downloadStream.close();
            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "stateEndSession(): ReplyEndFileTransfer can't close FileInputStream");
            }
            downloadStream = null;
        }

        transferState = null;

        return true;
    }

    private boolean handleReplyError(DecodedCommand command) {
        Logging.info("ModuleFiletransfer", "stateReplyError(): received ReplyError but ignored it");
        return true;
    }

    private boolean handleAbort(DecodedCommand command) {

        // reset transfer state
        transferState = null;

        return true;
    }

    private boolean handleGetDirRequest(DecodedCommand command) {
        // check session id
        if (!checkSessionId(command)) {
            return true;
        }
        // get requested path
        Command3.StringParam path = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir);
        String strPath = "";
        if (path.length > 0) strPath = path.value;

        // check for valid directory (if accessible)
        strPath = strPath.replace('\\', File.separatorChar);
        boolean invalidPath = strPath.isEmpty() || !new File(strPath).canRead();
        if (invalidPath) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                strPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar;
            } else {
                strPath = "/";
            }
        }

        // get current directory items, the callback answers asynchronously
        LocalFileHandler.getInstance().listFiles(strPath, new DirectoryListingCallback(this, strPath));

        return true;
    }

    private boolean handleSessionRequest(DecodedCommand command) {

        // check session id
        if (!checkSessionId(command)) {
            return true;
        }

        // get requested fileTransferVersion
        Command3.IntParam version = command.getInt(FileTransferCommand.FileTransferParameter.iFTVersion);
        int requestedFTVersion = version.length > 0 ? version.value : 0;

        DecodedCommand replySession = new DecodedCommand(FileTransferCommand.ReplySession, ClientSettings.partner);
        replySession.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sSessionACL, "download,upload,newfolder,newfile,delete,seek");
        replySession.setInt(FileTransferCommand.FileTransferParameter.iFTVersion, requestedFTVersion);

        sendTvCommand(replySession);

        return true;
    }

    private boolean processUploadCommand(DecodedCommand command, FileTransferCommand cmd) {

        // only handle upload stuff
        if (transferState != FileTransferCommand.FileOperation.Upload) {
            return false;
        }

        // check session id
        if (!checkSessionId(command)) {
            return true;
        }

        switch (cmd) {

            case ReplyError: {

                Logging.info("ModuleFiletransfer", "processUploadFileTransferCommands(): ReplyError");

                int resumeType = FileTransferCommand.ResumeType.None.getCode();
                Command3.IntParam iResumeType = command.getInt(FileTransferCommand.FileTransferParameter.eFTResumeType);
                if (iResumeType.length > 0) {
                    resumeType = iResumeType.value;
                }

                // check for overwrite - create the file and ask for next packet
                if (resumeType == FileTransferCommand.ResumeType.Overwrite.getCode()) {
                    // create file in overwrite mode and continue upload
                    createUploadFile(currentFileName, true, false, currentFileSize);
                } else if (resumeType == FileTransferCommand.ResumeType.OverwriteAll.getCode()) {
                    // create file in overwriteAll mode and continue upload
                    overwriteAll = true;
                    createUploadFile(currentFileName, overwriteAll, false, currentFileSize);
                } else if (resumeType == FileTransferCommand.ResumeType.Resume.getCode()) {
                    // create file in resume mode and continue upload
                    createUploadFile(currentFileName, false, true, currentFileSize);
                } else if (resumeType == FileTransferCommand.ResumeType.Skip.getCode()) {
                    Logging.info("ModuleFiletransfer", "Skip file");
                } else if (resumeType == FileTransferCommand.ResumeType.SkipAll.getCode()) {
                    Logging.info("ModuleFiletransfer", "Skip all files");
                } else {
                    Logging.info("ModuleFiletransfer", "processUploadFileTransferCommands(): unhandled resumetype in ReplyError");
                }
            }
            break;

            case ReplyBeginFileTransfer:

                Logging.info("ModuleFiletransfer", "processUploadFileTransferCommands(): ReplyBeginFileTransfer");
                break;

            case ReplyFileRecursionStatus:

                Logging.info("ModuleFiletransfer", "processUploadFileTransferCommands(): ReplyFileRecursionStatus");
                break;

            case ReplyNewDirectory:

                Command3.StringParam serverPath = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath);
                createDirectory(serverPath.value);
                break;

            case ReplyNewFile: {

                Logging.info("ModuleFiletransfer", "processUploadFileTransferCommands(): ReplyNewFile");

                // reset packageCount
                this.packageCount = 0;
                this.logThreshold = 0;

                // get filename
                Command3.StringParam iFile = command.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sName);
                String fileName = iFile.value;

                // get filesize
                Command3.LongParam iSize = command.getLong(FileTransferCommand.FileTransferParameter.ui64Size);
                currentFileSize = iSize.value;

                // set current file
                currentFileName = fileName;

                // create file
                createUploadFile(fileName, overwriteAll, false, currentFileSize);
            }
            break;

            case ReplyFilePackage:

            case ReceivedFilePackage: {
                packageCount++;
                if (Math.pow(2, logThreshold) == packageCount) {
                    logThreshold++;
                    Logging.debug("ModuleFiletransfer", "processUploadFileTransferCommands(): ReplyFilePackage");
                }

                Command3.IntParam itemsNo = command.getInt(FileTransferCommand.FileTransferParameter.uiItemsNo);
                int itemNo = itemsNo.value;

                Command3.BytesParam iBytes = command.getBytes(FileTransferCommand.FileTransferParameter.pFileData);
                byte[] fileData = iBytes.value != null ? iBytes.value : new byte[0];
                writeUploadBytes(fileData, itemNo);
            }
            break;

            case ReplyEndFileTransfer:

                Logging.info("ModuleFiletransfer", "processUploadFileTransferCommands(): ReplyEndFileTransfer");
                endUpload();
                break;

            case Abort:

                Command3.BoolParam iAbort = command.getBool(FileTransferCommand.FileTransferParameter.bSkipAllFiles);
                boolean b = true;
                if (iAbort.length > 0) { b = iAbort.value;  }
                if (b) {
                    // end current upload
                    endUpload();
                }
                break;

            default :
                Logging.error("ModuleFiletransfer", "processUploadFileTransferCommands(): Default ID: " + (int) command.getCommandCode());
                return false;
        }
        return true;
    }

    private boolean processDownloadCommand(DecodedCommand command, FileTransferCommand cmd) {
        if (transferState != FileTransferCommand.FileOperation.Download) {
            return false;
        }

        // check session id
        if (!checkSessionId(command)) {
            return true;
        }

        switch (cmd) {
            case ReceivedFilePackage:
                packageCount++;
                if (Math.pow(2, logThreshold) == packageCount) {
                    logThreshold++;
                    Logging.debug("ModuleFiletransfer", "processDownloadFileTransferCommands(): receivedFilePackage");
                }
                sendFileChunk();
                break;

            case ReplyNewFile:

                Logging.info("ModuleFiletransfer", "processDownloadFileTransferCommands(): replyNewFile");

                int resumeType = 0;
                Command3.IntParam iResumeType = command.getInt(FileTransferCommand.FileTransferParameter.eFTResumeType);
                if (iResumeType.length > 0) {
                    resumeType = iResumeType.value;
                }

                if (resumeType == FileTransferCommand.ResumeType.Skip.getCode() || resumeType == FileTransferCommand.ResumeType.Error.getCode()) {
                    // jump to next file
                    fileQueue.remove(0);
                    sendNextFile();
                } else if (resumeType == FileTransferCommand.ResumeType.SkipAll.getCode()) {
                    endDownload();
                } else if (resumeType == FileTransferCommand.ResumeType.Overwrite.getCode() || resumeType == FileTransferCommand.ResumeType.OverwriteAll.getCode()) {
                    sendFileChunk();
                } else {
                    // resume at the requested position
                    long start = 0;
                    Command3.LongParam iStart = command.getLong(FileTransferCommand.FileTransferParameter.ui64Start);
                    if (iStart.length > 0) {
                        start = iStart.value;
                    }
                    if (resumeDownloadFile(start)) {
                        sendFileChunk();
                    }
                }

                // reset packageCount
                packageCount = 0;
                logThreshold = 0;
                break;

            case ReplyError:
                Logging.info("ModuleFiletransfer", "processDownloadFileTransferCommands(): ReplyError");
                break;

            case ReplyEndFileTransfer:
                Logging.info("ModuleFiletransfer", "processDownloadFileTransferCommands(): replyEndFiletransfer");
                endDownload();
                break;

            case Abort:
                Command3.BoolParam iSkipAll = command.getBool(FileTransferCommand.FileTransferParameter.bSkipAllFiles);
                boolean skipAll = false;
                if (iSkipAll.length > 0) {
                    skipAll = iSkipAll.value;
                }

                Logging.debug("ModuleFiletransfer", "processDownloadFileTransferCommands(): Abort received while uploading. Ignored. ");

                // remove the aborted file from the list
                fileQueue.remove(0);
                if (skipAll) {
                    endDownload();
                } else {
                    sendNextFile();
                }
                break;

            default :
                return false;
        }

        return true;
    }

    private boolean checkSessionId(DecodedCommand command) {
        // check session id: is set && matches magic value
        Command3.IntParam iSessionId = command.getInt(FileTransferCommand.FileTransferParameter.iSessionID);
        if (iSessionId.length == 0) {
            Logging.error("ModuleFiletransfer", "checkSessionId(): no session id");
            sendError(FileTransferCommand.FileErrorCode.InvalidSessionID, 0, null);
            return false;
        } else if (iSessionId.value != FileTransferCommand.magicValue) {
            Logging.error("ModuleFiletransfer", "checkSessionId(): wrong session id");
            sendError(FileTransferCommand.FileErrorCode.InvalidSessionID, 0, null);
            return false;
        }

        return true;
    }

    private RemoteFileEntry[] listFiles(String path, String files) {
        // split filenames
        // each name ends in "\1\1"; the string decoder trims the last one, so it is put back
        String[] fileList = (files + "\u0001\u0001").split("\u0001\u0001", -1);
        if (fileList == null || fileList.length < 2 || (fileList.length == 2 && fileList[0].equals(""))) {
            // no files in array
            return null;
        } else {
            String[] filenames = fileList;

            RemoteFileEntry[] ret = new RemoteFileEntry[filenames.length - 1];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = new RemoteFileEntry(filenames[i], path + filenames[i]);
            }
            return ret;
        }
    }

    void sendError(FileTransferCommand.FileErrorCode errorCode, long getLastError, String serverPath) {
        // create new error for client
        DecodedCommand outError = new DecodedCommand(FileTransferCommand.ReplyError, ClientSettings.partner);
        outError.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
        outError.setInt(FileTransferCommand.FileTransferParameter.ErrorID, (int) errorCode.getId());
        if (getLastError != 0) {
            outError.setInt(FileTransferCommand.FileTransferParameter.iGetLastError, (int) getLastError);
        }
        if (serverPath != null) {
            outError.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, serverPath);
        }
        sendTvCommand(outError);
        sendFileEvent(FileEvent.Error, serverPath != null ? serverPath : "");
    }

    private void createDirectory(String path) {
        File file = new File(path);

        if (!file.mkdirs()) {
            Logging.error("ModuleFiletransfer", "uploadCreateDir(): creating Dir failed");
            sendError(FileTransferCommand.FileErrorCode.CreateDirFailed, 82, file.getAbsolutePath());
            return;
        }

        triggerInfoWithIconFormatted(InfoLevel.MajorNews, SessionEvent.FileReceived, Resources2.Strings.rs_event_directory_created, path);
    }

    private void createUploadFile(String path, boolean overwrite, boolean resume, long overallSize) {
        // close current file, if exists
        if (uploadStream != null) {
            try {
                sendFileEvent(FileEvent.Finished, uploadStream.getPath());
                uploadStream.close();
            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "uploadCreateFile(): Filestream IOException");
            }
            uploadStream = null;
        } else {
            Logging.debug("ModuleFiletransfer", "uploadCreateFile(): no Filestream to close");
        }

        File file = new File(path);

        // Resume an existing file
        if (file.exists() && resume) {
            try {
                uploadStream = new UploadStream(file, true);

                DecodedCommand outResumeFile = new DecodedCommand(FileTransferCommand.ReplyNewFile, ClientSettings.partner);

                outResumeFile.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                outResumeFile.setLong(FileTransferCommand.FileTransferParameter.ui64Start, file.length());

                sendTvCommand(outResumeFile);
                sendFileProgressEvent(FileEvent.UploadStarted, uploadStream.getPath(), overallSize, file.length());
            } catch (FileNotFoundException e) {
                Logging.error("ModuleFiletransfer", "uploadCreateFile(): creating file failed");
                sendError(FileTransferCommand.FileErrorCode.FileSystemError, 29, file.getAbsolutePath());
            }
        } else if (file.exists() && !overwrite) {
            // New File
            // File exists => Skip
            Logging.error("ModuleFiletransfer", "uploadCreateFile(): file already exists");

            DecodedCommand outError = new DecodedCommand(FileTransferCommand.ReplyError, ClientSettings.partner);
            outError.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
            outError.setInt(FileTransferCommand.FileTransferParameter.ErrorID, (int) FileTransferCommand.FileErrorCode.FileAlreadyExists.getId());
            outError.setInt(FileTransferCommand.FileTransferParameter.eFTResumeType, (int) FileTransferCommand.ResumeType.Skip.getCode());
            outError.setLong(FileTransferCommand.FileTransferParameter.ui64Size, file.length());
            outError.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sName, file.getName());
            outError.setBytes(FileTransferCommand.FileTransferParameter.eEntityAttributes, new RemoteFileEntry(file).getAttributes());
            outError.setInt(FileTransferCommand.FileTransferParameter.iCRC32, 0);

            sendTvCommand(outError);
        } else {
            // New file - start from zero
            try {
                uploadStream = new UploadStream(file, false);

                DecodedCommand outNewFile = new DecodedCommand(FileTransferCommand.ReplyNewFile, ClientSettings.partner);

                outNewFile.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                outNewFile.setLong(FileTransferCommand.FileTransferParameter.ui64Start, 0);
                outNewFile.setLong(FileTransferCommand.FileTransferParameter.ui64Size, file.length());

                sendTvCommand(outNewFile);

                sendFileProgressEvent(FileEvent.UploadStarted, uploadStream.getPath(), overallSize, 0L);
            } catch (FileNotFoundException e) {
                Logging.error("ModuleFiletransfer", "uploadCreateFile(): creating file failed");
                sendError(FileTransferCommand.FileErrorCode.FileSystemError, 29, file.getAbsolutePath());
            }
        }
    }

    private void writeUploadBytes(byte[] buffer, int itemsNo) {
        if (uploadStream != null && buffer != null) {
            try {
                // write chunk
                uploadStream.write(buffer);

                // send okay
                DecodedCommand receivedFilePackage = new DecodedCommand(FileTransferCommand.ReceivedFilePackage, ClientSettings.partner);
                receivedFilePackage.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                receivedFilePackage.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, itemsNo);
                sendTvCommand(receivedFilePackage);

                sendFileProgressEvent(FileEvent.Update, uploadStream.getPath(), 0L, buffer.length);

            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "uploadWriteBytes(): IOException");
                sendError(FileTransferCommand.FileErrorCode.FileSystemError, 14, uploadStream.getPath());
            }
        } else {
            sendError(FileTransferCommand.FileErrorCode.FileSystemError, 29, null);
        }
    }

    private void endUpload() {
        if (uploadStream != null) {
            try {
                sendFileEvent(FileEvent.Finished, uploadStream.getPath());
                uploadStream.close();
            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "uploadEnd(): can't close FileOutputStream");
            }
            uploadStream = null;
        }
        transferState = null;
    }

    private void sendNextFile() {
        // close current file if exists
        if (downloadStream != null) {
            try {
                sendFileEvent(FileEvent.Finished, downloadStream.getPath());
                downloadStream.close();
            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "downloadNextFile(): Filestream IOException");
            }
            downloadStream = null;
        } else {
            Logging.info("ModuleFiletransfer", "downloadNextFile(): no Filestream to close");
        }
        // get next file
        RemoteFileEntry nextFile = null;
        boolean emptyFileQueue = fileQueue.size() == 0;
        if (!emptyFileQueue) {
            nextFile = fileQueue.get(0);
        }
        if (!emptyFileQueue) {
            currentFile = nextFile;

            if (nextFile.getType() == RemoteFileEntry.EntryType.File) {
                // send file details to client
                File file = new File(nextFile.getPath());

                DecodedCommand outNewFile = new DecodedCommand(FileTransferCommand.ReplyNewFile, ClientSettings.partner);

                outNewFile.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                outNewFile.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, ++itemCount);
                outNewFile.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sName, nextFile.getPath());
                outNewFile.setBytes(FileTransferCommand.FileTransferParameter.pFileTimeLastWrite, ByteEncoder.longToBytes(nextFile.getLastWriteTime()));
                outNewFile.setLong(FileTransferCommand.FileTransferParameter.ui64Size, file.length());

                sendTvCommand(outNewFile);

            } else if (nextFile.getType() == RemoteFileEntry.EntryType.Directory) {
                triggerInfoFormatted(InfoLevel.Info, Resources2.Strings.rs_event_directory_sent, currentFile.getPath());

                // send directory details to client
                itemCount++;

                DecodedCommand outReplyNewDirectory = new DecodedCommand(FileTransferCommand.ReplyNewDirectory, ClientSettings.partner);
                outReplyNewDirectory.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                outReplyNewDirectory.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, nextFile.getPath());
                outReplyNewDirectory.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, nextFile.getPath());
                outReplyNewDirectory.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, itemCount);

                sendTvCommand(outReplyNewDirectory);

                // remove file from queue & process next one (because a directory is no "upload" itself)
                fileQueue.remove(0);
                sendNextFile();
            } else {
                Logging.error("ModuleFiletransfer", "downloadNextFile(): selected file is no file or directory");

                // remove file from queue & process next one (because it is no valid entry type)
                fileQueue.remove(0);
                sendNextFile();
            }
        } else {
            Logging.info("ModuleFiletransfer", "downloadNextFile(): no more files to upload");
            endDownload();
        }
    }

    private void sendFileChunk() {
        DownloadStream fileStream = downloadStream;
        RemoteFileEntry activeFile = currentFile;
        if (fileStream == null) {
            if (activeFile == null) {
                Logging.error("ModuleFiletransfer", "downloadFileChunk(): Active file is null");
                sendError(FileTransferCommand.FileErrorCode.FileSystemError, 2, null);
                fileQueue.remove(0);
                sendNextFile();
                return;
            }

            try {
                downloadStream = new DownloadStream(activeFile.getPath());
                fileStream = downloadStream;
                sendFileProgressEvent(FileEvent.DownloadStarted, downloadStream.getPath(), new File(downloadStream.getPath()).length(), 0L);
            } catch (FileNotFoundException e) {
                Logging.error("ModuleFiletransfer", "downloadFileChunk(): File not found");
                sendError(FileTransferCommand.FileErrorCode.InvalidPath, 2, activeFile.getPath());
                fileQueue.remove(0);
                sendNextFile();
                return;
            }
        }

        byte[] buffer = new byte[81920];  // 80 KB

        try {
            int read = fileStream.read(buffer, 0, buffer.length);
            if (read != -1) {
                if (read != buffer.length) {
                    byte[] realSize = new byte[read < 0 ? 0 : read];
                    for (int j = 0; j < realSize.length; j++) {
                        realSize[j] = buffer[j];
                    }
                    buffer = realSize;
                }

                DecodedCommand outSendFileChunk = new DecodedCommand(FileTransferCommand.ReplyFilePackage, ClientSettings.partner);
                outSendFileChunk.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
                outSendFileChunk.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, itemCount);
                outSendFileChunk.setBytes(FileTransferCommand.FileTransferParameter.pFileData, buffer);

                sendTvCommand(outSendFileChunk);
                sendFileProgressEvent(FileEvent.Update, downloadStream.getPath(), 0L, buffer.length);
            } else {
                // EOF => next file
                Logging.debug("ModuleFiletransfer", "downloadFileChunk(): EOF");

                fileQueue.remove(0);
                sendNextFile();
            }
        } catch (IOException e) {
            Logging.error("ModuleFiletransfer", "downloadFileChunk(): IOException - file will be skipped");
            sendError(FileTransferCommand.FileErrorCode.FileSystemError, 29, null);
            fileQueue.remove(0);
            sendNextFile();
        }
    }

    private boolean resumeDownloadFile(long start) {
        DownloadStream fileStream = downloadStream;
        RemoteFileEntry activeFile = currentFile;
        long filesize = 0;
        if (fileStream == null) {
            if (activeFile == null) {
                Logging.error("ModuleFiletransfer", "downloadResumeFile(): Active file is null");
                sendError(FileTransferCommand.FileErrorCode.FileSystemError, 29, null);
                fileQueue.remove(0);
                sendNextFile();
                return false;
            }

            File file = new File(activeFile.getPath());
            if (file.length() < start) {
                fileQueue.remove(0);
                sendNextFile();
                return false;
            }
            filesize = file.length();

            try {
                downloadStream = new DownloadStream(activeFile.getPath());
                fileStream = downloadStream;
            } catch (FileNotFoundException e) {
                Logging.error("ModuleFiletransfer", "downloadResumeFile(): File not found");
                sendError(FileTransferCommand.FileErrorCode.InvalidPath, 2, activeFile.getPath());
                fileQueue.remove(0);
                sendNextFile();
                return false;
            }
        }

        // skip previously downloaded bytes
        try {
            sendFileProgressEvent(FileEvent.DownloadStarted, downloadStream.getPath(), filesize, start);
            fileStream.skip(start);
            return true;
        } catch (IOException e) {
            fileQueue.remove(0);
            sendNextFile();
            return false;
        }
    }

    private void endDownload() {
        // finish transfer
        DecodedCommand outEndFiletransfer = new DecodedCommand(FileTransferCommand.ReplyEndFileTransfer, ClientSettings.partner);
        outEndFiletransfer.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
        sendTvCommand(outEndFiletransfer);

        transferState = null;

        if (downloadStream != null) {
            try {
                sendFileEvent(FileEvent.Finished, downloadStream.getPath());
                downloadStream.close();
            } catch (IOException e) {
                Logging.error("ModuleFiletransfer", "downloadEnd(): m_Filestream IOException");
            }
        }
        itemCount = 0;
        downloadStream = null;
        currentFile = null;
    }

    private void sendFileEvent(FileEvent event, String filePath) {
        sendFileProgressEvent(event, filePath, 0, 0);
    }

    private void sendFileProgressEvent(FileEvent event, String filePath, long fileSize, long transferred) {
        EventData props = new EventData();
        props.setEnumValue(EventKeys.EP_RS_FILETRANSFER_ACTION, event);
        props.setString(EventKeys.EP_RS_FILETRANSFER_FILE, filePath);
        props.setLong(EventKeys.EP_RS_FILETRANSFER_OVERALLSIZE, fileSize);
        props.setLong(EventKeys.EP_RS_FILETRANSFER_DATASIZE, transferred);
        EventBus.getInstance().fireWithData(EventBus.EventType.EVENT_RS_FILETRANSFER_ACTION, props);
    }

    static class DownloadStream extends FileInputStream {

        private final String path;

        public DownloadStream(String name) throws FileNotFoundException {
            super(name);
            path = name;
        }

        public String getPath() {
            return path;
        }
    }

    static class UploadStream extends FileOutputStream {

        private final String path;

        public UploadStream(File file, boolean append) throws FileNotFoundException {
            super(file, append);
            path = file.getAbsolutePath();
        }

        public String getPath() {
            return path;
        }
    }
}
