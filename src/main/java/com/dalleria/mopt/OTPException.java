/*
 * Checked exception that carries an integer code alongside an optional message. Constructors that
 * take no code set it to 0, which getCode then returns.
 */
package com.dalleria.mopt;

public class OTPException extends Exception {
    private static final long serialVersionUID = 1;
    int code;

    public OTPException() {
        this.code = 0;
    }

    public OTPException(String message) {
        super(message);
        this.code = 0;
    }

    public OTPException(int code) {
        this.code = code;
    }

    public OTPException(String str, int code) {
        super(str);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
