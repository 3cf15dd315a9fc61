package app.core;

public interface OperationCallback {

    void onResult(Operation.ResultCode resultCode);
}
