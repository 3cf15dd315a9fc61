package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum DispatchTarget {

    MAIN(new MainDispatcher()),
    CACHEDTHREADPOOL(new PooledDispatcher()),
    ;

    private final Dispatcher dispatcher;

    DispatchTarget(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void dispatch(Runnable runnable) {
        dispatcher.dispatch(runnable);
    }

    static final class PooledDispatcher implements Dispatcher {

        private final static Executor executor = Executors.newCachedThreadPool();

        private PooledDispatcher() {
        }

        @Override
        public void dispatch(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    static final class MainDispatcher implements Dispatcher {

        private final static Handler handler = new Handler(Looper.getMainLooper());

        private MainDispatcher() {
        }

        @Override
        public void dispatch(Runnable runnable) {
            if (ByteEncoder.isMainThread()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    interface Dispatcher {
        void dispatch(Runnable runnable);
    }
}
