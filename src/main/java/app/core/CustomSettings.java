package app.core;

import android.os.Environment;

import com.ixnevan.corelib.logging.Logging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public final class CustomSettings
{
  private static final CustomSettings INSTANCE = new CustomSettings();
  private final boolean useTestMaster;
  private final String testMasterUrl;

  public static final CustomSettings getInstance()
  {
    return INSTANCE;
  }

  private CustomSettings()
  {
    Properties localProperties = loadProperties();

    this.useTestMaster = Boolean.parseBoolean(localProperties.getProperty("usetestmaster"));
    this.testMasterUrl = localProperties.getProperty("testmasterurl", "");
  }

  public final boolean isUseTestMaster()
  {
    return this.useTestMaster;
  }

  public final String getTestMasterUrl()
  {
    return this.testMasterUrl;
  }
  
  private static final Properties loadProperties()
  {
    Properties localProperties = new Properties();
    if (!isExternalStorageMounted()) {
      com.ixnevan.corelib.logging.Logging.info("ServiceManager", "startup");
    }
    else
    {
      String path = Environment.getExternalStorageDirectory()
        .getAbsolutePath() + File.separatorChar + "TeamViewer" + File.separatorChar;
      
      File localFile = new File(path, "customsettings.cfg");
      if (!isReadableFile(localFile)) {
        com.ixnevan.corelib.logging.Logging.info("ServiceManager", "starting up");
      }
      else {
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(localFile))) {
          localProperties.load(in);
        }
        catch (FileNotFoundException localFileNotFoundException) {
          com.ixnevan.corelib.logging.Logging.info("ServiceManager", "created");
        }
        catch (IOException localIOException) {
          com.ixnevan.corelib.logging.Logging.info("ServiceManager", "started");
        }
        com.ixnevan.corelib.logging.Logging.info("ServiceManager", "verified");
      }
    }
    return localProperties;
  }
  
  private static final boolean isExternalStorageMounted()
  {
    String str = Environment.getExternalStorageState();
    return ("mounted".equals(str)) || ("mounted_ro".equals(str));
  }
  
  private static final boolean isReadableFile(File paramFile)
  {
    return (paramFile.exists()) && (paramFile.isFile()) && (paramFile.canRead());
  }
}
