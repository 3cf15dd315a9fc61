package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The file-transfer host on this device, on Robolectric's file system. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferModuleTest {
	private static final int SESSION = 1001;
	private RsPeer peer;
	private File dir;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "ftest");
		new File(dir, "sub").mkdirs();
		write(new File(dir, "a.txt"), "hello");
		write(new File(dir, "sub/b.txt"), "world!");
		peer = new RsPeer(ModuleType.Filetransfer.getFlags()).runWith(ModuleType.Filetransfer);
	}

	@After
	public void tearDown() {
		peer.close();
	}

	private static void write(File f, String s) throws Exception {
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private DecodedCommand ft(FileTransferCommand c) {
		DecodedCommand cmd = new DecodedCommand(c, ClientSettings.partner);
		cmd.setInt(FileTransferCommand.FileTransferParameter.iSessionID, SESSION);
		return cmd;
	}

	private List<DecodedCommand> replies(FileTransferCommand c) {
		List<DecodedCommand> out = new ArrayList<DecodedCommand>();
		for (Command3 s : peer.sent)
			if (s instanceof DecodedCommand && s.getCommandCode() == c.getCode())
				out.add((DecodedCommand) s);
		return out;
	}

	private DecodedCommand awaitReply(FileTransferCommand c) throws InterruptedException {
		for (int i = 0; i < 100 && replies(c).isEmpty(); i++)
			Thread.sleep(20);
		List<DecodedCommand> l = replies(c);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private static List<String> names(byte[] list) {
		List<String> out = new ArrayList<String>();
		ByteBuffer b = ByteBuffer.wrap(list).order(ByteOrder.LITTLE_ENDIAN);
		for (int off = 0; off + 592 <= list.length; off += 592) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 260; i++) {
				char ch = b.getChar(off + 44 + 2 * i);
				if (ch == 0)
					break;
				sb.append(ch);
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	public void browseSendReceiveMkdirRenameDelete() throws Exception {
		DecodedCommand req = ft(FileTransferCommand.RequestSession);
		req.setInt(FileTransferCommand.FileTransferParameter.iFTVersion, 3);
		peer.deliver(req);
		assertTrue(replies(FileTransferCommand.ReplySession).get(0).getNullTerminatedString(FileTransferCommand.FileTransferParameter.sSessionACL).value.contains("download"));

		// browse
		DecodedCommand getDir = ft(FileTransferCommand.RequestGetDir);
		getDir.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, dir.getPath() + "/");
		peer.deliver(getDir);
		DecodedCommand listing = awaitReply(FileTransferCommand.ReplyGetDir);
		assertNotNull(listing);
		assertEquals(2, listing.getInt(FileTransferCommand.FileTransferParameter.uiItemsCount).value);
		assertEquals(dir.getPath() + "/", listing.getNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir).value);
		List<String> names = names(listing.getBytes(FileTransferCommand.FileTransferParameter.pDirList).value);
		assertTrue(names.toString(), names.contains("a.txt") && names.contains("sub"));

		// send a file to the peer
		DecodedCommand get = ft(FileTransferCommand.RequestFiles);
		get.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, dir.getPath() + "/");
		get.setNullTerminatedString(FileTransferCommand.FileTransferParameter.pFileList, "a.txt\u0001\u0001");
		peer.deliver(get);
		assertEquals(1, replies(FileTransferCommand.ReplyBeginFileTransfer).size());
		assertEquals(new File(dir, "a.txt").getPath(), replies(FileTransferCommand.ReplyNewFile).get(0).getNullTerminatedString(FileTransferCommand.FileTransferParameter.sName).value);
		DecodedCommand go = ft(FileTransferCommand.ReplyNewFile);
		go.setInt(FileTransferCommand.FileTransferParameter.eFTResumeType, FileTransferCommand.ResumeType.Overwrite.getCode());
		peer.deliver(go);
		DecodedCommand pkg = replies(FileTransferCommand.ReplyFilePackage).get(0);
		assertEquals("hello", new String(pkg.getBytes(FileTransferCommand.FileTransferParameter.pFileData).value, StandardCharsets.UTF_8));
		peer.deliver(ft(FileTransferCommand.ReceivedFilePackage));
		assertEquals(1, replies(FileTransferCommand.ReplyEndFileTransfer).size());

		// receive a file from the peer
		peer.sent.clear();
		DecodedCommand put = ft(FileTransferCommand.RequestClientFiles);
		put.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, dir.getPath());
		peer.deliver(put);
		assertEquals(1, replies(FileTransferCommand.RequestFiles).size());
		File c = new File(dir, "c.txt");
		DecodedCommand newFile = ft(FileTransferCommand.ReplyNewFile);
		newFile.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sName, c.getPath());
		newFile.setLong(FileTransferCommand.FileTransferParameter.ui64Size, 3);
		peer.deliver(newFile);
		DecodedCommand data = ft(FileTransferCommand.ReplyFilePackage);
		data.setInt(FileTransferCommand.FileTransferParameter.uiItemsNo, 1);
		data.setBytes(FileTransferCommand.FileTransferParameter.pFileData, new byte[] {'x', 'y', 'z'});
		peer.deliver(data);
		assertEquals(1, replies(FileTransferCommand.ReceivedFilePackage).size());
		peer.deliver(ft(FileTransferCommand.ReplyEndFileTransfer));
		assertArrayEquals(new byte[] {'x', 'y', 'z'}, Files.readAllBytes(c.toPath()));

		// mkdir, rename, delete
		File made = new File(dir, "made");
		DecodedCommand mkdir = ft(FileTransferCommand.CreateNewUserDirectory);
		mkdir.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, made.getPath());
		peer.deliver(mkdir);
		assertTrue(made.isDirectory());
		assertTrue(peer.infos.contains("The folder " + made.getPath() + " was created."));
		DecodedCommand rename = ft(FileTransferCommand.Rename);
		rename.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, dir.getPath() + "/");
		rename.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sFileOrPath, "c.txt");
		rename.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sNewFileOrPath, "d.txt");
		peer.deliver(rename);
		assertTrue(new File(dir, "d.txt").isFile());
		assertFalse(c.exists());
		DecodedCommand del = ft(FileTransferCommand.Delete);
		del.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, dir.getPath() + "/");
		del.setNullTerminatedString(FileTransferCommand.FileTransferParameter.pFileList, "d.txt\u0001\u0001sub\u0001\u0001");
		peer.deliver(del);
		assertFalse(new File(dir, "d.txt").exists());
		assertFalse(new File(dir, "sub").exists());
		assertTrue(new File(dir, "a.txt").exists());
	}

	@Test
	public void emptyFileListAndWrongSessionAreAnsweredWithErrors() {
		DecodedCommand get = ft(FileTransferCommand.RequestFiles);
		get.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, dir.getPath() + "/");
		peer.deliver(get);
		assertEquals(FileTransferCommand.FileErrorCode.NoFiles.getId(), replies(FileTransferCommand.ReplyError).get(0).getInt(FileTransferCommand.FileTransferParameter.ErrorID).value);

		DecodedCommand other = new DecodedCommand(FileTransferCommand.RequestGetDir, ClientSettings.partner);
		other.setInt(FileTransferCommand.FileTransferParameter.iSessionID, 7);
		peer.deliver(other);
		assertEquals(FileTransferCommand.FileErrorCode.InvalidSessionID.getId(), replies(FileTransferCommand.ReplyError).get(1).getInt(FileTransferCommand.FileTransferParameter.ErrorID).value);
		assertTrue(replies(FileTransferCommand.ReplyGetDir).isEmpty());
	}

	@Test
	public void existingFileIsKeptUntilThePeerSaysOverwrite() throws Exception {
		DecodedCommand put = ft(FileTransferCommand.RequestClientFiles);
		put.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, dir.getPath());
		peer.deliver(put);
		File a = new File(dir, "a.txt");
		DecodedCommand newFile = ft(FileTransferCommand.ReplyNewFile);
		newFile.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sName, a.getPath());
		newFile.setLong(FileTransferCommand.FileTransferParameter.ui64Size, 2);
		peer.deliver(newFile);
		DecodedCommand exists = replies(FileTransferCommand.ReplyError).get(0);
		assertEquals(FileTransferCommand.FileErrorCode.FileAlreadyExists.getId(), exists.getInt(FileTransferCommand.FileTransferParameter.ErrorID).value);
		assertEquals("hello", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));

		DecodedCommand overwrite = ft(FileTransferCommand.ReplyError);
		overwrite.setInt(FileTransferCommand.FileTransferParameter.eFTResumeType, FileTransferCommand.ResumeType.Overwrite.getCode());
		peer.deliver(overwrite);
		DecodedCommand data = ft(FileTransferCommand.ReplyFilePackage);
		data.setBytes(FileTransferCommand.FileTransferParameter.pFileData, new byte[] {'o', 'k'});
		peer.deliver(data);
		peer.deliver(ft(FileTransferCommand.ReplyEndFileTransfer));
		assertEquals("ok", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void endSessionDuringATransferLetsTheNextTransferStart() throws Exception {
		DecodedCommand get = ft(FileTransferCommand.RequestFiles);
		get.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sDir, dir.getPath() + "/");
		get.setNullTerminatedString(FileTransferCommand.FileTransferParameter.pFileList, "a.txt\u0001\u0001");
		peer.deliver(get);
		assertEquals(1, replies(FileTransferCommand.ReplyBeginFileTransfer).size());
		peer.deliver(ft(FileTransferCommand.EndSession));

		DecodedCommand put = ft(FileTransferCommand.RequestClientFiles);
		put.setNullTerminatedString(FileTransferCommand.FileTransferParameter.sServerPath, dir.getPath());
		peer.deliver(put);
		assertEquals(1, replies(FileTransferCommand.RequestFiles).size());
		peer.deliver(ft(FileTransferCommand.EndSession));

		peer.deliver(get);
		assertEquals(2, replies(FileTransferCommand.ReplyBeginFileTransfer).size());
	}
}
