package com.pelbelio;

public interface ResponseHandler {
	void onStart();
	boolean onValidate(String code, String msg, String result);
	void onResult(Object data);
	void showLoading();
	void hideLoading();
}
