package app.core;

import com.ixnevan.teamviewerlib.NativeCompress;

/**
 * The remote screen's tile cache (TVCmdDataCache), which the native decoder holds.
 */
class DataCache {
	/**
	 * Drops every cached tile, as the partner's ClearCache does.
	 */
	void clear() {
		NativeCompress.ClearTileCache();
	}
}
