package app.core;

import android.annotation.SuppressLint;

import java.util.Comparator;

/**
 * Orders drives first, then directories before files, then by name. Both arguments must be
 * RemoteFileEntry, or the cast throws ClassCastException.
 */
public class FileComparator implements Comparator{

	public static final FileComparator instance = new FileComparator();
	
	private FileComparator(){}

	@Override
	public int compare(Object obj1, Object obj2)
	{
		
		return compareFiles((RemoteFileEntry)obj1, (RemoteFileEntry)obj2);
		
	}
	
	@SuppressLint("DefaultLocale")
    public int compareFiles(RemoteFileEntry fileA, RemoteFileEntry fileB) {
		if(fileA == fileB)
		{ 
				//if the 2 entries are the same, we don't need to check anything
				return 0;
		}
		
		//is A a drive?
		if(fileA.getType() == RemoteFileEntry.EntryType.Drive && fileB.getType() != RemoteFileEntry.EntryType.Drive)
		{
				//A is a drive, B not - A must be before B
				return -1;
		}
		
		//If A is no drive, but B is one
		if(fileA.getType() != RemoteFileEntry.EntryType.Drive && fileB.getType() == RemoteFileEntry.EntryType.Drive)
		{
				//A is no drive, B is a drive - B must be before A
				return 1;
		}
		
		//If A is a directory, and B is a file, A must be before B
		if(fileA.getType() == RemoteFileEntry.EntryType.Directory && fileB.getType() == RemoteFileEntry.EntryType.File)
		{
				return -1;
		}
		
		//If A is a file, and B is a directory, B must be before A 
		if(fileA.getType() == RemoteFileEntry.EntryType.File && fileB.getType() == RemoteFileEntry.EntryType.Directory)
		{
				return 1;
		}

		// Same-rank entries, and any type other than Drive, Directory or File, fall through to a
		// case-insensitive name order, so "abc" and "ABC" compare equal.
		return fileA.getName().toUpperCase().compareTo(fileB.getName().toUpperCase());
	}
}
