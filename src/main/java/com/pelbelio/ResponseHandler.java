/*
 * Declares hooks to start a request, validate its response, deliver a result and toggle loading.
 */
package com.pelbelio;

public interface ResponseHandler {
	void onStart();
	boolean onValidate(String response, String popupType, String extra);
	void onResult(Object data);
	void showLoading();
	void hideLoading();
}
