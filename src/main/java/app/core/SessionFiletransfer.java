/*
 * Runs the client side of a remote file transfer session. It negotiates the session, lists remote
 * directories, and streams files in either direction through DecodedCommand messages sent via
 * SessionManager. Incoming commands enter through onEvent: the download handler gets them first,
 * then the upload handler, then a general dispatcher, and each handler returns false to pass a
 * command on. transferDirection allows one transfer at a time. transferMetadata, packageIndex and
 * resumeOffset hold the shared progress state that both directions update and report through a
 * TransferCallback. Uploads walk uploadQueues one entry at a time, and each partner
 * acknowledgement triggers the next chunk or the next file.
 */
package app.core;

import static app.core.FileTransferCommand.*;
import static app.core.TVCommandType.*;

import android.os.Build;

import app.core.AccessControl.AccessLevel;
import app.core.Command3.IntParam;
import app.core.Command3.LongParam;
import app.core.EventBus.EventType;
import app.core.PathUtils.Platform;
import app.core.RemoteFileEntry.EntryType;
import app.core.SessionFiletransfer.DirListingListener.ResultCode;
import app.core.ProtocolTypes.SessionType;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class SessionFiletransfer extends BaseSessionHandler implements CommandSink
{
	public final int stateIdle = 0;
	public final int stateRunning = 1;
	public final int statePaused = 2;
	public final int stateError = 4;

	/**
	 * Receives the result of a remote directory listing; failed or mismatched listings report
	 * Error with an empty directory string and an empty array.
	 */
	public interface DirListingListener
	{
		public enum ResultCode
		{
			Undefined,
			Ok,
			Error,
			Cancel
		};

		/**
		 * dir is passed as an empty string and bytesFree as 0 by every call made in this class.
		 */
		void onListResult(ResultCode resultCode, String dir, int bytesFree, RemoteFileEntry[] list);
	}

	/**
	 * Generic callback interface for file transfers and others..
	 *
	 */
	public interface TransferCallback
	{
		/**
		 * Called when a call to the partner was replied.
		 *
		 * @param resultCode Result (OK, error, Canceled)
		 * @param fileTransferCommand Reply type
		 * @param metaData Metadata of the current file
		 * @return False if the reply could not be handled
		 */
		boolean onReply(DirListingListener.ResultCode resultCode, FileTransferCommand fileTransferCommand, TransferMetadata metaData);

		void onPathResolved(String parent);
	}

	/**
	 * Listeners waiting for a directory listing; a non-empty ReplyGetDir answers all of them at
	 * once and then empties the map.
	 */
	private Map<Integer, DirListingListener> pendingDirListings = new HashMap<Integer, DirListingListener>();
	
	private String partnerName;

	private TransferCallback downloadCallback;
	private TransferCallback uploadCallback;
	/**
	 * Count of 81920-byte packages already moved for the current file, in either direction;
	 * per-file progress is computed from it.
	 */
	private int packageIndex = 0;
	/**
	 * Byte position where the current file resumed; 0 when the file starts from the beginning.
	 */
	private long resumeOffset = 0l;

	/**
	 * Progress object handed to the callbacks; created on ReplyBeginFileTransfer for downloads and
	 * set to null when a transfer ends or fails.
	 */
	private TransferMetadata transferMetadata;

	/**
	 * Null while idle; startDownload refuses to start while it is set, and the download and upload
	 * handlers ignore commands unless it matches their direction.
	 */
	private FileTransferCommand.FileOperation transferDirection;

	/**
	 * doublingStep and packetCount limit package logging to packet numbers that are powers of two:
	 * 1, 2, 4, 8 and so on.
	 */
	private int doublingStep;
	private int packetCount;

	/**
	 * Prefix placed before the path of each uploaded item, relative to its queue key, to form the
	 * remote path.
	 */
	private String remoteBasePath;

	/**
	 * Open stream for the file being uploaded; it is closed and set to null before the next file
	 * is selected.
	 */
	private FileInputStream uploadStream = null;
	private RemoteFileEntry activeFile;
	/**
	 * Queue key of activeFile; the head of uploadQueues.get(uploadKey) is the item in progress.
	 */
	private String uploadKey;
	/**
	 * Per-file number sent as uiItemsNo; reset to 0 on RequestFiles and incremented before each
	 * file, so the first file is 1.
	 */
	private int uploadItemIndex;
	/**
	 * Upload work lists keyed by local base path; each list is consumed from index 0, and empty
	 * lists are removed when the next file is selected.
	 */
	private Map<String, List<RemoteFileEntry>> uploadQueues;

	/**
	 * Guards requestSession so only one RequestSession goes out; EndSession clears it so the
	 * session can be requested again.
	 */
	boolean sessionStarted = false;
	

	private AccessControl accessControl = new AccessControl();

	public SessionFiletransfer( CommandHandler commandHandler)
	{
		super( commandHandler, SessionType.Filetransfer);
 		
	}

	/**
	 * Announces the connection mode from the current session properties to the partner; this is
	 * the first step of the handshake.
	 */
	public void startSession()
	{
		BaseSession info = SessionManager.getInstance().getSessionProperties();

		DecodedCommand command = new DecodedCommand(TVCommandType.TVCmdConnectionMode, ClientSettings.partner);
		command.setInt(TVCommandType.ModeField.Mode, info.connectionType.getCode());
		this.sendCommand(command, false);
	}
	
	/**
	 * Sends a request for a file transfer session, once until the session ends.
	 *
	 */
	private void requestSession()
	{
		if(sessionStarted)
			return;
		
		sessionStarted = true;
		BaseSession info = SessionManager.getInstance().getSessionProperties();

		DecodedCommand command = new DecodedCommand(FileTransferCommand.RequestSession, ClientSettings.partner);
		command.setInt(FileTransferParameter.iSessionID, info.sessionId);
		command.setNullTerminatedString(FileTransferParameter.sDir, "");

		SessionManager.getInstance().sendCommand(command);
	}

	/**
	 * Besides the base reset, reports ACTION_SESSION_ENDED for the current session id to
	 * SessionManager.
	 */
	@Override
	public void reset()
	{
		super.reset();
		
		// Inform SessionManager
		SessionManager protoVersion = SessionManager.getInstance();
		protoVersion.handleConnectionEvent(protoVersion.getSessionId(), ConnectionEvents.ConnectionEvent.ACTION_SESSION_ENDED);
	}

	/**
	 * Synchronized, so commands are processed one at a time; this includes any wait inside
	 * showFileExistsDialog, which blocks further commands until the dialog answers.
	 */
	@Override
	public final synchronized void onEvent(DecodedCommand cmd)
	{
		if (cmd.initCommandType() == TVCmdInfo)
		{
			// Stays "0" when no version string arrives, so the check below then rejects the
			// partner.
			String major = "0";

			String versionString = cmd.getNullTerminatedString(SessionInfoField.Version).value;

			if( versionString != null ) 
			{
				String[] versionparts = versionString.split("\\.");
	
				if(versionparts.length > 0)
					major = versionparts[0];
				else
					Logging.error("SessionFiletransfer", "processCommand(): error getting MajorVersion out of String");
			}

			// An empty or non-numeric major part fails to parse and leaves 0, which is below the
			// minimum.
			int majorInt = 0;

			try
			{
				majorInt = Integer.parseInt(major);
			}
			catch (NumberFormatException e)
			{
				Logging.error("SessionFiletransfer", "processCommand(): major version could not be parsed");
			}

			// Example: version "15.2.1" splits into "15", "2", "1", and 15 >= 7 passes; "6.0"
			// gives 6 and the session is refused with a toast.
			if(majorInt < minSupportedVersion)
			{
				// Report handleConnectionEvent
				SessionManager.getInstance().handleConnectionEvent(FileTransferCommand.magicValue, ConnectionEvents.ConnectionEvent.ERROR_NEGOTIATE_VERSION);
				Logging.info("SessionFiletransfer", "processCommand(): version not supported");
				TVApplication.showToastMessage(TVApplication.formatString(AppResources.Strings.connectFailedVersion, minSupportedVersion));
				return;
			}

			String uname = cmd.getNullTerminatedString(SessionInfoField.UserName).value;
			int dyngateid = cmd.getInt(SessionInfoField.DyngateID).value;
			String aliasname = cmd.getNullTerminatedString(SessionInfoField.AccountAlias).value;
			
			SessionState sessionState = TVApplication.getInstance().getAppComponent().getSessionState();
			
			// Display name preference: the buddy name when online and the id is known, then the
			// account alias, then the user name, then the numeric id.
			String displayname = null;
			
			if(sessionState.getConnectionState() == SessionState.ConnectionState.online){
				Buddy findBuddyByDyngateId = sessionState.findBuddyByDyngateId(dyngateid);
				if(findBuddyByDyngateId != null){
					displayname = findBuddyByDyngateId.getDisplayName();
				}
			}

			if(displayname == null){
				if( !aliasname.equals("") )
					this.partnerName = aliasname;
				else if( !uname.equals("") )
					this.partnerName = uname;
				else
					this.partnerName = String.valueOf(dyngateid);
			}else{
				partnerName = displayname;
			}

			// Answers the partner's info with this device's own TVCmdInfo; see disconnect.
			this.disconnect();
		}
		else if (cmd.initCommandType() == TVCmdEcho)
			handleEcho(cmd);
		else if( cmd.initCommandType() == TVCmd_Permission)
		{
			Logging.info("SessionFiletransfer", "received TVCmd_Permission");
		}
		else if( cmd.initCommandType() == TVCommandType.TVCmdSendAccessControl)
		{
			handleAccessControl(cmd);
		}
		else if (cmd.initCommandType() == TVCmdWindowsSessionInfo)
		{
			onConnectionEstablished(cmd);
		}
		//Handle File transfer commands
		else if(processDownloadCommand(cmd))
		{}
		else if(processUploadCommand(cmd))
		{}
		//Handle Commands
		else
		{
			// Reached only when neither transfer handler claimed the command, for example Abort
			// and ReplyError during a download.
			if( cmd.getCommandCode() == ReplySession.getCode())
				onSessionReply(cmd);
			else if( cmd.getCommandCode() == ReplyGetDir.getCode())
				handleReplyGetDir(cmd);
			else if( cmd.getCommandCode() == EndSession.getCode())
				onSessionReply(cmd);
			else if( cmd.getCommandCode() == Abort.getCode())
				onAbort(cmd);
			else if( cmd.getCommandCode() == ReplyError.getCode())
				onErrorReply(cmd);
			else if( cmd.getCommandCode() == ReplyRename.getCode())
				onRenameReply(cmd);
			else if( cmd.getCommandCode() == ReplyDeleteStatus.getCode())
				onDeleteStatus(cmd);
			else
				Logging.debug("SessionFiletransfer", "unexpected TVCommand" + cmd.initCommandType() );
		}
	}

	/**
	 * Echoes the partner's packet number back unchanged; echoes without a packet number get no
	 * reply.
	 */
	private void handleEcho(DecodedCommand cmdInfo)
	{
		IntParam packetNr = cmdInfo.getInt(PacketResultField.PacketNr);

		if (packetNr.length > 0)
		{
			DecodedCommand command = new DecodedCommand( TVCommandType.TVCmdEcho, ClientSettings.partner );
			command.setInt(PacketResultField.PacketNr, packetNr.value );

			SessionManager.getInstance().sendCommand(command);
		}
	}

	/**
	 * Handles download-phase commands while transferDirection is Download and returns true when a
	 * command was fully handled. Abort, ReplyError and unknown codes return false and fall through
	 * to the general dispatch in onEvent.
	 */
	private boolean processDownloadCommand(DecodedCommand cmdInfo)
	{
		//-------------------------------------------------				Download part

		//Ignore Commands outside download routine
		if(this.transferDirection != FileOperation.Download)
		{
			return false;
		}
		//-------------------------------------------------				Command ReplyBeginFileTransfer
		else if (cmdInfo.getCommandCode() == ReplyBeginFileTransfer.getCode())
		{
			Logging.info("SessionFiletransfer", "processDownloadFileTransferCommands(): ReplyBeginFileTransfer");
			EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_DOWNLOAD_STARTED);
			// Fresh metadata per download; the later download branches dereference it, so
			// ReplyBeginFileTransfer must come first.
			this.transferMetadata = new TransferMetadata();
			this.downloadCallback.onReply(ResultCode.Ok, ReplyBeginFileTransfer, transferMetadata);

			return true;
		}
		//-------------------------------------------------				Command ReplyFileRecursionStatus
		else if (cmdInfo.getCommandCode() == ReplyFileRecursionStatus.getCode())
		{
			Logging.info("SessionFiletransfer", "processDownloadFileTransferCommands(): ReplyFileRecursionStatus");
			//Exctract Package information
			int sessionID =        cmdInfo.getInt(FileTransferParameter.iSessionID).value;
			int maxNoOfItems =     cmdInfo.getInt(FileTransferParameter.uiItemsCount).value;
			long totalSizeBytes =  cmdInfo.getLong(FileTransferParameter.ui64BytesCount).value;

			// Totals for the whole download; transferred bytes restart at 0.
			transferMetadata.setItemCount(maxNoOfItems);
			transferMetadata.setTotalBytes(totalSizeBytes);
			transferMetadata.setTotalTransferred(0);

			boolean success = this.downloadCallback.onReply(ResultCode.Ok, ReplyFileRecursionStatus, transferMetadata);

			// A refused status is reported as FileSystemError, but the download is not aborted
			// here.
			if (!success)
			{
				//Tell partner about writing error
				DecodedCommand errorReply = new DecodedCommand(ReplyError, ClientSettings.partner);
				errorReply.setInt(FileTransferParameter.iSessionID, sessionID);
				errorReply.setInt(FileTransferParameter.ErrorID, FileErrorCode.FileSystemError.getId());
				SessionManager.getInstance().sendCommand(errorReply);
			}

			return true;
		}
		//-------------------------------------------------				Command ReplyNewDirectory
		else if (cmdInfo.getCommandCode() == ReplyNewDirectory.getCode())
		{
			Logging.info("SessionFiletransfer", "processDownloadFileTransferCommands(): ReplyNewDirectory");
			//Extract Package information
			int sessionID        = cmdInfo.getInt(FileTransferParameter.iSessionID).value;
			String serverPath    = cmdInfo.getNullTerminatedString(FileTransferParameter.sDir).value;

			transferMetadata.setName(serverPath);
			transferMetadata.setCompleted(true);

			// Directory names with a ".." segment are refused without calling the callback;
			// success sends nothing back.
			boolean success = !containsParentReference(serverPath)
					&& this.downloadCallback.onReply(ResultCode.Ok, ReplyNewDirectory, transferMetadata);

			//If everything worked as expected, weed don't have to send a reply

			if(!success)
			{
				//Tell partner about writing error
				DecodedCommand errorReply = new DecodedCommand(ReplyError, ClientSettings.partner);
				errorReply.setInt(FileTransferParameter.iSessionID, sessionID);
				errorReply.setInt(FileTransferParameter.ErrorID, FileErrorCode.CreateDirFailed.getId());
				SessionManager.getInstance().sendCommand(errorReply);

				//Abort the download
				DecodedCommand errorMsg = new DecodedCommand(Abort, ClientSettings.partner);
				errorMsg.setInt(FileTransferParameter.iSessionID, sessionID);
				errorMsg.setBool(FileTransferParameter.bSkipAllFiles, true);
				SessionManager.getInstance().sendCommand(errorMsg);
			}

			return true;
		}
		//-------------------------------------------------				Command ReplyNewFile
		else if (cmdInfo.getCommandCode() == ReplyNewFile.getCode())
		{
			Logging.info("SessionFiletransfer", "processDownloadFileTransferCommands(): ReplyNewFile");
			// Resets the log throttling so each file logs its first packages again.
			this.doublingStep = 0;
			this.packetCount = 0;

			//Extract Package information
			int sessionID             = cmdInfo.getInt(FileTransferParameter.iSessionID).value;
			String serverPath         = cmdInfo.getNullTerminatedString(FileTransferParameter.sName).value;
			long fileSize             = cmdInfo.getLong(FileTransferParameter.ui64Size).value;
			int noOfFile              = cmdInfo.getInt(FileTransferParameter.uiItemsNo).value;

			//Update path to local OS syntax
			String convertedPath = remotePlatform.normalize(serverPath);

			// transferredBeforeFile snapshots the running total so a revert or a skip can roll
			// progress back to the start of this file.
			transferMetadata.setItemIndex(noOfFile);
            transferMetadata.setTransferredBeforeFile(transferMetadata.getTotalTransferred());
			transferMetadata.setCompleted(false);
			transferMetadata.setName(convertedPath);
			transferMetadata.setFileSize(fileSize);
			transferMetadata.setFileTransferred(0);
			this.packageIndex = 0;
			this.resumeOffset = 0l;

			// The callback may set fileTransferred to the bytes already present locally; a value
			// above 0 turns the reply into a resume request.
			boolean success = !containsParentReference(convertedPath)
					&& this.downloadCallback.onReply(ResultCode.Ok, ReplyNewFile, transferMetadata);

			//If an error occurred, tell plugin to abort transfer
			if(success)
			{
				//Send Reply to Partner
				DecodedCommand newFileReply = new DecodedCommand(ReplyNewFile, ClientSettings.partner);
				newFileReply.setInt(FileTransferParameter.iSessionID, sessionID);
				newFileReply.setLong(FileTransferParameter.ui64Start, transferMetadata.getFileTransferred());

				// Resume: the partner starts at ui64Start and also receives the CRC32 of the local
				// file as it stands; a checksum failure sends -1.
				if(transferMetadata.getFileTransferred() > 0)
				{
					newFileReply.setInt(FileTransferParameter.eFTResumeType, ResumeType.Resume.getCode());
					this.resumeOffset = transferMetadata.getFileTransferred();
                    transferMetadata.setTotalTransferred(transferMetadata.getTotalTransferred() + transferMetadata.getFileTransferred());
					// CRC32 values fit in 32 bits, so the int cast keeps every bit of a valid
					// checksum.
					long crc = computeFileChecksum(transferMetadata.getName());
					newFileReply.setInt(FileTransferParameter.iCRC32,(int)crc);
				}
				else
					newFileReply.setInt(FileTransferParameter.eFTResumeType, ResumeType.Overwrite.getCode());

				//Send data
				SessionManager.getInstance().sendCommand(newFileReply);
			}
			else
			{
				// A skipped file counts as fully transferred, so the overall total still advances
				// by its size.
				transferMetadata.setTotalTransferred(transferMetadata.getFileSize() + transferMetadata.getTransferredBeforeFile());

				//Tell plugin to abort transfer
				DecodedCommand reject = new DecodedCommand(ReplyNewFile, ClientSettings.partner);
				reject.setInt(FileTransferParameter.iSessionID, sessionID);
				reject.setLong(FileTransferParameter.ui64Start, 0);
				reject.setInt(FileTransferParameter.eFTResumeType, FileTransferCommand.ResumeType.Skip.getCode());

				//Send data
				SessionManager.getInstance().sendCommand(reject);
			}

			return true;
		}
		//-------------------------------------------------				Command ReplyFilePackage
		else if (cmdInfo.getCommandCode() == ReplyFilePackage.getCode())
		{
			// Example: packetCount 1 equals 2^0 and logs, then doublingStep becomes 1; packet 2
			// equals 2^1 and logs; packet 3 does not; packet 4 does.
			this.packetCount++;
			if(Math.pow(2, this.doublingStep) == this.packetCount)
			{
				this.doublingStep ++;
				Logging.info("SessionFiletransfer", "processDownloadFileTransferCommands(): ReplyFilePackage");
			}

			//Extract Package information
			int sessionID        = cmdInfo.getInt(FileTransferParameter.iSessionID).value;
			int noOfFile         = cmdInfo.getInt(FileTransferParameter.uiItemsNo).value;
			byte[] data          = cmdInfo.getBytes(FileTransferParameter.pFileData).value;

			//Treat missing package data as an empty package
			if(data == null)
				data = new byte[0];

			// The package's file number replaces the current item index even if it differs from
			// the one announced in ReplyNewFile.
			transferMetadata.setItemIndex(noOfFile);

			boolean revert = cmdInfo.getBool(FileTransferParameter.bRevert).value;

			// A revert drops all progress for the current file back to where the file began.
			if(revert)
			{
				transferMetadata.setFileTransferred(0);
                transferMetadata.setTotalTransferred(transferMetadata.getTransferredBeforeFile());
			}
			else
			{
				// Progress assumes every earlier package was a full 81920 bytes. Example:
				// resumeOffset 100000, packageIndex 1 and 500 new bytes give 100000 + 81920 + 500
				// = 182420.
				this.transferMetadata.setFileTransferred(this.resumeOffset+this.packageIndex*81920L+data.length);
                transferMetadata.setTotalTransferred(transferMetadata.getTotalTransferred() + data.length);
			}

			transferMetadata.setData(data);
			this.packageIndex ++;

			boolean success = this.downloadCallback.onReply(ResultCode.Ok, ReplyFilePackage, transferMetadata);

			// Each accepted package is acknowledged with ReceivedFilePackage; a write failure
			// sends FileSystemError and an Abort for all files instead.
			if(success)
			{
				//Send Reply to Partner
				DecodedCommand receivedPackageReply = new DecodedCommand(FileTransferCommand.ReceivedFilePackage, ClientSettings.partner);
				receivedPackageReply.setInt(FileTransferParameter.iSessionID, sessionID);
				receivedPackageReply.setLong(FileTransferParameter.uiItemsNo, noOfFile);

				//Send data
				SessionManager.getInstance().sendCommand(receivedPackageReply);
			}
			else
			{
				//Tell partner about writing error
				DecodedCommand errorReply = new DecodedCommand(ReplyError, ClientSettings.partner);
				errorReply.setInt(FileTransferParameter.iSessionID, sessionID);
				errorReply.setInt(FileTransferParameter.ErrorID, FileErrorCode.FileSystemError.getId());
				SessionManager.getInstance().sendCommand(errorReply);
				Logging.error("SessionFiletransfer", "processDownloadFileTransferCommands(): writing file failed!");

				//Abort the download
				DecodedCommand errorMsg = new DecodedCommand(Abort, ClientSettings.partner);
				errorMsg.setInt(FileTransferParameter.iSessionID, sessionID);
				errorMsg.setBool(FileTransferParameter.bSkipAllFiles, true);
				SessionManager.getInstance().sendCommand(errorMsg);
			}

			return true;
		}
		//-------------------------------------------------				Command ReplyEndFileTransfer
		else if (cmdInfo.getCommandCode() == ReplyEndFileTransfer.getCode())
		{
			Logging.info("SessionFiletransfer", "processDownloadFileTransferCommands(): ReplyEndFileTransfer");

			if(this.downloadCallback != null)
				this.downloadCallback.onReply(ResultCode.Ok, ReplyEndFileTransfer, transferMetadata);

			// Clears all download state so a new transfer can start; the completion event fires
			// after the callback has run.
			this.transferMetadata = null;

			this.transferDirection = null;
			this.downloadCallback = null;
			EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_DOWNLOAD_COMPLETED);

			return true;
		}
		//-------------------------------------------------				Command Abort
		else if (cmdInfo.getCommandCode() == Abort.getCode())
		{
			// Returned false so onAbort can apply the general abort handling.
			return false;
		}
		//-------------------------------------------------				Command ReplyError
		else if (cmdInfo.getCommandCode() == ReplyError.getCode())
		{
			return false;
		}
		//-------------------------------------------------				Default
		else
		{
			// Logs codes the download path does not expect; onEvent still passes them on to the
			// general dispatch.
			Logging.error("SessionFiletransfer", "processDownloadFileTransferCommands(): Default ID: " + (int) cmdInfo.getCommandCode());
		}

		return false;
	}

	/**
	 * Drives an upload while transferDirection is Upload. RequestFiles starts it, each
	 * ReplyNewFile or ReceivedFilePackage pulls the next chunk, and ReplyError codes choose
	 * between abort, skip and the file-exists dialog. Returns false for anything it leaves to the
	 * general dispatch.
	 */
	private boolean processUploadCommand(DecodedCommand cmdInfo)
	{
		//-------------------------------------------------				Upload part

		//Ignore Commands outside upload routine
		if(this.transferDirection != FileOperation.Upload)
			return false;
		//-------------------------------------------------				Command RequestFiles
		else if (cmdInfo.getCommandCode() == RequestFiles.getCode())
		{
			// Restarts file numbering, so uploadNextFile sends 1 for the first file.
			this.uploadItemIndex = 0;
			Logging.info("SessionFiletransfer", "processUploadFileTransferCommands(): requestFiles");

			BaseSession lastSession = SessionManager.getInstance().getSessionProperties();

			//Send Reply
			DecodedCommand replyBeginFileTransfer = new DecodedCommand(ReplyBeginFileTransfer, ClientSettings.partner);
			replyBeginFileTransfer.setInt(FileTransferParameter.iSessionID, lastSession.sessionId);

			//Send data
			SessionManager.getInstance().sendCommand(replyBeginFileTransfer);

			// Announces the first queued item right after ReplyBeginFileTransfer.
			this.uploadNextFile();

			return true;
		}
		//-------------------------------------------------				Command ReplyNewFile
		else if (cmdInfo.getCommandCode() == ReplyNewFile.getCode())
		{
			Logging.info("SessionFiletransfer", "processUploadFileTransferCommands(): replyNewFile");
			// ui64Start is the partner's answer to the announced file: 0 or less means send from
			// the start, and a positive value means resume at that byte.
			this.resumeOffset = 0l;

			//Extract Package information
			LongParam length = cmdInfo.getLong(FileTransferParameter.ui64Start);

			//run Resume Type
			if(length.value <= 0)
			{
				this.doublingStep = 0;
				this.packetCount = 0;
				this.uploadNextChunk();
			}
			else
			{
				// Resume is possible only if the local file has at least that many bytes and the
				// stream can skip to them; otherwise the file is skipped.
				if(this.initUploadResume(length.value))
				{
					// The resumed bytes count as already transferred in the overall total.
					this.resumeOffset = length.value;
					if(this.transferMetadata != null)
						this.transferMetadata.setTotalTransferred(this.transferMetadata.getTotalTransferred() + resumeOffset);
					this.doublingStep = 0;
					this.packetCount = 0;
					this.uploadNextChunk();
				}
				else
				{
					this.skipUploadFile();
				}
			}

			return true;
		}
		//-------------------------------------------------				Command ReceivedFilePackage
		else if (cmdInfo.getCommandCode() == ReceivedFilePackage.getCode())
		{
			// Each acknowledgement sends the next chunk, so only one package is outstanding at a
			// time.
			this.packetCount++;
			if(Math.pow(2, this.doublingStep) == this.packetCount)
			{
				this.doublingStep ++;
				Logging.info("SessionFiletransfer", "processUploadFileTransferCommands(): receivedFilePackage");
			}
			this.uploadNextChunk();

			return true;
		}
		//-------------------------------------------------				Command Abort
		else if (cmdInfo.getCommandCode() == Abort.getCode())
		{
			// Returned true so onAbort is not reached while uploading.
			Logging.info("SessionFiletransfer", "processUploadFileTransferCommands(): Abort received while uploading. Ignored. ");
			return true;
		}
		//-------------------------------------------------				Command Error
		else if (cmdInfo.getCommandCode() == ReplyError.getCode())
		{
			int error = cmdInfo.getInt(FileTransferParameter.ErrorID).value;

			Logging.error("SessionFiletransfer", "processUploadFileTransferCommands(): Error occured (Code: " + error + ")");

			// OperationDenied and CreateDirFailed end the whole upload; FileSystemError skips only
			// the current file.
			if(error == FileErrorCode.OperationDenied.getId())
			{
				TVApplication.showToastResource(AppResources.Strings.filetransfer_error_opdenied);
				this.abortUpload();
			}
			else if(error == FileErrorCode.CreateDirFailed.getId())
			{
				TVApplication.showToastResource(AppResources.Strings.filetransfer_error_create_dir_failed);
				this.abortUpload();
			}
			else if(error == FileErrorCode.FileAlreadyExists.getId())
			{
				long filesize = cmdInfo.getLong(FileTransferParameter.ui64Size).value;
				File file = new File(this.activeFile.getPath());

				// Resume is offered only when the remote copy is smaller than the local file.
				boolean resumable = filesize < file.length();

				// Informs the callback before showing the dialog, which blocks this thread until
				// the user answers.
				this.uploadCallback.onReply(ResultCode.Ok, ReplyError, transferMetadata);

				int result = this.showFileExistsDialog(resumable);

				// 0 skips, 1 overwrites and 2 resumes; any other result, such as 4 after an
				// interrupt, matches none of these cases.
				switch(result)
				{
				case 0:
					//Skip this File
					this.skipUploadFile();
					break;
				case 1:
					//Overwrite this File
					this.overwriteCurrentFile();
					break;
				case 2:
					//Resume this File
					this.resumeCurrentFile();
					break;
				}
			}
			else if(error == FileErrorCode.FileSystemError.getId())
			{
				TVApplication.showToastResource(AppResources.Strings.filetransfer_error_filesystem);
				this.skipUploadFile();
			}
			else
			{
				//Unhandled errors are passed on to the general error handling
				return false;
			}

			return true;
		}
		//-------------------------------------------------				Command ReplyEndFileTransfer
		else if (cmdInfo.getCommandCode() == ReplyEndFileTransfer.getCode())
		{
			Logging.info("SessionFiletransfer", "processUploadFileTransferCommands(): replyEndFiletransfer");
			this.finishUpload();

			// finishUpload has already cleared transferDirection, and false hands the command to
			// the general dispatch as well.
			return false;
		}
		//-------------------------------------------------				Default
		else
		{
			return false;
		}
	}

	/**
	 * Sends the next block of at most 81920 bytes of activeFile, opening the stream on first use.
	 * At end of file it drops the item from its queue and moves to the next one. A missing file or
	 * a read error also moves on, so a partner acknowledgement always leads to another command.
	 */
	private void uploadNextChunk()
	{
		FileInputStream stream = this.uploadStream;
		RemoteFileEntry activeFile = this.activeFile;

		// A stream opened here starts at byte 0; a resume opens it earlier in initUploadResume and
		// positions it there.
		if(stream == null)
		{
			if(activeFile == null)
			{
				Logging.error("SessionFiletransfer", "uploadFileChunk(): Active file is null");
				this.skipUploadFile();
				return;
			}

			try
			{
				stream = new FileInputStream(activeFile.getPath());
				this.uploadStream = stream;
			}
			catch (FileNotFoundException e)
			{
				Logging.error("SessionFiletransfer", "uploadFileChunk(): File not found");
				this.skipUploadFile();
				return;
			}
		}

		// Same package size that the progress formulas assume.
		byte[] data2 = new byte[81920];

		try
		{
			int bytesread = stream.read(data2, 0, 81920);

			// An empty file reads -1 while packageIndex is still 0, so it is sent once as a
			// zero-length package; the next acknowledgement then sees end of file and moves on.
			if(bytesread == -1 && this.packageIndex != 0)
			{
				Logging.info("SessionFiletransfer", "uploadFileChunk(): nothing more to read");
				//Skip this file
				this.uploadQueues.get(this.uploadKey).remove(0);
				this.uploadNextFile();
				return;
			}

			// A short read, or end of file giving -1, is copied into an array of the exact length,
			// so the package carries no padding.
			if(bytesread != 81920)
			{
				//Kill the array and create a new one with correct length
				byte[] data3 = new byte[bytesread < 0 ? 0 : bytesread];

				for( int i=0; i < data3.length ; ++i )
				{
					data3[i] = data2[i];
				}

				data2 = data3;
			}

			/*  Send data to remote  */
			BaseSession lastSession = SessionManager.getInstance().getSessionProperties();

			DecodedCommand replyFilePackage = new DecodedCommand(ReplyFilePackage, ClientSettings.partner);
			replyFilePackage.setInt(FileTransferParameter.iSessionID, lastSession.sessionId);
			replyFilePackage.setInt(FileTransferParameter.uiItemsNo, this.uploadItemIndex);
			replyFilePackage.setBytes(FileTransferParameter.pFileData,data2);

			//Send data
			SessionManager.getInstance().sendCommand(replyFilePackage);

			// packageIndex only advances while transferMetadata exists, which also decides whether
			// the end-of-file test above ever passes.
			if(this.transferMetadata != null)
			{
				// Example: with no resume, package 0 holding 81920 bytes reports 81920, and
				// package 1 holding 3000 bytes reports 81920 + 3000 = 84920.
				this.transferMetadata.setFileTransferred(resumeOffset+packageIndex*81920L+data2.length);
                transferMetadata.setTotalTransferred(transferMetadata.getTotalTransferred() + data2.length);
				this.packageIndex ++;

				if(this.uploadCallback != null)
				{
					this.uploadCallback.onReply(ResultCode.Ok, ReplyFilePackage, transferMetadata);
				}
				else
				{
					Logging.error("SessionFiletransfer", "uploadFileChunk : upload callback is null");
				}
			}
			else
			{
				Logging.error("SessionFiletransfer", "uploadFileChunk: TransferMetadata is null");
			}
		}
		catch (IOException e)
		{
			Logging.error("SessionFiletransfer", "uploadFileChunk(): IOException - file will be skipped");

			//Skip this file
			this.uploadQueues.get(this.uploadKey).remove(0);
			this.uploadNextFile();
		}
	}

	/**
	 * Ends the upload: sends ReplyEndFileTransfer, notifies the callback, closes the stream and
	 * clears the upload state. uploadQueues is left as it is.
	 */
	private void finishUpload()
	{
		BaseSession session = SessionManager.getInstance().getSessionProperties();

		//Send Reply
		DecodedCommand replyEndFileTransfer = new DecodedCommand(ReplyEndFileTransfer, ClientSettings.partner);
		replyEndFileTransfer.setInt(FileTransferParameter.iSessionID, session.sessionId);

		//Send data
		SessionManager.getInstance().sendCommand(replyEndFileTransfer);

		// Cleared before the callback runs, so the callback may start a new transfer.
		this.transferDirection = null;

		if(this.uploadCallback != null)
			this.uploadCallback.onReply(ResultCode.Ok, ReplyEndFileTransfer, transferMetadata);
		else
			Logging.error("SessionFiletransfer", "uploadEnd: upload callbakc already null");

		if(this.uploadStream != null)
		{
			try
			{
				this.uploadStream.close();
			}
			catch (IOException e)
			{
				Logging.error("SessionFiletransfer", "uploadEnd(): m_Filestream IOException");
				e.printStackTrace();
			}
		}

		// Set to null even if close failed, so the next upload opens a fresh stream.
		this.uploadStream = null;
		this.activeFile = null;
		this.uploadCallback = null;
		this.transferMetadata = null;
	}

	/**
	 * Tells the partner to overwrite the existing remote file, then announces the same item again.
	 * The file is still at the head of its queue, and the decrement lets uploadNextFile's
	 * increment reuse the same uiItemsNo.
	 */
	private void overwriteCurrentFile()
	{
		DecodedCommand errorReply = new DecodedCommand(ReplyError, ClientSettings.partner);
		BaseSession session = SessionManager.getInstance().getSessionProperties();
		errorReply.setInt(FileTransferParameter.iSessionID, session.sessionId);
		errorReply.setInt(FileTransferParameter.uiItemsNo, this.uploadItemIndex);
		errorReply.setInt(FileTransferParameter.eFTResumeType, ResumeType.Overwrite.getCode());

		SessionManager.getInstance().sendCommand(errorReply);

		//Decrement upload index for the file to get the same index
		this.uploadItemIndex -- ;

		// Closes any open stream and resends ReplyNewFile for the same file; the partner's next
		// ReplyNewFile starts the data.
		this.uploadNextFile();
	}

	/**
	 * Same as overwriteCurrentFile but requests Resume, so the partner's ReplyNewFile is expected
	 * to carry a positive ui64Start that initUploadResume then applies.
	 */
	private void resumeCurrentFile()
	{
		DecodedCommand errorReply = new DecodedCommand(ReplyError, ClientSettings.partner);
		BaseSession session = SessionManager.getInstance().getSessionProperties();
		errorReply.setInt(FileTransferParameter.iSessionID, session.sessionId);
		errorReply.setInt(FileTransferParameter.uiItemsNo, this.uploadItemIndex);
		errorReply.setInt(FileTransferParameter.eFTResumeType, ResumeType.Resume.getCode());

		SessionManager.getInstance().sendCommand(errorReply);

		//Decrement upload index for the file to get the same index
		this.uploadItemIndex -- ;

		this.uploadNextFile();
	}

	/**
	 * Positions the upload stream at byte length of activeFile, opening the stream if needed;
	 * returns false when the file is missing, too short or cannot be skipped.
	 */
	private boolean initUploadResume(long length)
	{
		FileInputStream stream = this.uploadStream;
		RemoteFileEntry activeFile = this.activeFile;

		if(stream == null)
		{
			if(activeFile == null)
			{
				Logging.error("SessionFiletransfer", "uploadResumeFileInit(): Active file is null");
				return false;
			}

			File file = new File(activeFile.getPath());
			
			// Example: a 1000-byte local file with a requested offset of 1500 cannot be resumed.
			if(file.length() < length)
			{
				//Not resumable
				return false;
			}
			
			try
			{
				stream = new FileInputStream(activeFile.getPath());
				this.uploadStream = stream;
			}
			catch (FileNotFoundException e)
			{
				Logging.error("SessionFiletransfer", "uploadResumeFileInit(): File not found");
				return false;
			}
		}

		try
		{
			// Moves the stream forward so the first package read starts at the resume offset.
			stream.skip(length);
			return true;
		}
		catch (IOException e)
		{
			Logging.error("SessionFiletransfer", "uploadResumeFileInit(): Skipping failed.");
			return false;
		}
	}

	//Uploads 2: move on to other files recursively
	private void uploadNextFile()
	{
		// Closes the previous file first, so each file starts with a new stream.
		if(this.uploadStream != null)
		{
			try
			{
				this.uploadStream.close();
			}
			catch (IOException e)
			{
				Logging.error("SessionFiletransfer", "uploadNextFile(): Filestream IOException");
			}
			this.uploadStream = null;
		}
		else
			Logging.info("SessionFiletransfer", "uploadNextFile(): no Filestream to close");

		boolean first = true;
		Object[] filesQueue = null;
		String selectedKey = "";
		RemoteFileEntry selectedFile = null;
		boolean empty = false;

		// Takes the first key whose list still has items and removes empty lists on the way; when
		// no key is left, the upload finishes.
		while(first || (filesQueue != null && filesQueue.length > 0))
		{
			filesQueue = this.uploadQueues.keySet().toArray();

			if(filesQueue == null || filesQueue.length <= 0)
			{
				empty = true;
				break;
			}


			List<RemoteFileEntry> list = this.uploadQueues.get(filesQueue[0]);
			selectedKey = filesQueue[0].toString();

			if(list.size() != 0)
			{
				selectedFile = list.get(0);
				break;
			}
			else
			{
				// Dropping the empty list lets the next pass pick another key.
				this.uploadQueues.remove(filesQueue[0]);
			}
		}

		if(!empty)
		{
			this.activeFile = selectedFile;
			this.uploadKey = selectedKey;

			// Files are announced and wait for the partner's ReplyNewFile; directories are
			// announced and consumed at once; any other type is skipped.
			if(selectedFile.getType() == EntryType.File)
			{
				BaseSession lastSession = SessionManager.getInstance().getSessionProperties();
				//Send new File
				DecodedCommand replyNewFile = new DecodedCommand(ReplyNewFile, ClientSettings.partner);
				replyNewFile.setInt(FileTransferParameter.iSessionID, lastSession.sessionId);

				//Increment unique file identifier
				this.uploadItemIndex++;

				// The number sent here is the one echoed in every package and error reply for this
				// file.
				replyNewFile.setInt(FileTransferParameter.uiItemsNo, this.uploadItemIndex);
				String localpath = selectedFile.getPath();
				// Remote path is the local path after the queue key. Example: key /sdcard/Pics and
				// local path /sdcard/Pics/a/b.jpg split into "" and /a/b.jpg, so the partner gets
				// remoteBasePath + /a/b.jpg.
				String relativepath = localpath.split(Pattern.quote(selectedKey))[1];
				String remotepath = this.remoteBasePath + relativepath;

				Logging.info("SessionFiletransfer", "uploading file '" + selectedFile.getName() + "' to '" + remotepath + "'");

				replyNewFile.setNullTerminatedString(FileTransferParameter.sName, remotepath );
				// The modification timestamp is sent as raw bytes from ByteEncoder.longToBytes.
				replyNewFile.setBytes(FileTransferParameter.pFileTimeLastWrite, ByteEncoder.longToBytes(selectedFile.getTimestamp()));

				File file = new File(this.activeFile.getPath());
				replyNewFile.setLong(FileTransferParameter.ui64Size, file.length());

				//Send data
				SessionManager.getInstance().sendCommand(replyNewFile);

				//Update statistics
				if(this.transferMetadata != null)
				{
					this.transferMetadata.setItemIndex(this.uploadItemIndex);
                    // Snapshots the running total so a skip can set progress to the end of this
                    // file.
                    transferMetadata.setTransferredBeforeFile(transferMetadata.getTotalTransferred());
					this.transferMetadata.setName(this.activeFile.getPath());
					this.transferMetadata.setFileSize(file.length());
					this.packageIndex = 0;

					if(this.uploadCallback != null)
					{
						this.uploadCallback.onReply(ResultCode.Ok, ReplyNewFile, transferMetadata);
					}
					else
					{
						Logging.error("SessionFiletransfer", "uploadNextFile : upload callback is null");
					}
				}
				else
				{
					Logging.error("SessionFiletransfer", "uploadNextFile: TransferMetadata is null");
				}
			}
			else if(selectedFile.getType() == EntryType.Directory)
			{
				BaseSession session = SessionManager.getInstance().getSessionProperties();
				//Send new Directory
				DecodedCommand replyNewDir = new DecodedCommand(ReplyNewDirectory, ClientSettings.partner);
				replyNewDir.setInt(FileTransferParameter.iSessionID, session.sessionId);
				String localpath = selectedFile.getPath();
				// Same relative-path rule as for files, sent as the directory's server path.
				String relpath = localpath.split(Pattern.quote(selectedKey))[1];

				replyNewDir.setNullTerminatedString(FileTransferParameter.sServerPath, this.remoteBasePath+relpath);

				//Send data
				SessionManager.getInstance().sendCommand(replyNewDir);

				if(transferMetadata != null)
				{
					this.transferMetadata.setName(selectedFile.getPath());

					if(this.uploadCallback != null)
					{
						this.uploadCallback.onReply(ResultCode.Ok, ReplyNewDirectory, transferMetadata);
					}
					else
					{
						Logging.error("SessionFiletransfer", "uploadNextFile : upload callback is null");
					}
				}
				else
				{
					Logging.error("SessionFiletransfer", "uploadNextFile: TransferMetadata is null");
				}

				//Tell other side about newly created directory, execute this
				//process again with next file
				this.uploadQueues.get(selectedKey).remove(0);
				// Recursion continues through directories until a file is announced or the queues
				// are empty.
				this.uploadNextFile();
			}
			else
			{
				Logging.error("SessionFiletransfer", "uploadNextFile(): selected file is no file or directory");
				this.skipUploadFile();
			}
		}
		else
		{
			Logging.info("SessionFiletransfer", "uploadNextFile(): no more files to upload");
			// Empty queues end the upload, which sends ReplyEndFileTransfer.
			this.finishUpload();
		}
	}

	/**
	 * Skips only the current file: sends Abort with bSkipAllFiles false, counts the file as done,
	 * drops it from its queue and announces the next item.
	 */
	private void skipUploadFile()
	{
		DecodedCommand errorMsg = new DecodedCommand(Abort, ClientSettings.partner);
		BaseSession session = SessionManager.getInstance().getSessionProperties();
		errorMsg.setInt(FileTransferParameter.iSessionID, session.sessionId);
		errorMsg.setBool(FileTransferParameter.bSkipAllFiles, false);
		SessionManager.getInstance().sendCommand(errorMsg);

		//Notify callback handler about transfer progress
		if(this.transferMetadata != null)
             transferMetadata.setTotalTransferred(transferMetadata.getFileSize() + transferMetadata.getTransferredBeforeFile());
		else
			Logging.error("SessionFiletransfer", "uploadSkipFile: TransferMetadata");

		//Skip this file
		if(this.uploadQueues != null)
			this.uploadQueues.get(this.uploadKey).remove(0);
		else
			Logging.error("SessionFiletransfer", "uploadSkipFile: no upload map - skip removal");

		// Continues with the next item, or finishes when none remain.
		this.uploadNextFile();
	}

	/**
	 * Ends the whole upload: sends Abort with bSkipAllFiles true, empties every queue, and
	 * finishUpload sends the end reply and clears state.
	 */
	private void abortUpload()
	{
		DecodedCommand errorReply = new DecodedCommand(Abort, ClientSettings.partner);
		BaseSession session = SessionManager.getInstance().getSessionProperties();

		if(session != null)
			errorReply.setInt(FileTransferParameter.iSessionID, session.sessionId);

		errorReply.setBool(FileTransferParameter.bSkipAllFiles, true);

		SessionManager.getInstance().sendCommand(errorReply);

		// With the queues emptied, no further item can be selected after the end reply.
		this.uploadQueues.clear();
		this.finishUpload();
	}

	private void onDeleteStatus(DecodedCommand cmdInfo)
	{
	}

	private void onRenameReply(DecodedCommand cmdInfo)
	{
	}

	/**
	 * General handler for error replies not claimed by the transfer handlers. Denied operations
	 * end the active transfer or report an authentication error. Other codes show a toast. Every
	 * path then fails all pending directory listings.
	 */
	private void onErrorReply(DecodedCommand cmdInfo)
	{
		byte b = cmdInfo.getByte(FileTransferParameter.ErrorID).value;

		if (b == FileErrorCode.OperationDenied.getId())
		{
			Logging.error("SessionFiletransfer", "stateReplyError(): OperationDenied");

			// A denial with no transfer running is taken as a refusal of the session itself.
			if(this.transferDirection == null)
			{
				SessionManager.getInstance().handleConnectionEvent(FileTransferCommand.magicValue, ConnectionEvents.ConnectionEvent.ERROR_AUTHENTICATION);
			} 
			else if(this.transferDirection == FileOperation.Download || this.transferDirection == FileOperation.Upload )
			{
				// Each direction's callback gets Error with null arguments and its state is
				// cleared, so a new transfer can start.
				if(this.downloadCallback != null)
				{
					this.downloadCallback.onReply(ResultCode.Error, null, null);
					this.transferMetadata = null;
					this.transferDirection = null;
					this.downloadCallback = null;
				}
				if(this.uploadCallback != null)
				{
					this.uploadCallback.onReply(ResultCode.Error, null, null);
					this.finishUpload();
				}
			}
		}
		else if (b == FileErrorCode.GetDir.getId())
		{
			TVApplication.showToastResource(AppResources.Strings.filetransfer_session_err_getdir);
			Logging.error("SessionFiletransfer", "stateReplyError(): getDir");
		}
		else if (b == FileErrorCode.InvalidSessionID.getId())
		{
			TVApplication.showToastResource(AppResources.Strings.filetransfer_session_err_invalsession);
			Logging.error("SessionFiletransfer", "stateReplyError(): InvalidSessionID");
		}
		else if (b == FileErrorCode.GetDirAccessDenied.getId())
		{
			TVApplication.showToastResource(AppResources.Strings.filetransfer_session_err_getdiraccess);
			Logging.error("SessionFiletransfer", "stateReplyError(): GetDirAccessDenied");
		}
		else if (b == FileErrorCode.FileSystemError.getId())
		{
			TVApplication.showToastResource(AppResources.Strings.filetransfer_session_err_fserror);
			Logging.error("SessionFiletransfer", "stateReplyError(): FileSystemError");
		}
		else if (b == FileErrorCode.ServerError.getId())
		{
			TVApplication.showToastResource(AppResources.Strings.filetransfer_session_err_servererror);
			Logging.error("SessionFiletransfer", "stateReplyError(): ServerError");
		}
		else
		{
			TVApplication.showToastResource(AppResources.Strings.filetransfer_session_err_other);
		}

		//Finish all current file listing requests with error for the view
		for(DirListingListener list:this.pendingDirListings.values())
		{
			// Pending listings get an error result but stay in the map.
			list.onListResult(ResultCode.Error, "", 0, new RemoteFileEntry[0]);
		}
	}

	/**
	 * Shows a toast for any abort; only a download abort that skips all files ends the download.
	 */
	private void onAbort(DecodedCommand cmdInfo)
	{
		TVApplication.showToastResource(AppResources.Strings.filetransfer_session_abort);

		if(this.transferDirection == FileOperation.Download && cmdInfo.getBool(FileTransferParameter.bSkipAllFiles).value)
		{
			// State is cleared before the callback runs, so the callback can start another
			// transfer.
			TransferCallback callback = this.downloadCallback;
			this.transferMetadata = null;
			this.transferDirection = null;
			this.downloadCallback = null;

			if(callback != null)
				callback.onReply(ResultCode.Cancel, null, null);
		}
	}

	/**
	 * Turns ReplyGetDir into RemoteFileEntry objects for every pending listener. The root listing
	 * also sets the remote platform used for later path handling.
	 */
	private void handleReplyGetDir(DecodedCommand cmdInfo)
	{
		int sessionId = cmdInfo.getInt(FileTransferParameter.iSessionID).value;

		// Replies whose session id differs from FileTransferCommand.magicValue fail every pending
		// listing.
		if (sessionId != FileTransferCommand.magicValue)
		{
			Logging.error("SessionFiletransfer", "stateReplyGetDir(): SessionIDs don't match");

			//Finish all current file listing requests with error for the view
			for(DirListingListener list:this.pendingDirListings.values())
			{
				list.onListResult(ResultCode.Error, "", 0, new RemoteFileEntry[0]);
			}

			return;
		}

		int noOfFiles = cmdInfo.getInt(FileTransferParameter.uiItemsCount).value;

		// Zero items sends an empty Ok result and keeps the listeners registered.
		if (noOfFiles > 0)
		{
			boolean first = false;

			String bufferPath = cmdInfo.getNullTerminatedString(FileTransferParameter.sDir).value;
			byte[] dirList = cmdInfo.getBytes(FileTransferParameter.pDirList).value;

			RemoteFileEntry[] remoteFiles = parseFileList(bufferPath, dirList, noOfFiles);

			//Determine the partner's platform from the root listing
			if( bufferPath.equals( "" ))
			{
			    // check whether "/" appears at the beginning of the paths.
				first = true;
				// In the root listing each path equals its entry name, because the prefix is
				// empty.
				for (RemoteFileEntry remoteFile : remoteFiles)
                {
                	if( !remoteFile.getPath().startsWith( "/" ))
                	{
                	    first = false;
                	    break;
                    }
                }

				// Only a root where every entry starts with "/" selects Mac; one entry without it
				// selects Windows.
				if( first ) {
					PathUtils.getInstance().setPlatform(Platform.Mac);
				}
				else
					PathUtils.getInstance().setPlatform(Platform.Windows);
			}

			for(DirListingListener list:this.pendingDirListings.values())
			{
				list.onListResult(ResultCode.Ok, "", 0, remoteFiles);
			}
			// Each listing request is answered once.
			this.pendingDirListings.clear();
		}
		else
		{
			for(DirListingListener list:this.pendingDirListings.values())
			{
				list.onListResult(ResultCode.Ok, "", 0, new RemoteFileEntry[0]);
			}
		}
	}

	/**
	 * ReplySession reports the session as started with the partner's session id; EndSession drops
	 * pending listings and allows a new session request.
	 */
	private void onSessionReply(DecodedCommand cmdInfo)
	{
		if (cmdInfo.getCommandCode() == ReplySession.getCode())
		{
			EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_SESSION_STARTED);
			IntParam iSessionId = cmdInfo.getInt(FileTransferParameter.iSessionID);

			//Inform SessionManager
			SessionManager.getInstance().handleConnectionEvent(iSessionId.value, ConnectionEvents.ConnectionEvent.ACTION_FILETRANSFER_SESSION_STARTED);

			Logging.info("SessionFiletransfer", "stateReplySesssion(): start session");
		}
		else if (cmdInfo.getCommandCode() == EndSession.getCode())
		{
			EventBus.getInstance().fire(EventType.EVENT_FILETRANSFER_SESSION_CLOSED_BY_PARTNER);
			Logging.info("SessionFiletransfer", "stateReplySesssion(): Session ended");

			//No more files may be listed
			this.pendingDirListings.clear();

			// Lets the next onConnectionEstablished send RequestSession again.
			this.sessionStarted = false;
		}
	}

	/**
	 * Construct file list from a byte array.
	 *
	 * @param prefix Current directory
	 */
	private RemoteFileEntry[] parseFileList(String prefix, byte[] data, int noOfFiles)
	{
		// Records are little-endian, and each is 11 ints (44 bytes), 260 UTF-16 name chars (520
		// bytes) and 14 alternate name chars (28 bytes), 592 bytes in all; data shorter than
		// noOfFiles records makes ByteBuffer throw.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		RemoteFileEntry[] remoteFiles = new RemoteFileEntry[noOfFiles];

		//Each entry: attribute word, ten further ints, 260 name chars and 14 alternate name chars
		for (int i = 0; i < noOfFiles; i++)
		{
			// Only the first int, the attribute word, is kept; the other ten are read just to
			// advance the buffer.
			int attribute = buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			buffer.getInt();

			char[] nameChars = new char[260];
			boolean nullChar = false;
			int length = 0;

			// All 260 chars are consumed, but the name stops at the first NUL. Example: "abc"
			// followed by NULs gives length 3.
			for (int j = 0; j < 260; j++)
			{
				char _char = buffer.getChar();

				if (_char == '\0')
					nullChar = true;

				if (!nullChar)
				{
					nameChars[length] = _char;
					length++;
				}
			}

			char[] nameChars2 = new char[length];

			for (int j = 0; j < length; j++)
			{
				nameChars2[j] = nameChars[j];
			}

			char[] ext = new char[14];
			nullChar = false;
			length = 0;

			// The 14-char field is consumed so the next record starts at the right offset.
			for (int j = 0; j < 14; j++)
			{
				char _char = buffer.getChar();

				if (_char == '\0')
					nullChar = true;

				if (!nullChar)
				{
					ext[length] = _char;
					length++;
				}
			}

			RemoteFileEntry.EntryType type = EntryType.File;

			if ((attribute & RemoteFileEntry.ATTRIBUTE_DIRECTORY) == RemoteFileEntry.ATTRIBUTE_DIRECTORY)
			{
				type = EntryType.Directory;
			}
			// Tested after the directory bit, so an entry with both bits set becomes Drive.
			if ((attribute & RemoteFileEntry.ATTRIBUTE_DRIVE) == RemoteFileEntry.ATTRIBUTE_DRIVE)
			{
				type = EntryType.Drive;
			}

			String path = prefix;

			// Adds the remote separator only when the prefix is non-empty and lacks one. Example:
			// prefix C:\Data with entry x gives C:\Data\x on Windows.
			if( !prefix.equals("") && !prefix.endsWith(remotePlatform.getSeparator()) )
				path = path + remotePlatform.getSeparator();

			remoteFiles[i] = new RemoteFileEntry(String.valueOf(nameChars2), path + String.valueOf(nameChars2), type, RemoteFileEntry.Origin.Remote, attribute);
		}

		return remoteFiles;
	}

	/**
	 * Only connection errors are handled; they are published as EVENT_INTERNET_LOST.
	 */
	@Override
	public void onEvent(Connection2.ResultCode event)
	{
		if (event == Connection2.ResultCode.Error)
		{
			Logging.error("SessionFiletransfer", "connectionEvent(): Connection status is error");
			EventBus.getInstance().fire(EventType.EVENT_INTERNET_LOST);
		}
	}

	/**
	 * Sends this device's TVCmdInfo: client id, name, version, OS code, and whether the session is
	 * connected as the statistics flag.
	 */
	@Override
	public void disconnect()
	{
		ClientInfo clientInfo = ClientInfo.getInstance();

		BaseSession info = SessionManager.getInstance().getSessionProperties();

		DecodedCommand command = new DecodedCommand(TVCmdInfo, ClientSettings.partner);
		command.setInt(SessionInfoField.DyngateID, clientInfo.getClientId());
		// The device model is the name unless the account is online, when the login name replaces
		// it.
		String username = Build.MODEL;
		KeepAliveManager settings = TVApplication.getInstance().getAppComponent();
		if (settings != null)
		{
			SessionState sessionState = settings.getSessionState();
			if(sessionState.getConnectionState() == SessionState.ConnectionState.online){
				username = sessionState.getLoginName();
			}
		}
		command.setNullTerminatedString(SessionInfoField.UserName, username);
		command.setNullTerminatedString(SessionInfoField.Version, clientInfo.getVersionString());
		command.setInt(SessionInfoField.OperatingSystem, clientInfo.getWindowsVersion());
		command.setBool(SessionInfoField.SendStatistics, info.connected);
		SessionManager.getInstance().sendCommand(command);
	}

	/**
	 * The partner's TVCmdWindowsSessionInfo marks the connection as ready, so the transfer session
	 * is requested here.
	 */
	private void onConnectionEstablished(DecodedCommand cmdInfo)
	{
		//Inform SessionManager
		SessionManager.getInstance().handleConnectionEvent(FileTransferCommand.magicValue, ConnectionEvents.ConnectionEvent.ACTION_FILETRANSFER_CONNECTION_ESTABLISHED);

		this.requestSession();
	}

	/**
	 * Stores the partner's access settings and shows a toast when file transfer needs confirmation
	 * or is denied.
	 */
	private void handleAccessControl(DecodedCommand cmdInfo)
	{
		accessControl.handleAccessControl(cmdInfo);

		if(accessControl.settings.fileTransferAccess == AccessLevel.Confirm)
			TVApplication.showToastResource(AppResources.Strings.filetransfer_access_confirm);


		if(accessControl.settings.fileTransferAccess == AccessLevel.DenyAll)
			TVApplication.showToastResource(AppResources.Strings.filetransfer_access_denied);
	}

	/**
	 * Starts a download of filelist from serverPath and claims transferDirection until
	 * ReplyEndFileTransfer, a denial or an all-files abort clears it. The callback receives every
	 * download step.
	 */
	public void startDownload( String serverPath, String filelist, TransferCallback callback)
	{
		// A second transfer while one is running is refused through the new callback, and the
		// running one is left untouched.
		if(this.transferDirection != null)
		{
			Logging.error("SessionFiletransfer", "startDownload: cannot start download - other operation is running");
			callback.onReply(ResultCode.Error, null, null);
			return;
		}

		this.downloadCallback = callback;

		this.transferDirection = FileOperation.Download;
		//Get Files
		DecodedCommand getFiles = new DecodedCommand(RequestFiles, ClientSettings.partner);
		BaseSession session = SessionManager.getInstance().getSessionProperties();

		if(session != null)
		{
			getFiles.setInt(FileTransferParameter.iSessionID, session.sessionId);
			getFiles.setNullTerminatedString(FileTransferParameter.sDir, serverPath);
			getFiles.setNullTerminatedString(FileTransferParameter.pFileList, filelist);

			//Send Command
			sendCommand(getFiles, false);
		}
		else
		{
			// Without session properties nothing is sent, and the state is released so a later
			// call can try again.
			Logging.error("SessionFiletransfer", "startDownload(): no current session");
			this.transferDirection = null;
			this.downloadCallback = null;
			callback.onReply(ResultCode.Error, null, null);
		}
	}
	
	/**
	 * Shows the file-exists dialog on the main dispatcher and blocks the caller on dialogLock
	 * until notified, then returns dialogResult. The resume button is added only when resumable is
	 * true.
	 */
	private int showFileExistsDialog(boolean resumable)
	{
		MessageBus messageBus = DialogManager.getMessageBus();
		dialogBuilder = messageBus.createDialog();

		//Dialog is not cancelable
		dialogBuilder.setCancelable(false);

		String localpath = transferMetadata.getName();

		String path = LocalFileHandler.getInstance().getDisplayPath(localpath);
		dialogBuilder.setTitle(path);
		dialogBuilder.setMessage(AppResources.Strings.filetransfer_dialog_file_exists_header);
		dialogBuilder.setPositiveButton(AppResources.Strings.filetransfer_dialog_file_exists_override);
		messageBus.addDialogEvent(this, new DialogEvent("fileExistsOverride",
				dialogBuilder.getDialogId(), DialogEvent.DialogEventType.Positive));
		dialogBuilder.setNegativeButton(AppResources.Strings.filetransfer_dialog_file_exists_skip);
		messageBus.addDialogEvent(this, new DialogEvent("fileExistsSkip",
				dialogBuilder.getDialogId(), DialogEvent.DialogEventType.Negative));

		// The event names match the listener fields declared below.
		if(resumable)
		{
			dialogBuilder.setNeutralButton(AppResources.Strings.filetransfer_dialog_file_exists_resume);
			messageBus.addDialogEvent(this, new DialogEvent("fileExistsResume",
					dialogBuilder.getDialogId(), DialogEvent.DialogEventType.Neutral));
		}

		//Show dialog
		DispatchTarget.MAIN.dispatch( new ReleaseRunnable(this));
		// The wait releases only dialogLock; the caller keeps any other monitor it holds, such as
		// this object's during onEvent.
		synchronized (dialogLock){
			try
			{
				dialogLock.wait();
			} catch (InterruptedException e)
			{
				Logging.error("SessionFiletransfer", "showAskDialogModal(): Interrupt Exception on waiting.");
				// An interrupt returns 4 and dismisses the dialog.
				dialogResult = 4;
				dialogBuilder.dismiss();
			}
		}

		return dialogResult;
	}
	
	/**
	 * True when any segment split on "/" or "\" is exactly "..". Example: "a/../b" is true, while
	 * "a..b" and null are false.
	 */
	private static boolean containsParentReference(String path)
	{
		if(path == null)
			return false;

		for(String segment : path.split("[/\\\\]"))
		{
			if(segment.equals(".."))
				return true;
		}

		return false;
	}

	/**
	 * CRC32 of the whole file, read in 16 KiB blocks; returns -1 when the file cannot be opened,
	 * read or closed.
	 */
	private long computeFileChecksum(String filename)
	{
		InputStream fis = null;
		CRC32 crc = new CRC32();
		
		try
		{
			fis = new BufferedInputStream(new FileInputStream(filename));
			byte[] buffer = new byte[16 * 1024];
			int read;
			
			while ((read = fis.read(buffer)) != -1)
			{
				 crc.update(buffer, 0, read);
			}
		}
		catch (FileNotFoundException e)
		{
			Logging.error("SessionFiletransfer", "fileChecksum: Could not find file: " + filename);
			return -1;
			}
		catch (IOException e)
		{
			Logging.error("SessionFiletransfer", "fileChecksum: IOException while creating checksum for file " + filename);
			return -1;
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					Logging.error("SessionFiletransfer", "fileChecksum: Closing input stream failed");
					// A return inside finally replaces the normal result, so a close failure
					// yields -1 even after a complete read.
					return -1;
				}
			}
		}
		
		return crc.getValue();
	}

    /**
     * Listener fields named like the dialog event strings; the instance initializer below binds
     * each to this session.
     */
    public DialogListener fileExistsOverride;
    public DialogListener fileExistsResume;
    public DialogListener fileExistsSkip;
    
    /**
     * Shared with the listeners: dialogResult holds the user's choice, and dialogLock is the
     * monitor showFileExistsDialog waits on.
     */
    DialogBuilder dialogBuilder;
    int dialogResult;
    Object dialogLock = new Object();

    /**
     * Obtained from PathUtils.getInstance, whose platform handleReplyGetDir sets, and used to
     * normalize incoming paths and join listing paths.
     */
    private PathUtils remotePlatform = PathUtils.getInstance();


    {
		//Listeners for Dialogs
		fileExistsOverride = new FileExistsDialogHandler(this);
		fileExistsResume = new FileExistsResumeListener(this);
		fileExistsSkip = new FileExistsListener(this);
    }

    /**
     * Lowest partner major version accepted in the TVCmdInfo handshake.
     */
    private int minSupportedVersion = 7;
}
