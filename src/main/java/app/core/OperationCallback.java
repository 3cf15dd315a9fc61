package app.core;

public interface OperationCallback {

    void onResult(Connection2.ResultCode resultCode);
}
