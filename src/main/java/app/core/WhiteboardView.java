/*
 * A transparent, focusable drawing surface that turns touches into stroke states for a
 * WhiteboardCommandRenderer and shows or hides the soft keyboard when that renderer asks.
 * Single-pointer touches map to BEGIN, UPDATE or END and go with the input tool type to
 * renderer.handleTouch. The view observes the renderer; each notification compares
 * isKeyboardNeeded with keyboardVisible and drives a hidden KeyboardInputEdit found by id in the
 * hosting Activity. setRenderer must be called before touch or layout events arrive, and release
 * undoes the listeners and the observation.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixnevan.corelib.logging.Logging;

import app.core.AppResources.ViewIds;
import app.core.WhiteboardEnums.PenInputType;
import app.core.WhiteboardEnums.StrokeState;

import java.util.Observable;
import java.util.Observer;

public class WhiteboardView extends View implements View.OnKeyListener, View.OnTouchListener,Observer {

	private WhiteboardCommandRenderer renderer;
	/**
	 * Set from showSoftInput's result, so show and hide run only when the renderer's need differs
	 * from it.
	 */
	private boolean keyboardVisible = false;

	public WhiteboardView(Context context) {
		super(context);
		initView();
	}

	public WhiteboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WhiteboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void release() {
		// Listeners go first so no touch reaches the renderer once it is dropped; onLayout also
		// calls the renderer, so the view must not be laid out after release.
		setOnTouchListener(null);
		setOnKeyListener(null);
		if (renderer != null) {
			renderer.deleteObserver(this);
			renderer.release();
			renderer = null;
		}
	}

	private final void initView() {
		// set transparent background
		this.setBackgroundColor(Color.TRANSPARENT);

		// set TouchListener
		this.setOnTouchListener(this);
		this.setOnKeyListener(this);
		// Focus settings on view

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// only the first pointer processed
		if (event.getPointerCount() > 1) {
			// Returning false lets the event fall through to the view's own touch handling.
			return false;
		}

		PenInputType toolType = getToolType(event);

		StrokeState state;
		// Only raw DOWN, UP, CANCEL and MOVE actions reach the renderer. CANCEL ends the stroke like
		// UP; pointer actions return false.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			state = StrokeState.BEGIN;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			state = StrokeState.END;
			break;
		case MotionEvent.ACTION_MOVE:
			state = StrokeState.UPDATE;
			break;
		default:
			return false;
		}

		// Coordinates are in view pixels; the renderer's result tells Android whether the event
		// was consumed.
		return renderer.handleTouch(event.getX(), event.getY(), state, toolType);
	}

	/**
	 * needs API level 14+
	 * @param event motion Event of the touchscreen
	 * @return returns the PenInputType
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private PenInputType getToolType(MotionEvent event) {
		final int index = 0; // index is default 0, because only one pointer can draw
		switch (event.getToolType(index)){
		case MotionEvent.TOOL_TYPE_FINGER:
			return PenInputType.FINGER;
		case MotionEvent.TOOL_TYPE_STYLUS:
			return PenInputType.PEN;
		}
		// Mouse, eraser and unknown tool types all map to UDEF.
		return PenInputType.UDEF;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every key is logged and left unconsumed; while the whiteboard has focus, focus moves to
		// the hidden edit so later keys go there.
		Logging.warning("WhiteboardView", "Keycode not handled by Whiteboard: " + keyCode);
		if(this.hasFocus()){
			/* set focus to the invisible keyboard edit text */
			KeyboardInputEdit keyboardInputEdit = (KeyboardInputEdit) ((Activity)getContext()).findViewById(ViewIds.DummyKeyboardEdit);
			keyboardInputEdit.requestFocus();
		}
		return false;
	}

	public final void setRenderer(WhiteboardCommandRenderer renderer) {
		this.renderer = renderer;
		this.renderer.addObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Both lookups run on every notification; the context must be an Activity whose layout
		// holds a view with the DummyKeyboardEdit id.
		KeyboardInputEdit keyboardInput = (KeyboardInputEdit) ((Activity)getContext()).findViewById(ViewIds.DummyKeyboardEdit);
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Show keyboard if renderer wants that
		if(renderer.isKeyboardNeeded() && !keyboardVisible){
			Logging.info("WhiteboardView", "Show Keyboard");
			if(keyboardInput == null){
				Logging.error("WhiteboardView", "dummykeyboard is null");
				return;
			}

			keyboardInput.setRenderer(renderer);
			keyboardInput.setVisibility(VISIBLE);
			keyboardInput.setFocusable(true);
			keyboardInput.requestFocus();
			keyboardInput.setTextAppearance(getContext(), 0);
			// If showSoftInput refuses, keyboardVisible stays false and the next notification
			// tries again.
			keyboardVisible = imm.showSoftInput(keyboardInput,InputMethodManager.SHOW_FORCED);
		}
		else if(!renderer.isKeyboardNeeded() && keyboardVisible){
			Logging.info("WhiteboardView", "Hide Keyboard");
			  // Hiding uses the edit's window token; the edit's visibility and focus are left as
			  // they are.
			  imm.hideSoftInputFromWindow(keyboardInput.getWindowToken(), 0);
			  keyboardVisible = false;
		}
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	// The renderer gets the view's width and height, e.g. bounds 0 to 800 by 0 to 600 give 800
    	// by 600.
    	renderer.setBitmapSize(right - left, bottom - top);
	}
}
