/*
 * A remote-session module that answers an open-URI command: it reads a null-terminated URL string
 * from the command and passes it to ByteEncoder.openUri. Its lifecycle hooks do nothing and
 * succeed.
 */
package app.core;

import app.core.Command3.StringParam;
import app.core.RSCommandType.UrlField;

public class OpenUriCommand extends RsModule {

	public OpenUriCommand() {
		super(ModuleType.OpenUri, 1L);
	}

	@Override
	protected boolean onInitialize() {
		return true;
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
  public boolean handleRsCommand(RSCommand rsCommand) {
    // Commands the base class handles are consumed there first.
    if (super.handleRsCommand(rsCommand)) {
      return true;
    }

    final RSCommandType cmdType = rsCommand.initCommandType();
    switch (cmdType) {
    case RSCmdOpenUri:
      handleDiscoverFeatures(rsCommand);
      return true;
    }
    
    // Message wasn't handled by this module
    return false;
  }

	private void handleDiscoverFeatures(final RSCommand rsCommand) {
		UrlField fUrlField = UrlField.url;
		StringParam parameter = rsCommand.getNullTerminatedString(fUrlField);
		// An empty URL string is ignored, so nothing is opened.
		if(parameter.length > 0) {
		  ByteEncoder.openUri(parameter.value); 
		}
	}

}
