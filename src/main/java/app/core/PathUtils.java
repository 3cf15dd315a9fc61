/*
 * Keeps the separator strings for one path style, Windows or Mac, in a single shared instance that
 * starts as Windows. setPlatform changes the style on that shared instance and recomputes the
 * fields, so every caller sees the switch. normalize converts backslashes to slashes only in Mac
 * mode and leaves Windows paths untouched.
 */
package app.core;

/**
 * This class provides string methods that seperate the complexity of
 * supporting multiple platforms from the implementation of classes and
 * algorithms operating on paths.
 */
public class PathUtils {

	public enum Platform {
		Windows,
		Mac
	}
	
	private static PathUtils instance;
	private Platform platform;
	
	private String rootPrefix;
	private String escapedDriveRoot;
	private String separator;
	private String regexSeparator;
	private String escapedSeparator;
	private String driveColon;
	
	private PathUtils(Platform platform)
	{
		this.platform = platform;
		applyPlatform();
	}
	
	public static PathUtils getInstance()
	{
		if(instance == null)
			instance = new PathUtils(Platform.Windows);
		return instance;	
	}
	
	private void applyPlatform()
	{
		if(this.platform == Platform.Windows)
		{
			// Java literals double each backslash: separator is one backslash, while the escaped
			// and regex forms hold two.
			separator = "\\";
			escapedSeparator = "\\\\";
			escapedDriveRoot = "\\:\\\\";
			rootPrefix = ":\\";
			driveColon = ":";
			regexSeparator = "\\\\";
		}
		else if(this.platform == Platform.Mac)
		{
			separator = "/";
			escapedSeparator = "/";
			escapedDriveRoot = "";
			rootPrefix = "/";
			driveColon = "";
		}
	}
	
	public String getSeparator()
	{
		return this.separator;
	}
	
	public String normalize(String path) {
		if(this.platform == Platform.Mac)
			return path.replace("\\", "/");
		return path;
	}
	
	public void setPlatform(Platform platform) {
		this.platform = platform;
		applyPlatform();
	}

}
