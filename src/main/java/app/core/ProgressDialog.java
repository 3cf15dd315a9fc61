/*
 * Provides the progress dialog view that SessionCleaner drives. init registers one instance, show
 * puts it on the current activity through a runnable on the UI thread, and dismiss takes it down.
 * A showing flag, set by show and cleared by dismiss or onHide, makes isShowing true before the
 * dialog window exists. The message is kept in a field, written into the text view when one
 * exists, and saved and restored with the instance state so it survives recreation.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.TVApplication;

/**
 * Dialog fragment showing a progress message.
 */
public class ProgressDialog extends BaseDialogFragment implements SessionCleaner.ProgressDialogView
{
	private String message = null;
	private DialogInterface.OnCancelListener cancelListener = null;
	private boolean showing = false;

    /**
     * Set by the first init call, so later calls register nothing; init is synchronized on the
     * class, so two threads cannot both pass the check.
     */
    private static boolean initialized = false;

    // registers a single instance as the progress dialog view
	public static synchronized void init()
	{
        if(!initialized)
        {
            initialized = true;
            SessionCleaner.getInstance().setView(new ProgressDialog());
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Theme 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(AppResources.Layouts.dialog_progress, null);

		if(savedInstanceState != null)
		{
			// After recreation the saved message replaces the field, and null comes back if none
			// had been set.
			message = savedInstanceState.getString("TVPROGRESSDIALOG_MESSAGE");
		}
		
		if(message != null)
		{
            updateMessageView(message, view);
		}
		
		return view;
	}

    @Override
    public synchronized void onHide() {
        super.onHide();
        // Hiding registers this fragment with SessionCleaner again and clears the flag that show
        // set.
        SessionCleaner.getInstance().setView(this);
        showing = false;
    }

    @Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public synchronized void onStop()
	{
		super.onStop();
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("TVPROGRESSDIALOG_MESSAGE", message);
    }

    @Override
    public synchronized void show()
	{
		final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
		// showing is set before the runnable runs on the UI thread, so isShowing and dismiss
		// already treat the dialog as up.
		if(activity != null && activity instanceof ActivityBase)
		{
			showing = true;
			showOnActivity((ActivityBase)activity);
		}
		else
		{
			Logging.error(_tag, "show:can't show dialog. current activity is no FragmentActivity");
		}
	}

    private static final String _tag = "TVProgressDialogImpl";

	public void showOnActivity(ActivityBase activity)
	{
		if(activity != null)
		{
			// The runnable is posted, so the dialog appears after this call has returned, not
			// during it.
			activity.runOnUiThread(new ProgressDialogRunnable(this, activity));
		}
		else
		{
			Logging.error(_tag, "show: activity is null");
		}
	}

	@Override
	public synchronized boolean isShowing()
	{
		// The flag answers first; without it the dialog's own state decides, and a dialog that
		// does not exist yet counts as not showing.
		if(showing)
		{
			return true;
		}
		else
		{
			Dialog dialog = getDialog();
			if(dialog != null)
			{
				return dialog.isShowing();
			}
			else
			{
				Logging.info(_tag, "isShowing: dialog is null");
				return false;
			}
		}
	}

	@Override
	public void setCancelListener(DialogInterface.OnCancelListener l)
	{
		cancelListener = l;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The fragment owns its dialog's cancel listener; the one set here is called from it.
		super.onCancel(dialog);
		if(cancelListener != null)
		{
			cancelListener.onCancel(dialog);
		}
	}

	@Override
	public void setMessage(int string, Object ... replacements)
	{
		message = TVApplication.formatString(string, replacements);
		// getView is null before onCreateView and after the view goes away; the message is then
		// only stored, and onCreateView writes it into the view later.
		updateMessageView(message, getView());
	}

	@Override
	public void dismiss()
	{
		// A dialog that show() has set on its way counts as showing, so it is dismissed before it
		// comes up. The cancel listener is removed before the dialog is dismissed.
		if(isShowing())
		{
			setCancelListener(null);
			super.dismissDialog();
			this.showing = false;
		}
	}

	private void updateMessageView(String msg, View v)
	{
		if(v != null)
		{
			TextView view = (TextView)v.findViewById(AppResources.Ids.dialog_progress_text);
			view.setText(msg);
		}
		else
		{
			Logging.info(_tag, "setMessage: view is null");
		}
	}
}
