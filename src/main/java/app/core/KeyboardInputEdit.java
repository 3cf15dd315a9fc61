package app.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Hidden edit that receives the soft keyboard for the whiteboard text tools. Typed text is handed
 * to the renderer character by character and the field is emptied again; enter, delete, tab and
 * the digit keys are handed over as key codes.
 */
public class KeyboardInputEdit extends EditText implements TextWatcher
{
	private WhiteboardCommandRenderer renderer;

	public KeyboardInputEdit(Context context)
	{
		super(context);
		addTextChangedListener(this);
	}

	public KeyboardInputEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addTextChangedListener(this);
	}

	public KeyboardInputEdit(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addTextChangedListener(this);
	}

	public final void setRenderer(WhiteboardCommandRenderer renderer)
	{
		this.renderer = renderer;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (renderer != null && isToolKey(keyCode))
		{
			renderer.handleKeyCode(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private static boolean isToolKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_TAB
			|| (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (s.length() == 0)
			return;
		String typed = s.toString();
		// Clearing runs this method again with an empty text, which returns above.
		s.clear();
		if (renderer == null)
			return;
		for (int i = 0; i < typed.length(); i++)
		{
			renderer.handleChar(typed.charAt(i));
		}
	}
}
