// Stand-in for AppIron's refusal (see AppIron.java): an error code and message.
package com.barun.appiron.android;

public class AppIronException extends Exception {
    private final int errorCode;
    private final String errorMessage;

    public AppIronException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
