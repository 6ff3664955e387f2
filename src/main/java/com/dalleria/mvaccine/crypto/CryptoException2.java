package com.dalleria.mvaccine.crypto;

public final class CryptoException2 extends Exception {
	private static final long serialVersionUID = 1L;
	public CryptoException2() {
	}
	public CryptoException2(String msg) {
		super(msg);
	}
	public CryptoException2(int code) {
		super(Integer.toString(code));
	}
}
