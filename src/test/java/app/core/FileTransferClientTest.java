package app.core;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file-transfer client downloads from the partner. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferClientTest {
	/** What a download target (the file writer) is handed, in order. */
	static class Target implements SessionFiletransfer.TransferCallback {
		final List<String> replies = new ArrayList<>();

		@Override
		public boolean onReply(SessionFiletransfer.DirListingListener.ResultCode resultCode, FileTransferCommand command, TransferMetadata metaData) {
			String what = resultCode + " " + command;
			if (command == FileTransferCommand.ReplyNewFile) {
				what += " " + metaData.getName() + " " + metaData.getFileSize();
			} else if (command == FileTransferCommand.ReplyFilePackage) {
				what += " " + metaData.getTotalTransferred() + " bytes";
			}
			replies.add(what);
			return true;
		}

		@Override
		public void onPathResolved(String parent) {
		}
	}

	private static DecodedCommand reply(FileTransferCommand type) {
		DecodedCommand command = new DecodedCommand(type, ClientSettings.partner);
		command.setInt(FileTransferCommand.FileTransferParameter.iSessionID, FileTransferCommand.magicValue);
		return command;
	}

	private static DecodedCommand newFile(String name, long size) {
		DecodedCommand command = reply(FileTransferCommand.ReplyNewFile);
		command.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sName, name);
		command.setLong(FileTransferCommand.FileTransferParameter.ui64Size, size);
		command.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, 1);
		return command;
	}

	@Test
	public void downloadHandsTheFilesToTheTargetButNoPathOutOfIt() throws Exception {
		MeetingJoin.freshProcess();
		// a router that takes the line and stays silent
		try (ServerSocket router = new ServerSocket()) {
			router.setReuseAddress(true);
			router.bind(new InetSocketAddress(StartProgram.master(), 5938));
			MasterConnector.RouteResult route = MeetingJoin.routeToThisMachine();
			route.sessionMode = 4242; // a session number no earlier session of this process had
			FiletransferProperties properties = new FiletransferProperties(route, new MeetingConnectionRequest() {}, FileTransferCommand.magicValue);
			SessionManager.getInstance().setSessionProperties(properties, FileTransferCommand.magicValue);
			// as the session handler goes on once the partner has authenticated this side
			CommandHandler handler = new CommandHandler(properties);
			handler.setAuthenticated(NegotiationHelper.AuthResult.AuthOk);
			SessionFiletransfer transfer = (SessionFiletransfer) handler.getSession();

			Target target = new Target();
			transfer.startDownload("/home/partner", "notes.txt\n../../evil.txt", target);
			transfer.onEvent(reply(FileTransferCommand.ReplyBeginFileTransfer));
			transfer.onEvent(newFile("/home/partner/notes.txt", 5));
			DecodedCommand data = reply(FileTransferCommand.ReplyFilePackage);
			data.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, 1);
			data.setBytes(FileTransferCommand.FileTransferParameter.pFileData, "hello".getBytes(StandardCharsets.UTF_8));
			transfer.onEvent(data);
			transfer.onEvent(newFile("/home/partner/../../evil.txt", 4));
			transfer.onEvent(reply(FileTransferCommand.ReplyEndFileTransfer));

			assertEquals(Arrays.asList("Ok ReplyBeginFileTransfer", "Ok ReplyNewFile /home/partner/notes.txt 5", "Ok ReplyFilePackage 5 bytes",
					"Ok ReplyEndFileTransfer"), target.replies);

			// the partner aborts all files of the next download: a later one is taken again
			transfer.startDownload("/home/partner", "notes.txt", new Target());
			transfer.onEvent(reply(FileTransferCommand.ReplyBeginFileTransfer));
			DecodedCommand abort = reply(FileTransferCommand.Abort);
			abort.setBool(FileTransferCommand.FileTransferParameter.bSkipAllFiles, true);
			transfer.onEvent(abort);
			Target next = new Target();
			transfer.startDownload("/home/partner", "notes.txt", next);
			assertEquals(Arrays.asList(), next.replies);
			handler.close();
		}
	}
}
