/*
 * Clipboard module whose start, stop and initialise steps do nothing but succeed; each command is
 * offered to the base class first, and a TVCmdClipboard command it leaves unhandled puts its text
 * on the local clipboard.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

public class ClipboardModule extends RsModule {
	public ClipboardModule() {
		super(ModuleType.Clipboard, 1L);
	}

	@Override
	protected boolean onStart() {
		return true;
	}

	@Override
	protected boolean onStop() {
		return true;
	}

	@Override
	protected boolean onInitialize() {
		return true;
	}

	@Override
	public boolean handleTvCommand(DecodedCommand command) {
		if (super.handleTvCommand(command)) {
			return true;
		}

		switch (command.initCommandType()) {
		case TVCmdClipboard:
			handleClipboardText(command);
			return true;
		}
		return false;
	}

	@Override
	public boolean handleRsCommand(RSCommand command) {
		if (super.handleRsCommand(command)) {
			return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------------

	private void handleClipboardText(DecodedCommand command) {
		final Command3.StringParam param = command.getNullTerminatedString(TVCommandType.TextField.Text);
		// A text field of zero length leaves the clipboard untouched and only logs a warning;
		// otherwise the text is stored and an info event is raised.
		if (param.length > 0) {
			ClipboardAccess.getInstance().setText(param.value);
			triggerInfo(InfoLevel.Info, AppResources.Strings.rs_event_clipboard);
		} else {
			Logging.warning("ModuleClipboard", "received clipboard with no text");
		}
	}

}
