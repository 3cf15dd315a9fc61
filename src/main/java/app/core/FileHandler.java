package app.core;

import java.util.ArrayList;

/**
 * Base for file access. Every operation defaults to failure (false, empty root, null name), so
 * subclasses override only what their storage supports.
 */
public abstract class FileHandler
{

    /**
     * List of all files and directories
     */
    private ArrayList<RemoteFileEntry> files = new ArrayList<RemoteFileEntry>();

    /**
     * The default does nothing and never calls the callback, so a caller waiting for a result gets
     * none.
     */
    public void listFiles(String path, ListCallback callback) {
    	
	}
	/**
	 * Returns true if the storage is available.
	 *
	 * Only relevant for local file system access.
	 * @return true if the storage is available.
	 */
	public boolean isStorageAvailable() { return false; }

    /**
     * Renames the given file to the new name.
     *
     * Only relevant for local file system access.
     *
     * @param file is the absolute path of the file to rename
     * @param newName is the new name of the file
     * @return true if success.
     */
    public boolean rename(String file, String newName)
    {
        return false;
    }

    /**
     * Creates a new directory.
     *
     * Only relevant for local file system access.
     *
     * @param file is the absolute path of the new directory.
     * @return true on success.
     */
    public boolean createDirectory(String file)
    {
        return false;
    }

    /**
     * Deletes a directory or file.
     *
     * Only relevant for local file system access.
     *
     * @param path is the absolute path to the directory or file
     * @return true on success.
     */
    public boolean deleteFile(String path)
    {
        return false;
    }

    /**
     * Returns the root path.
     */
    public String getRootPath()
    {
        // An empty string marks the virtual root, and LocalFileHandler compares paths against it.
        return "";
    }

    /**
     * Returns the name of the file in the given path
     */
    public String getFileName(String path)
    {
        // Returns null by default, so callers must handle a missing name.
        return null;
    }
    /**
     * Returns the path as shown to the user.
     */
    public String getDisplayPath(String path)
    {
        return path;
    }

    /**
     * Returns whether a file with that name exists.
     * This method is only supported with local filehandling.
     */
    public boolean fileExists(String filename){
		return false;
    	
    }

    /**
     * Receives the result of a listing operation.
     *
     */
    public interface ListCallback
    {
        /**
         * Determines the operation result in the ListCallback
         *
         */
        public enum ResultStatus
        {
            Ok,Error
        }
        public void onResult(ResultStatus status, ArrayList<RemoteFileEntry> files);
    }

}
