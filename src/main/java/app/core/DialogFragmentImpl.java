package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevan.corelib.logging.Logging;

/**
 * The DialogBuilder that DialogUtils hands out: title, message, an optional content layout and up
 * to three buttons. A button click dispatches this dialog's id and the button type through
 * DialogClickHub to the listeners registered for it.
 */
public class DialogFragmentImpl extends BaseDialogFragment implements DialogBuilder
{
	public int dialogId = DialogClickHub.getInstance().nextId();

	private int titleId = 0;
	private String titleText = null;
	private int messageId = 0;
	private String messageText = null;
	private int positiveId = 0;
	private int negativeId = 0;
	private int neutralId = 0;
	private int contentId = 0;

	public DialogFragmentImpl()
	{
		super();
	}

	/** Title from a string resource. */
	@Override
	public void setTitle(int titleId)
	{
		this.titleId = titleId;
	}

	/** Message from a string resource. */
	@Override
	public void setMessage(int messageId)
	{
		this.messageId = messageId;
	}

	/** Message text. */
	@Override
	public void setMessage(String message)
	{
		this.messageText = message;
	}

	/** Title text. */
	@Override
	public void setTitle(String title)
	{
		this.titleText = title;
	}

	@Override
	public void setPositiveButton(int textId)
	{
		this.positiveId = textId;
	}

	/** Text of the negative button. */
	@Override
	public void setNegativeButton(int textId)
	{
		this.negativeId = textId;
	}

	/** Text of the neutral button. */
	@Override
	public void setNeutralButton(int textId)
	{
		this.neutralId = textId;
	}

	/**
	 * Layout inflated between message and buttons; set it before the view is created.
	 */
	public void setContentId(int layoutId)
	{
		this.contentId = layoutId;
	}

	@Override
	public int getDialogId()
	{
		return dialogId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Context context = inflater.getContext();
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		String title = titleText != null ? titleText : (titleId != 0 ? context.getString(titleId) : null);
		if (title != null)
		{
			TextView titleView = new TextView(context);
			titleView.setTextAppearance(android.R.style.TextAppearance_Large);
			titleView.setText(title);
			titleView.setPadding(0, 0, 0, pad);
			layout.addView(titleView);
		}

		String message = messageText != null ? messageText : (messageId != 0 ? context.getString(messageId) : null);
		if (message != null)
		{
			TextView messageView = new TextView(context);
			messageView.setId(AppResources.Ids.tvDialogMessage);
			messageView.setText(message);
			layout.addView(messageView);
		}

		if (contentId != 0)
		{
			LinearLayout content = new LinearLayout(context);
			content.setId(AppResources.Ids.custom_dialog_container);
			content.setOrientation(LinearLayout.VERTICAL);
			inflater.inflate(contentId, content, true);
			layout.addView(content);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setId(AppResources.Ids.tvDialogButtonContainer);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		addButton(buttons, neutralId, AppResources.Ids.tvDialogInputButtonNeutral, new DialogClickListener(this));
		addButton(buttons, negativeId, AppResources.Ids.tvDialogInputButtonNegative, new NegativeClickListener(this));
		addButton(buttons, positiveId, AppResources.Ids.tvDialogInputButtonPositive, new DialogPositiveClickListener(this));
		layout.addView(buttons);

		return layout;
	}

	private void addButton(LinearLayout bar, int textId, int viewId, View.OnClickListener listener)
	{
		if (textId == 0)
		{
			return;
		}
		Button button = new Button(bar.getContext());
		button.setId(viewId);
		button.setText(textId);
		button.setOnClickListener(listener);
		bar.addView(button);
	}

	/**
	 * Shows the dialog over the activity started last (else the current one), from the UI thread.
	 */
	@Override
	public void show()
	{
		Activity activity = ActivityTracker.getInstance().getStartedActivity();
		if (!(activity instanceof ActivityBase))
		{
			activity = ActivityTracker.getInstance().getCurrentActivity();
		}
		if (activity instanceof ActivityBase)
		{
			activity.runOnUiThread(new DialogShowRunnable(this, (ActivityBase) activity));
		}
		else
		{
			Logging.error("TVDialogFragImpl", "show: current activity is no ActivityBase: " + activity);
		}
	}

	@Override
	public boolean isShowing()
	{
		Dialog dialog = getDialog();
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void dismiss()
	{
		DispatchTarget.MAIN.dispatch(new Runnable()
		{
			@Override
			public void run()
			{
				if (isAdded())
				{
					dismissAllowingStateLoss();
				}
			}
		});
	}
}
