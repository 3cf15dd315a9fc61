/*
 * Runs one background thread that multiplexes nonblocking channels on a single NIO selector; the
 * selector is opened and the thread started when the class loads. Callers record the interest ops
 * they want for each SelectableHandler. The thread's loop blocks in select, hands each ready key
 * to the handler attached to it, and then applies the recorded ops. A handler without a key gets
 * its channel registered with the handler as attachment, a valid key gets its ops replaced, and an
 * invalid key is dropped. Both maps are shared between callers and the loop thread.
 */
package app.core;

import com.ixnevan.corelib.logging.Logging;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton Multiplexer for SelectableChannel(s).<br>
 * Interest ops set with {@link #setInterestOps(SelectableHandler, int)}
 * are applied on the next possible loop run.
 */
public final class ConnectionHandler extends Thread {

    /**
     * Singleton
     */
    private final static ConnectionHandler instance = new ConnectionHandler();

    /**
     * Null if Selector.open failed. In that case the thread is never started and both setters skip
     * the wakeup.
     */
    private final Selector selector;

    /**
     * Desired ops per handler as recorded by callers. An entry stays until its key turns invalid
     * or registration fails on a closed channel, and the loop reapplies every entry on each pass.
     */
    private final ConcurrentHashMap<SelectableHandler, Integer> interestOps;
    /**
     * Caching of the registered keys.
     */
    private final ConcurrentHashMap<SelectableHandler, SelectionKey> registeredKeys;


    /**
     * Private Singleton Constructor.
     */
    private ConnectionHandler() {
        interestOps = new ConcurrentHashMap<SelectableHandler, Integer>();
        registeredKeys = new ConcurrentHashMap<SelectableHandler, SelectionKey>();
        Selector tempSelector = null;
        try {
            // prevent IPV6 connections
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
            tempSelector = Selector.open();
        } catch (IOException e) {
            Logging.error("ConnectionHandler", "exception caught when creating selector");
            e.printStackTrace();
        } finally {
            // Assigned in finally so that the final field is set exactly once, to null when open
            // threw.
            selector = tempSelector;
        }

        if (selector != null) {
            start();
        } else {
            Logging.error("ConnectionHandler", "ConnectionHandler - creation failed");
        }
    }

    /**
     * Singleton Accessor
     *
     * @return the one and only ConnectionHandler
     */
    public static ConnectionHandler getInstance() {
        return instance;
    }

    /**
     * Sets the interest ops for given SelectableHandler, this change
     * is done on next possible loop run.
     *
     * @param handler the handler for which the ops has to be changed.
     * @param ops     interest ops for list
     */
    public final void setInterestOps(SelectableHandler handler, int ops) {
        // A put replaces any earlier value for the handler, so only the latest ops reach the loop.
        // The wakeup makes a blocked select return, so the change is applied without waiting for
        // I/O.
        interestOps.put(handler, ops);
        if (selector != null) {
            selector.wakeup();
        }
    }

    /**
     * Sets the interest ops for an already known SelectableHandler. This change
     * is done on next possible loop run or immediately by waking up the selector
     * depending on wakeup.
     *
     * @param handler the handler for which the ops has to be changed.
     * @param ops     interest ops for list
     * @param wakeup  if this has to wake up the selector or not
     */
    public final void setInterestOpsAndWake(SelectableHandler handler, final int ops, boolean wakeup) {
        // Unlike setInterestOps, this only updates handlers already present in interestOps; an
        // unknown handler is logged and not added. With wakeup false, the new ops wait until
        // select returns for some other reason.
        if (interestOps.get(handler) != null) {
            interestOps.put(handler, ops);
        } else {
            Logging.error("ConnectionHandler", "setOperations unknown " + handler);
        }
        if (wakeup && selector != null) {
            selector.wakeup();
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("ConnectionHandler");

        // Interrupting the thread also makes a blocked select return, so the loop can see the
        // interrupt and exit.
        while (!isInterrupted()) {
            if (selector == null) {
                Logging.error("ConnectionHandler", "!!! selector is null !!!");
                return;
            }
            // Stays 0 when select throws. That skips key dispatch but still applies the pending
            // interest ops below.
            int keysReady = 0;
            try {
                keysReady = selector.select();
            } catch (IOException e) {
                Logging.error("ConnectionHandler", "select() " + e.getMessage());
                e.printStackTrace();
            } catch (ClosedSelectorException e) {
                Logging.error("ConnectionHandler", "select() " + e.getMessage());
                e.printStackTrace();
            } catch (CancelledKeyException e) {
                Logging.error("ConnectionHandler", "select() " + e.getMessage());
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                Logging.error("ConnectionHandler", "select() " + e.getMessage());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Logging.error("ConnectionHandler", "select() " + e.getMessage());
                e.printStackTrace();
            }

            if (keysReady > 0) {
                try {
                    Set<SelectionKey> selectedKeys = selector.selectedKeys();
                    for (SelectionKey selectedKey : selectedKeys) {
                        ((SelectableHandler) selectedKey.attachment()).handleKey(selectedKey);
                    }
                    // The selector never removes keys from the selected set by itself. Without
                    // this clear, the same keys would be dispatched again on the next pass.
                    selectedKeys.clear();
                } catch (ClosedSelectorException e) {
                    Logging.error("ConnectionHandler", "selectedKeys() " + e.getMessage());
                    e.printStackTrace();
                } catch (CancelledKeyException e) {
                    Logging.error("ConnectionHandler", "selectedKeys() " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Registration and op changes happen on this thread. A register call from another
            // thread can block while this thread sits in select on the same selector.
            if (interestOps.size() > 0) {
                Set<Map.Entry<SelectableHandler, Integer>> entrySet = interestOps.entrySet();
                for (Iterator<Map.Entry<SelectableHandler, Integer>> iterator = entrySet.iterator(); iterator.hasNext(); ) {
                    Map.Entry<SelectableHandler, Integer> entry = iterator.next();
                    SelectableHandler handler = entry.getKey();
                    final int ops = entry.getValue();

                    SelectionKey key = registeredKeys.get(handler);
                    if (key == null) {
                        try {
                            SelectableChannel channel = handler.getChannel();
                            if (channel != null) {
                                // The handler is attached to the key, which is how dispatch above
                                // finds it. A null channel creates no key, so registration is
                                // tried again on the next pass.
                                key = channel.register(selector, ops, handler);
                                registeredKeys.put(handler, key);
                            }
                        } catch (ClosedChannelException e) {
                            Logging.error("ConnectionHandler", "channel register " + e.getMessage());
                            e.printStackTrace();
                            // A closed channel can never register, so the handler is dropped
                            // entirely. The other registration errors keep the entry, so it is
                            // retried on the next pass.
                            iterator.remove();
                            registeredKeys.remove(handler);
                            continue;
                        } catch (CancelledKeyException e) {
                            Logging.error("ConnectionHandler", "channel register " + e.getMessage());
                            e.printStackTrace();
                            continue;
                        } catch (IndexOutOfBoundsException e) {
                            Logging.error("ConnectionHandler", "channel register " + e.getMessage());
                            e.printStackTrace();
                            continue;
                        }
                    } else if (key.isValid()) {
                        // A valid key has its ops overwritten with the recorded value on every
                        // pass, even when that value is unchanged.
                        key.interestOps(ops);
                    } else {
                        // An invalid key (its channel closed or the key cancelled) has both map
                        // entries removed and its attachment cleared, so the key no longer
                        // references the handler.
                        iterator.remove();
                        registeredKeys.remove(handler);
                        key.cancel();
                        key.attach(null);
                    }
                }
            }
        }

        // Reached after interruption. Closing the selector deregisters its keys, and both maps are
        // emptied.
        try {
            if (selector != null) {
                selector.close();
            }
            interestOps.clear();
            registeredKeys.clear();
        } catch (IOException e) {
            Logging.error("ConnectionHandler", "caught exception on close selector");
            e.printStackTrace();
        }
    }

}
