/*
 * Runnable that stores a target, slot index and flags, and when run passes them to dispatch with a
 * null and the target's source handle as read at that moment.
 */
package app.core;

class DeferredCall implements Runnable {
    @Override
    public void run() {
        this.target.dispatch(this.target.source.handle, null, this.slotIndex, this.flags);
    }

    final CallTarget target;
    final int slotIndex;
    final int flags;

    DeferredCall(CallTarget _target, int _slotIndex, int _flags) {
        this.target = _target;
        this.slotIndex = _slotIndex;
        this.flags = _flags;
    }
}
