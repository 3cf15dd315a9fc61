/*
 * Runnable wrapper that calls the connection's doWrite, so a write can be scheduled anywhere a
 * Runnable is accepted.
 */
package app.core;

class CallbackRunnable implements Runnable {

    final TcpConnection handler;

    CallbackRunnable(TcpConnection handler)
    {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.doWrite();
    }
}
