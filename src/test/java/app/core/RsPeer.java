package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: the supporter's side of an incoming remote-support session. It builds
 * IncomingRemoteSupportSession as CommandHandler.createSession does (then startSession), hands it commands
 * as the command handler delivers them (handle(new RSCommand(cmd)) and onEvent(new
 * DecodedCommand(cmd))), and records what the session sends: RS commands on the session's own
 * command route (setCommandRouter), TV commands at onPacket, where the session passes module
 * packets on to its command handler.
 */
public class RsPeer implements RsCommandSender {
	public final List<Command3> sent = new CopyOnWriteArrayList<Command3>();
	public final IncomingRemoteSupportSession session;
	/** The texts of the info events (EVENT_RS_INFO_MESSAGE) the modules raised, in order. */
	public final List<String> infos = new CopyOnWriteArrayList<String>();
	private final EventListener infoRecorder = (type, data) -> infos.add(data.getString(EventKeys.EP_RS_INFO_MESSAGE));

	/** licenceFlags as a master login grants them (LicenseManager.setExtraFeatures), 0 for none. */
	public RsPeer(int licenceFlags) {
		ModuleManager.destroy();
		LicenseManager.getInstance().reset();
		if (licenceFlags != 0)
			LicenseManager.getInstance().setExtraFeatures(licenceFlags);
		session = new IncomingRemoteSupportSession(null) {
			@Override
			public void onPacket(DecodedCommand cmd) {
				sent.add(cmd);
			}
		};
		session.setCommandRouter(this);
		session.startSession();
		EventBus.getInstance().addListener(infoRecorder, EventBus.EventType.EVENT_RS_INFO_MESSAGE);
	}

	@Override
	public void sendRsCommand(RSCommand cmd) {
		sent.add(cmd);
	}

	@Override
	public void sendRsCommandQueued(RSCommand cmd) {
		sent.add(cmd);
	}

	/** Delivers an RS command as CmdDataHandler/StreamCommandHandler do. */
	public void deliver(RSCommand cmd) {
		session.handle(new RSCommand((Command3) cmd));
	}

	/** Delivers a TV command as CmdDataHandler/StreamCommandHandler do. */
	public void deliver(DecodedCommand cmd) {
		session.onEvent(new DecodedCommand((Command3) cmd));
	}

	/** Request, discover all, setup complete: the session runs, then subscribes and starts the types. */
	public RsPeer runWith(ModuleType... types) {
		RSCommand req = new RSCommand(RSCommandType.RSCmdRequestSession);
		req.setInt(RSCommandType.ProtocolFeaturesField.ProtocolVersion, 2);
		req.setLong(RSCommandType.ProtocolFeaturesField.FeatureFlags, 1L);
		deliver(req);
		deliver(ints(new RSCommand(RSCommandType.RSCmdDiscoverModules), RSCommandType.SingleModuleTypeField.ModuleType, ModuleType.All.getId()));
		deliver(new RSCommand(RSCommandType.RSCmdSetupCompleteResponse));
		if (types.length > 0)
			subscribe(types);
		return this;
	}

	/** Subscribes the module types with all their flags and confirms them, as the supporter does. */
	public void subscribe(ModuleType... types) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<Long> flags = new ArrayList<Long>();
		for (ModuleType t : types) {
			ids.add(t.getId());
			flags.add(-1L);
		}
		RSCommand sub = new RSCommand(RSCommandType.RSCmdSubscribeModules);
		sub.setVector(RSCommandType.ModuleFlagsField.ModuleTypes, ids, Command3.intSerializer);
		sub.setVector(RSCommandType.ModuleFlagsField.ModuleFeatureFlags, flags, Command3.longSerializer);
		deliver(sub);
		RSCommand conf = new RSCommand(RSCommandType.RSCmdSubscribeModulesConfirmed);
		conf.setVector(RSCommandType.ModuleTypeListField.ModuleTypes, ids, Command3.intSerializer);
		deliver(conf);
	}

	public static RSCommand ints(RSCommand cmd, Command3.ParamKey key, int... values) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int v : values)
			list.add(v);
		cmd.setVector(key, list, Command3.intSerializer);
		return cmd;
	}

	/** The RS commands of one type sent so far. */
	public List<RSCommand> sentRs(RSCommandType type) {
		List<RSCommand> out = new ArrayList<RSCommand>();
		for (Command3 c : sent)
			if (c instanceof RSCommand && ((RSCommand) c).initCommandType() == type)
				out.add((RSCommand) c);
		return out;
	}

	/** The TV commands of one type sent so far. */
	public List<DecodedCommand> sentTv(TVCommandType type) {
		List<DecodedCommand> out = new ArrayList<DecodedCommand>();
		for (Command3 c : sent)
			if (c instanceof DecodedCommand && ((DecodedCommand) c).initCommandType() == type)
				out.add((DecodedCommand) c);
		return out;
	}

	/** Waits (main looper running) until an RS command of the type was sent; returns the last one. */
	public RSCommand awaitRs(RSCommandType type, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			List<RSCommand> l = sentRs(type);
			if (!l.isEmpty())
				return l.get(l.size() - 1);
			Thread.sleep(20);
		}
		return null;
	}

	/** Ends the session from this side's point of view (network loss) and drops the modules. */
	public void close() {
		EventBus.getInstance().removeListener(infoRecorder);
		if (session.getState() != LifecycleAware.SessionState.ended)
			session.reset();
		if (session.getState() != LifecycleAware.SessionState.ended)
			session.reset();
		ModuleManager.destroy();
		LicenseManager.getInstance().reset();
	}
}
