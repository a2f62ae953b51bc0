/*
 * Callback reporting named progress, success with content and key, or failure.
 */
package com.pelvevo.sdk.bean;

public interface UpDataReq {

	public void onSuccess(String cont, String key);

	public void onProgress(String name, int progress);

	public void onFailure(String error);
}
