/*
 * Casts each monitor value to String and appends it to the owning SystemLogsModule's log, ignoring
 * index and type.
 */
package app.core;

class StringDataListener implements MonitorDataListener {
	final SystemLogsModule owner;
	
	StringDataListener(SystemLogsModule owner) {
		this.owner = owner;
	}

	@Override
	public void onMonitorData(int index, SystemInfoType type, TypedValue value) {
		final String log = (String)value.getValue();
		owner.appendLog(log);
	}
}
