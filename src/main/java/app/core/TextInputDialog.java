/*
 * Dialog fragment that shows a one-line text field prefilled with a given string and lets callers
 * read back what the user typed.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixnevan.corelib.logging.Logging;

@SuppressLint("ValidFragment")
public class TextInputDialog extends DialogFragmentImpl
{
  private EditText textField = null;
  /**
   * Held only until onCreateView copies it into the field.
   */
  private String text = "";

  /**
   * The framework needs a no-argument constructor to recreate fragments. Creation through it
   * starts with empty text.
   */
  public TextInputDialog() {
    super();
  }

  public TextInputDialog(String text) {
    super();
    this.text = text;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    setContentId(R.layout.dialog_fragment_lineinput);

    View v = super.onCreateView(inflater, container, savedInstanceState);

    textField = (EditText) v.findViewById(R.id.LineInputText);
    textField.setText(text);

    return v;
  }

  /**
   * Before the view exists, this returns the empty string and logs an error.
   */
  public String getText()
  {
    String retVal = "";

    if (textField != null)
      retVal = String.valueOf(textField.getText());
    else
      Logging.error("TVDialogTextInput", "textfield is null!");

    return retVal;
  }
}
