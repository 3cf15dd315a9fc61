/*
 * A keyboard view that shows the keyboard1 layout and sends its key events to a
 * SpecialKeyboardActionListener, which passes them on to whichever SpecialKeyHandler is plugged in
 * later.
 */
package com.ixnevan.commonresourcelib.gui;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.ixnevan.commonresourcelib.R;
import com.ixnevan.teamviewerlib.gui.keyboard.SpecialKeyHandler;
import com.ixnevan.teamviewerlib.gui.keyboard.SpecialKeyboardActionListener;

public class TVSpecialKeyboard extends KeyboardView {

    final SpecialKeyboardActionListener actionListener;

    public TVSpecialKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The argument is a Keyboard, so this calls the inherited overload rather than the one
        // below, which would hit the still-null actionListener.
        this.setKeyboard(new Keyboard(context, R.xml.keyboard1));
        this.actionListener = new SpecialKeyboardActionListener();
        this.setOnKeyboardActionListener(this.actionListener);
    }

    /**
     * Overload that swaps only the key handler; the displayed layout stays the same.
     */
    public void setKeyboard(SpecialKeyHandler keyboard) {
        this.actionListener.setKeyHandler(keyboard);
    }
}
