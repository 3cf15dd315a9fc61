/*
 * Keeps a per-controller table of flags, each a SystemInfoType mapped to a boolean, and hands
 * results back to an AuthCallback. Subclasses decide which flags they accept through canHandle and
 * handleFlag. They read and write flags with the protected helpers and report results through
 * dispatch, which wraps the owner, the flag and the value in a FlowTask. clearFlags resets every
 * flag and then calls the subclass hook onReset.
 */
package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AbstractFlowController {
        /**
         * Every flag passed in is registered with the value false, and hasFlag later reports only
         * these keys. A null callback or a null flag array is rejected with
         * IllegalArgumentException.
         */
        public AbstractFlowController(AuthCallback callback, SystemInfoType[] flags) {
            if (callback == null || flags == null) {
                throw new IllegalArgumentException();
            }
            this.owner = callback;
            Map<SystemInfoType, Boolean> map = new ConcurrentHashMap<SystemInfoType, Boolean>(flags.length);
            for (SystemInfoType flag : flags) {
                map.put(flag, false);
            }
            this.flags = map;
        }

        /**
         * A flag that was never registered has no entry, so it reads as false rather than
         * throwing.
         */
        protected final boolean isFlagSet(SystemInfoType flag) {
            Boolean value = flags.get(flag);
            return value != null ? value : false;
        }

        /**
         * Locks the map itself, the same monitor clearFlags holds. A scan cannot run between
         * clearFlags' reset loop and its onReset call.
         */
        protected final boolean anyFlagSet() {
            synchronized (flags) {
                for (SystemInfoType type : flags.keySet()) {
                    if (flags.get(type)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * A flag that was not passed to the constructor gets added here, and from then on hasFlag
         * reports true for it. A null flag is ignored.
         */
        protected final void setFlag(SystemInfoType flag, boolean value) {
            if (flag != null) {
                flags.put(flag, value);
            }
        }

        /**
         * With startThread true, the task goes to the static single-thread executor shared by all
         * controllers, so those callbacks run one at a time in submission order. Otherwise it is
         * handed to DispatchTarget.CACHEDTHREADPOOL.
         */
        protected final void dispatch(SystemInfoType flag, TypedValue value, boolean startThread) {
            if (startThread) {
                EXECUTOR.execute(new FlowTask(owner, flag, value));
            } else {
                DispatchTarget.CACHEDTHREADPOOL.dispatch(new FlowTask(owner, flag, value));
            }
        }

        protected final void dispatch(SystemInfoType flag, TypedValue value) {
            dispatch(flag, value, false);
        }

        public final boolean hasFlag(SystemInfoType flag) {
            return flags.containsKey(flag);
        }

        protected abstract void onReset();

        public abstract void handleFlag(SystemInfoType flag);

        public abstract boolean canHandle(SystemInfoType flag);

        /**
         * The map monitor is held through onReset, so the subclass hook runs while anyFlagSet is
         * blocked.
         */
        public final void clearFlags() {
            synchronized (flags) {
                for (SystemInfoType type : flags.keySet()) {
                    flags.put(type, false);
                }
                onReset();
            }
        }

        /**
         * Created once per class load, so every controller instance shares this single worker
         * thread.
         */
        private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

        private final Map<SystemInfoType, Boolean> flags;
        private final AuthCallback owner;

        /**
         * Holds the three dispatch arguments so the callback can run later on another thread,
         * where it calls owner.onAuthResponse(flag, value).
         */
        static class FlowTask implements Runnable {
            private final AuthCallback owner;
            private final SystemInfoType flag;
            private final TypedValue value;

            FlowTask(AuthCallback owner, SystemInfoType flag, TypedValue value) {
                this.owner = owner;
                this.flag = flag;
                this.value = value;
            }

            @Override
            public void run() {
                this.owner.onAuthResponse(flag, value);
            }
        }
    }
