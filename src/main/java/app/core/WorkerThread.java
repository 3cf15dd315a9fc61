/*
 * Thread whose run sends the owning process module's list of running processes once, then ends.
 */
package app.core;

class WorkerThread extends Thread {

    WorkerThread(ProcessModule host) {
        super();
        owner = host;
    }

    @Override
    public void run() { 
        owner.sendRunningProcesses();
    }

    final ProcessModule owner;
}
