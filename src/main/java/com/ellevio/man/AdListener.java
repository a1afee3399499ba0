package com.ellevio.man;

public interface AdListener {

	/**
	 * Every callback takes the AdManView or AdManPage that reports it, then the id of its AdData.
	 */
	void onAdSuccessCode(Object o, String id, String type, String status, String message);

	void onAdFailCode(Object o, String id, String type, String status, String message);

	void onAdErrorCode(Object o, String id, String type, String status, String message);

	void onAdEvent(Object o, String id, String type, String status, String message);

	void onPermissionSetting(Object o, String id);
}
