/*
 * Gives file-transfer code access to this device's external storage: listing, renaming, creating,
 * deleting and existence checks, plus collecting a whole tree of entries to send. The empty path
 * is a virtual landing page whose listing is built on the caller's thread from the external
 * storage root and whichever public media folders exist; any other path is listed by a
 * DirectoryListingTask on a cached thread pool, so its callback may come from another thread.
 * Mutating calls first require external storage to be mounted. startDownload keeps the target path
 * and callback in package-visible fields and takes work from a list of pending entries, while a
 * ResumeListener built from this handler is registered for download-complete events when the
 * handler is constructed.
 */
package app.core;

import android.os.Environment;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class LocalFileHandler extends FileHandler
{
	/**
	 * Created on the first getInstance call and returned from then on.
	 */
	private static LocalFileHandler instance = null;
	private static String cachedRoot = null;
	private PathUtils pathUtils = PathUtils.getInstance();
	
	/**
	 * Each entry is read as index 0 for the resolved path and indexes 1 and 2 for the session
	 * download call; entries are taken from the tail.
	 */
	private List<String[]> pendingDownloads = new LinkedList<String[]>();
	
	public LocalFileHandler()
	{
		// Field initializers, including downloadListener declared further down, run before this
		// body, so the listener passed here is already built; a failed registration is only
		// logged.
		if(!EventBus.getInstance().addListener(downloadListener, EventBus.EventType.EVENT_FILETRANSFER_DOWNLOAD_COMPLETED))
		{
			Logging.error("LocalFileHandler", "LocalFileHandler: registering DownloadComplete failed");
		}	
	}
	
	public static FileHandler getInstance()
	{
		if (instance == null)
		{
			instance = new LocalFileHandler();
		}

		return instance;
	}


    @Override
    public void listFiles(final String path, final ListCallback callback)
    {
        // The path must not be null, since equals is called on it; only the exact empty string
        // counts as the root.
        if(path.equals(getRootPath()))
        {
            listRootDirectories(callback);
        }
        else
        {
            // List directory in thread
            final Runnable task = new DirectoryListingTask(this, path, callback);
            DispatchTarget.CACHEDTHREADPOOL.dispatch(task);
        }

    }

	@Override
	public boolean isStorageAvailable()
	{
		// Only MEDIA_MOUNTED counts, so a read-only mount makes every mutating method return
		// false.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	@Override
	public boolean rename(String file, String newName)
	{
		if(isStorageAvailable()){
			File f = new File(file);
			// The new name is joined to the old parent with "/", so the rename stays in the same
			// folder: "/sdcard/a/x.txt" with "y.txt" becomes "/sdcard/a/y.txt".
			String parentPath = f.getParentFile().getAbsolutePath();
			File newFile = new File(parentPath + "/" + newName);
			
			return f.renameTo(newFile);
		} 
		else
		{
			return false;
		}
		
	}

	@Override
	public boolean createDirectory(String file)
	{
		if(isStorageAvailable()){
			File f = new File(file);
			// An existing path, file or directory, is reported as failure rather than success.
			if(f.exists()){
				return false;
			}
			else
			{
				// mkdirs also creates any missing parent directories.
				return f.mkdirs();
				
			}

		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean deleteFile(String path)
	{
		if (!isStorageAvailable())
		{
			Logging.error("LocalFileHandler", "DeleteFile: External storage is not writable");
			return false;
		}
		
		File f = new File( path );
		if ( f.exists() && f.isDirectory()  )
		{
			// Depth-first deletion without recursion: the top directory is only peeked, its files
			// deleted and subdirectories pushed, and it is revisited until empty, then deleted and
			// popped. For /a holding f and b/g: f is deleted and /a/b pushed, g is deleted, /a/b
			// is deleted, then /a.
			Stack< String > stack = new Stack< String >();
			stack.push( path );
			
			while ( !stack.isEmpty() )
			{
				String strTopDir = stack.peek();				
                File fTopDir = new File( strTopDir );
				
                String listOfFolder[] = fTopDir.list();

                // list returns null on an I/O error; that is handled like an empty directory, so a
                // delete of the directory is tried.
                if ( listOfFolder != null && listOfFolder.length > 0) 
                {
                	for ( int i = 0; i < listOfFolder.length; i++ )
                	{
                		String strChild = fTopDir.getAbsolutePath() + "/" + listOfFolder[i];
                		File fChild = new File( strChild );

                		// Skips children that vanished between listing and this check.
                		if ( !fChild.exists() )
                			continue;
                		
						if (fChild.isDirectory() )
						{
							stack.push( fChild.getAbsolutePath() );
						}
						else
						{
							// The first failed file delete ends the whole call, leaving whatever
							// was already removed deleted.
							if ( !fChild.delete() )
								return false;
						}
                	}					
				}
                else
                {
                	// Returning here on failure is what keeps the loop from revisiting an
                	// undeletable directory forever.
                	if ( !fTopDir.delete() )
                		return false;
                	stack.pop();
                }
			}
			// Returns true for a directory only if every single delete call succeeded.
			return true;
		}
		else if ( f.exists() )
		{
			return f.delete();
		}
		
		// A path that does not exist reports false.
		return false;
	}

	@Override
	public String getRootPath()
	{
		// The empty string is the virtual landing page used by listFiles and refused by
		// startDownload.
		return "";
	}

	@Override
	public String getFileName(String path)
	{
        // Without a slash, lastIndexOf gives -1 and the whole string is returned; "/sdcard/a.txt"
        // gives "a.txt", and a trailing slash gives "".
        int lastSlashIndex = path.lastIndexOf('/');
        return path.substring(lastSlashIndex + 1 ,path.length());
	}

	/**
	 * The external storage root is shown under the name the root listing gives it.
	 */
	@Override
	public String getDisplayPath(String path)
	{
		// A path under the storage root keeps its remainder after a localized label, so root +
		// "/DCIM" becomes the label followed by "/DCIM"; null or other paths are returned
		// unchanged.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(path != null && path.startsWith(root))
			return TVApplication.getInstance().getResources().getString(R.string.filetransfer_external_storage) + path.substring(root.length());
		return path;
	}

    /**
     * Last target passed to startDownload while a session was running, stored even if the session
     * turns out to be null.
     */
    String downloadPath = null;

    void startDownload(String path, SessionFiletransfer.TransferCallback cb)
    {
    	// The landing page is not a real directory, so the user gets a toast and no state changes.
    	if(path.equals(""))
    	{
    		TVApplication.showToastResource(R.string.filetransfer_error_drop_root);
    		Logging.info("LocalFileHandler", "startDownload: tried to download to landing page");
    		return;
    	}
    	if(SessionManager.getInstance().isSessionRunning())
    	{
        	// The current session is cast to SessionFiletransfer, so any other session type throws
        	// ClassCastException here.
        	SessionFiletransfer session = (SessionFiletransfer)SessionManager.getCurrentSession();
        	downloadPath = path;
        	downloadCallback = cb;
        	if(session != null)
        	{
        		// Takes the most recently added pending entry. entry[0] is reported as the
        		// resolved path with a trailing slash, and entries 1 and 2 go to startDownload.
        		if(pendingDownloads.size() > 0)
        		{
                	String[] entry = pendingDownloads.get(pendingDownloads.size() - 1);
                	pendingDownloads.remove(pendingDownloads.size() - 1);
                	// The callback gets an Ok reply with null details before the session starts
                	// the transfer; with no pending entry nothing beyond storing the fields
                	// happens.
                	cb.onReply(SessionFiletransfer.DirListingListener.ResultCode.Ok, null, null);
                	cb.onPathResolved(entry[0] + "/");
                	session.startDownload(entry[1], entry[2], cb);
        		}
        	}
        	else
        	{
        		Logging.error("LocalFileHandler", "startDownload: session is NULL");
        	}
    	}
    	else
    	{
    		Logging.error("LocalFileHandler", "startDownload(): no session running");
    	}
    }



    /**
     * Appends to the caller's list and returns that same list: first the selected path itself,
     * then every non-hidden descendant in breadth-first order. For /d holding x.txt and sub/y.txt
     * the result is d, x.txt, sub, sub/y.txt, with order inside one directory as listFiles gives
     * it; a path that does not exist yields just its own entry.
     */
    public List<RemoteFileEntry> collectFiles( String path, List<RemoteFileEntry> files )
	{

		File selectedFile = new File(path);

		files.add(new RemoteFileEntry(selectedFile));

		// If selected file was a file, we are done here
		if(selectedFile.isFile())
			return files;

		// Use linear list to do a BFS
        ArrayList<File> queue = new ArrayList<File>();

		// Get subdirectories
		queue.add(selectedFile);

		// Do BFS and add all files
		while(!queue.isEmpty())
		{
			
			// Get first item and remove it from the list
			File directory = queue.remove(0);
			
			// Null for an unreadable directory, which is then skipped without error.
			File[] content = directory.listFiles();
			
			// Check if directory is readable etc.
			if(content != null)
			{
				
				// Get all subfiles and directories
				for(File file : content) 
				{
					
					// Ignore hidden files
					if(!file.isHidden())
					{
						
						// Check for subdirectories
						if(file.isDirectory())
						{
							// A subdirectory is both queued for a later level and added as an
							// entry itself; hidden directories are neither.
							queue.add(file);
						}
						
						// Add
						files.add(new RemoteFileEntry(file));
					}
				}
			}
		}

		return files;
	}
	
	/**
	 * The external storage entry always comes first, then music, movies, pictures, camera and
	 * downloads in that order when each exists, each shown under a localized name and forced to
	 * Directory type.
	 */
	private void listRootDirectories(ListCallback callback)
	{
		ArrayList<RemoteFileEntry> rootFiles = new ArrayList<RemoteFileEntry>();
		rootFiles.add(new RemoteFileEntry(
				TVApplication.getInstance().getResources().getString(R.string.filetransfer_external_storage),
				Environment.getExternalStorageDirectory().getAbsolutePath(), RemoteFileEntry.EntryType.Directory));
		
		if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).exists())
		{
			RemoteFileEntry media = new RemoteFileEntry(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
			media.setName(TVApplication.getInstance().getResources().getString(R.string.filetransfer_my_music));
			media.setType(RemoteFileEntry.EntryType.Directory);
			rootFiles.add(media);
		}
		if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).exists())
		{
			RemoteFileEntry media = new RemoteFileEntry(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
			media.setName(TVApplication.getInstance().getResources().getString(R.string.filetransfer_my_movies));
			media.setType(RemoteFileEntry.EntryType.Directory);
			rootFiles.add(media);
		}
		if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists())
		{
			RemoteFileEntry media = new RemoteFileEntry(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
			media.setName(TVApplication.getInstance().getResources().getString(R.string.filetransfer_my_pictures));
			media.setType(RemoteFileEntry.EntryType.Directory);
			rootFiles.add(media);
		}
		
		if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).exists())
		{
			RemoteFileEntry media = new RemoteFileEntry(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
			media.setName(TVApplication.getInstance().getResources().getString(R.string.filetransfer_my_photos));
			media.setType(RemoteFileEntry.EntryType.Directory);
			rootFiles.add(media);
		}
		
		if(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).exists())
		{
			RemoteFileEntry media = new RemoteFileEntry(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
			media.setName(TVApplication.getInstance().getResources().getString(R.string.filetransfer_my_downloads));
			media.setType(RemoteFileEntry.EntryType.Directory);
			rootFiles.add(media);
		}
		
		//Hand back the list of root directories
		callback.onResult(ListCallback.ResultStatus.Ok, rootFiles);
	}	
	
	boolean ready = true;
	
	/**
	 * Callback from the last startDownload made while a session was running.
	 */
	SessionFiletransfer.TransferCallback downloadCallback = null;
	private final EventListener downloadListener = new ResumeListener(this);
    
	@Override
	public boolean fileExists(String path)
	{
		// Existence alone is checked, so directories count as well as files.
		File file = new File(path);
		return file.exists();
	}
}
