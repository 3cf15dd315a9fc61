/*
 * Watches whether the external SD path is writable and dispatches ExternalDiskMounted only when
 * that state changes. The outer class registers for that single info type and supplies a
 * DiskMountTask as its monitor. The task resolves the path in onStart before calling the base
 * start, checks it on each tick, and clears it on stop.
 */
package app.core;

class ExternalDiskMonitor extends ToggledObserver {

    public ExternalDiskMonitor(AuthCallback mh) {
        super(mh, new SystemInfoType[]{SystemInfoType.ExternalDiskMounted});
    }

    @Override
    protected MonitorBase createMonitor() {
        return new DiskMountTask();
    }

    class DiskMountTask extends PeriodicMonitor {

        private BooleanValue previousState = null;
        private String mountPath = null;

        @Override
        protected void onStart() {
            mountPath = ExternalStorageUtils.getExternalSdPath();
            super.onStart();
        }

        @Override
        protected void onStop2() {
            this.mountPath = null;
            super.onStop2();
        }

        @Override
        protected void onTick() {
            checkMount();
        }

        private void checkMount() {
            boolean writable = ExternalStorageUtils.isPathWritable(mountPath);
            BooleanValue bv = new BooleanValue(writable);
            if (hasChanged(bv)) {
                ExternalDiskMonitor.this.dispatch(SystemInfoType.ExternalDiskMounted, bv);

            }
        }

        /**
         * Returns true on the first check (previousState null) and on each flip, storing the new
         * state; e.g. readings true, true, false dispatch only the first and third.
         */
        private boolean hasChanged(BooleanValue currentState) {

            if (previousState == null || previousState.booleanValue() != currentState.booleanValue()) {
                previousState = currentState;
                return true;
            }

            return false;
        }

    }

}
