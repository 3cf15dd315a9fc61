/*
 * Builds ACTION_SEND mail intents that carry crash logs. createEmailIntent fills in the recipient,
 * subject and body. createZipMailIntent and createCrashLogIntent collect the crash log paths, copy
 * them to external storage, zip the copies into files.zip and attach the zip through
 * addAttachment. createEventLogIntent supplies resource strings plus the client ID and version. A
 * null return means no usable intent; createCrashLogIntent also shows a no-storage dialog when
 * zipping fails.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

import app.core.AppResources.Strings;

import java.io.File;
import java.util.List;

public class MailIntentBuilder
{
  private static MailIntentBuilder instance = null;
  private static String TAG = "MailManager";
  
  private MailIntentBuilder()
  {
  }
  
  public static MailIntentBuilder getInstance()
  {
    if(instance == null)
    {
      instance = new MailIntentBuilder();
    }
    return instance;
  }
  
  private final Intent createEmailIntent(String receiverMailAddress, String subject, String content)
  {
    // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
    String[] carbonCopyReceivers = {receiverMailAddress};
    Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
    sendMailIntent.setType("text/plain");
    sendMailIntent.putExtra(Intent.EXTRA_EMAIL, carbonCopyReceivers);
    sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendMailIntent.putExtra(Intent.EXTRA_TEXT, content);    
    return sendMailIntent;
  }
  
  /**
   * Always returns the intent it was given. If either argument is null, or the file can't be read,
   * it only logs, so the caller gets the intent without an attachment (or null if the intent was
   * null). A second call replaces the earlier EXTRA_STREAM.
   */
  public final Intent addAttachment(Intent intent, String fileNameToAdd)
  {
    if(intent == null || fileNameToAdd == null)
    {
      Logging.error(TAG, "addAttachments: intent or fileNameToAdd are null");
    }
    else
    {
      File file = new File(fileNameToAdd);
      if(file.canRead())
      {
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
      }
      else
      {
        Logging.error(TAG, "addAttachments: " + fileNameToAdd + " : file not found");
      }
    }
    return intent;   
  }
  
  /**
   * Returns null when ClientInfo.getInstance() returns null or zipping fails. Example subject:
   * with a subject string S, client ID 123 and version 1.0, the result is "S (123) Build:1.0".
   */
  public final Intent createEventLogIntent()
  {
    ClientInfo clientInfo = ClientInfo.getInstance();
    Intent intent = null;
    if(clientInfo != null)
    {
      String clientId = String.valueOf(clientInfo.getClientId());
      
      Resources resources = TVApplication.getInstance().getResources();
      String mailTo = resources.getString(Strings.options_EventLogDefaultReceiver);
      String text =  resources.getString(Strings.options_EventLogEmailText);
      String subject =  resources.getString(Strings.options_EventLogDefaultSubject) + " (" + clientId + ") Build:" + clientInfo.getVersionString();
      
      intent = createZipMailIntent(mailTo, subject, text, false);
    }
    return intent;
  }
  
  /**
   * Returns null only when zipFiles returns null. If the zip exists but can't be read, the intent
   * still goes back without an attachment.
   */
  public final Intent createZipMailIntent(String address, String subject, String text, boolean addLatest)
  {
    Intent retval = createEmailIntent(address, subject, text);
    
    List<String> filesList = CrashLogHandler.getCrashLogPaths();
    List<String> copied = FileManager.copyFilesToExternalStorage(filesList);
    
    File zipFile = FileManager.zipFiles(copied, "files.zip");
    if(zipFile != null)
    {
      retval = addAttachment(retval, zipFile.getPath());
    }
    else
    {
      retval = null;
    }
    return retval;
  }
  
  public final Intent createCrashLogIntent(Context context)
  {
    Intent retval = null;

    List<String> filesList = CrashLogHandler.getCrashLogPaths();
    // Nothing is built when there are no crash logs or no context; the method then only logs and
    // returns null.
    if(filesList.size() >= 1 && context != null)
    {
      ClientInfo clientInfo = ClientInfo.getInstance();
      String clientId = String.valueOf(clientInfo.getClientId());
      
      Resources resources = TVApplication.getInstance().getResources();
      String mailTo = resources.getString(Strings.options_CrashLogDefaultReceiver);
      String crashLogSubject = resources.getString(Strings.options_CrashLogDefaultSubject);
      // This subject uses getVersionBuild with "Build: " (with a space), unlike the event log
      // subject.
      crashLogSubject += " (" + clientId + ") Build: " + clientInfo.getVersionBuild();  
      String crashLogText = resources.getString(Strings.options_CrashLogDefaultText);
      retval = createEmailIntent(mailTo, crashLogSubject, crashLogText);
      
      if(retval != null)
      {
        List<String> copied = FileManager.copyFilesToExternalStorage(filesList);
        File zipFile = FileManager.zipFiles(copied, "files.zip");
        if(zipFile != null)
        {
          retval = addAttachment(retval, zipFile.getPath());
        }
        else
        {
          retval = null;
        }
        // When zipping fails the user sees a cancelable dialog with only an OK button, registered
        // as the message bus's standard negative event. The method still returns null.
        if(retval == null)
        {
          Logging.error(TAG, "addAttachments failed");
          MessageBus messageBus = DialogManager.getMessageBus();
          DialogBuilder dialogBuilder = messageBus.createDialog();
          dialogBuilder.setCancelable(true);
          dialogBuilder.setTitle(Strings.errorMessage_NoStorageAvailableTitle);
          dialogBuilder.setMessage(Strings.errorMessage_NoStorageAvailableText);
          dialogBuilder.setNegativeButton(Strings.ok);
          int sendRequest = dialogBuilder.getDialogId();
          messageBus.addStandardNegativeEvent(sendRequest);
          dialogBuilder.show();
        }
      }
      else
      {
        Logging.error(TAG, "create mail failed");
      }
    }
    else
    {
      Logging.error(TAG, "no crashlog found to send");
    }
    return retval;
  }
  
}
