/*
 * Copies files into a "SupportFiles" folder on external storage, reads and writes byte arrays in
 * the app's private files area, and packs a list of files into a zip archive in that same folder.
 * copyFilesToExternalStorage turns path strings into File objects and hands them to stageFiles,
 * which checks that storage is mounted, builds a name for each copy and calls copyFile. Every
 * public method except zipFiles is static synchronized, so callers of those methods take turns on
 * the class lock. Failures are logged, not thrown: callers get null, false, an empty or shorter
 * list, or nothing at all.
 */
package app.core;

import android.content.Context;
import android.os.Environment;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileManager
{
	/**
	 * Log tag for most messages here; the copy loop logs its progress under "FILE" instead.
	 */
	private static String TAG = "FileManager";
	
	/**
	 * Streams src into dest in 1024-byte chunks and returns nothing, so callers cannot tell a
	 * finished copy from one stopped by an exception; FileOutputStream truncates an existing dest
	 * before writing.
	 */
	public static synchronized void copyFile(File src, File dest)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			Logging.info("FILE", "Transfer Data");
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			Logging.info("FILE", "copy done!");
			// The streams are closed again in finally; closing an already closed file stream has
			// no effect, so the second close is harmless.
			in.close();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			Logging.error(TAG, "copy: File not found Exception!");
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Logging.error(TAG, "copy: IOException Exception!");
			e.printStackTrace();
		}
		finally
		{
			// Each close has its own try, so a failure closing the input still lets the output be
			// closed.
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
				Logging.error(TAG, "copy close " + e.getMessage());
			}
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				Logging.error(TAG, "copy close " + e.getMessage());
			}
		}

	}

	/**
	 * Returns absolute paths of the staged copies, in input order; a null list gives an empty list
	 * and null entries are skipped. Example: three names, one null and one unreadable, give one
	 * path back.
	 */
	public static synchronized List<String> copyFilesToExternalStorage(List<String> cacheFiles)
	{
		List<String> ret = new LinkedList<String>();
		if (cacheFiles != null)
		{
			List<File> inputFiles = new ArrayList<File>(cacheFiles.size());
			for (String cacheFile : cacheFiles)
			{
				if (cacheFile != null)
				{
					File cacheFileObj = new File(cacheFile);
					inputFiles.add(cacheFileObj);
				}
				else
					Logging.error(TAG, "copyFilesToExternalStorage: input filename is null");
			}

			// stageFiles may return fewer files than it got, because it skips unreadable files and
			// returns nothing when storage is not mounted.
			List<File> stagedFiles = stageFiles(inputFiles);
			if (stagedFiles.size() != inputFiles.size())
				Logging.warning(TAG, "copyFilesToExternalStorageS: input and output file count differs");

			for (File f : stagedFiles)
			{
				ret.add(f.getAbsolutePath());
			}
		}
		return ret;
	}

	/**
	 * Reads a whole file from the app's private files area by passing file.toString() to
	 * openFileInput as a bare name. A missing file returns null without a log entry.
	 */
	public synchronized static byte[] readRawData(File file)
	{
		Context context = TVApplication.getInstance().getApplicationContext();
		if (context == null)
		{
			Logging.error(TAG, "app context is null");
			return null;
		}

		FileInputStream inStream = null;
		try
		{
			inStream = context.openFileInput(file.toString());

			// available() serves as the file size, and the data is taken in a single read; a short
			// read returns null. An empty file gives avail 0, read returns 0 and an empty array
			// comes back.
			int avail = inStream.available();
			byte[] buffer = new byte[avail];
			if (inStream.read(buffer) != avail)
			{
				Logging.error(TAG, "readRawData could not read complete data");
				return null;
			}

			return buffer;
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (IOException e)
		{
			Logging.error(TAG, "readRawData " + e.getMessage());
			return null;
		}
		finally
		{
			if (inStream != null)
			{
				try
				{
					inStream.close();
				}
				catch (IOException e)
				{
					Logging.error(TAG, "readFromFile close " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Writes data to a file in the app's private files area; MODE_PRIVATE replaces any earlier
	 * content. Returns true once the write succeeded, even if closing then fails.
	 */
	public synchronized static boolean writeRawData(File file, byte[] data)
	{
		FileOutputStream outStream = null;
		Context context = TVApplication.getInstance().getApplicationContext();
		if (context == null)
		{
			Logging.error(TAG, "app context is null");
			return false;
		}
		try
		{
			outStream = context.openFileOutput(file.toString(), Context.MODE_PRIVATE);

			outStream.write(data);
		}
		catch (FileNotFoundException e)
		{
			Logging.error(TAG, "writeRawData " + e.getMessage());
			return false;
		}
		catch (IOException e)
		{
			Logging.error(TAG, "writeRawData " + e.getMessage());
			return false;
		}
		finally
		{
			if (outStream != null)
			{
				try
				{
					outStream.close();
				}
				catch (IOException e)
				{
					Logging.error(TAG, "writeRawData close " + e.getMessage());
				}
			}
		}

		return true;
	}

	/**
	 * Builds archiveName in the SupportFiles folder from the listed files. It is not synchronized
	 * and does not check the mount state. A missing input file or any I/O error aborts the whole
	 * archive and returns null.
	 */
	public static File zipFiles(List<String> fileNames, String archiveName)
	{
		File extDir = Environment.getExternalStorageDirectory();
		File downloadDir = new File(extDir, "SupportFiles");
		downloadDir.mkdirs();
		File zipFile = new File(downloadDir, archiveName);

		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try
		{
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
			byte data[] = new byte[1024];

			for (int i = 0; i < fileNames.size(); i++)
			{
				String curFileName = fileNames.get(i);
				if (curFileName != null)
				{
					FileInputStream fi = new FileInputStream(curFileName);
					origin = new BufferedInputStream(fi, 1024);
					try
					{
						// The entry name is the part after the last '/', so "/x/logs/app.txt"
						// becomes "app.txt"; two inputs with the same base name make putNextEntry
						// throw a ZipException, which lands in the IOException branch.
						ZipEntry entry = new ZipEntry(curFileName.substring(curFileName.lastIndexOf('/') + 1));

						out.putNextEntry(entry);
						int count;
						while ((count = origin.read(data, 0, 1024)) != -1)
						{
							out.write(data, 0, count);
						}
					}
					finally
					{
						// Closes this input even when copying it failed, before the exception
						// leaves the loop.
						origin.close();
					}
				}
				else
				{
					Logging.error(TAG, "zip: input file is null");
				}
			}
			// Closing the zip stream writes the archive's central directory; the close in finally
			// then has no further effect.
			out.close();
		}
		catch (FileNotFoundException e)
		{
			Logging.error(TAG, "zip: FileNotFoundException: " + e.getMessage());
			return null;
		}
		catch (IOException e)
		{
			Logging.error(TAG, "zip: IOException: " + e.getMessage());
			return null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					Logging.error(TAG, "zip close " + e.getMessage());
				}
			}
		}
		return zipFile;
	}

	/**
	 * Copies each readable file into SupportFiles and returns the File objects of the copies; if
	 * storage is not mounted it returns an empty list.
	 */
	private static List<File> stageFiles(List<File> files)
	{
		List<File> ret = new LinkedList<File>();
		String status = Environment.getExternalStorageState();
		Logging.info(TAG, "check storage");
		if (Environment.MEDIA_MOUNTED.equals(status))
		{
			File extDir = Environment.getExternalStorageDirectory();
			File downloadDir = (new File(extDir, "SupportFiles"));
			downloadDir.mkdirs();

			for (File file : files)
			{
				String fileName = file.getName();
				String parentName = "";
				String parentParentName = null;
				File parent = file.getParentFile();
				if (parent != null)
					parentName = parent.getAbsolutePath();

				// Files sitting directly in the app files directory keep their name. Any other
				// file with a grandparent gets that grandparent's name as a prefix:
				// ".../cache/logs/a.txt" becomes "cache_a.txt".
				if (!parentName.equals(TVApplication.getInstance().getFilesDir().getAbsolutePath()))
				{
					parent = file.getParentFile();
					if (parent != null)
					{
						File parentParent = parent.getParentFile();
						if (parentParent != null)
							parentParentName = parentParent.getName();
					}
				}

				// Unreadable files are logged and left out of the result.
				if (file.canRead())
				{
					String outFileName = fileName;
					if (parentParentName != null)
						outFileName = parentParentName + "_" + fileName;

					File outFile = new File(downloadDir, outFileName);
					Logging.info(TAG, "copyFilesToExternalStorage: copy " + fileName);
					copyFile(file, outFile);
					// Added without checking copyFile, which reports no result.
					ret.add(outFile);
				}
				else
				{
					Logging.error(TAG, "copyFilesToExternalStoragef: copy " + fileName + " failed: file not found");
				}
			}
		}
		return ret;
	}
}
