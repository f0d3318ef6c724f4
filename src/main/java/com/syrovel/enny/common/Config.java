/*
 * Holds the current user for the whole process as a lazily created singleton. setUserInfo caches a
 * User and saves it as Gson JSON wrapped by Cipher.encode under KEY_USER_INFO. It also copies the
 * user's two notify flags and language option into their own keys. getUserInfo restores the cached
 * value from storage on first use, and resetUserInfo clears the cache and the stored login data.
 * isGuest and isPremium read only the cache, so they reflect storage only after getUserInfo or
 * setUserInfo has run.
 */
package com.syrovel.enny.common;

import android.content.Context;
import android.text.TextUtils;

import com.syrovel.enny.model.User;
import com.syrovel.enny.storage.StorageManager;
import com.google.gson.Gson;

public class Config {

	public interface Language {
		int ENGLISH = 1;
		int JAPANESE = 2;
	}

	public static final boolean IS_DEV = false;
	public static final boolean DEBUG = false;

	/**
	 * Evaluates to 86,400,000 ms. The int product stays below Integer.MAX_VALUE, so it does not
	 * overflow before widening to long.
	 */
	private static final long USER_INFO_UPDATE_INTERVAL = 1 * 24 * 60 * 60 * 1000;// 24 hour

	private static Config sInstance;

	private User mUserInfo;

	public static Config getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		sInstance = new Config();
		return sInstance;
	}

	/**
	 * Reads storage only while the cache is null. If nothing is stored, it returns null, which
	 * isGuest counts as a guest.
	 */
	public User getUserInfo(Context context) {
		if (mUserInfo == null) {
			restoreUserInfoSetting(context);
		}

		return mUserInfo;
	}

	public synchronized boolean setUserInfo(Context context, User user) {

		if (context == null || user == null) {
			return false;
		}

		mUserInfo = user;
		// save notification setting value
        StorageManager.setBooleanValue(context, Const.Storage.KEY_DISCUSS_NOTIFICATION, mUserInfo.getThreadNotifySetting());
        StorageManager.setBooleanValue(context, Const.Storage.KEY_LOCAL_NOTIFICATION_USABILITY, mUserInfo.getLocalNotifySetting());
        StorageManager.setValue(context, Const.Storage.KEY_DISCUSS_LANGUAGE, String.valueOf(mUserInfo.getLanguageOption()));

		// The JSON is Base64-wrapped before it is saved, and restoreUserInfoSetting undoes the two
		// steps in reverse order.
		String jsonValue = new Gson().toJson(user);
		jsonValue = Cipher.encode(jsonValue);

		return StorageManager.setValue(context, Const.Storage.KEY_USER_INFO, jsonValue);
	}

	public void resetUserInfo(Context context) {

		if (context == null) {
			return;
		}

		// Clearing the cache makes isGuest true. Because the stored key is also deleted, a later
		// getUserInfo stays null.
		mUserInfo = null;
		StorageManager.deleteValue(context, Const.Storage.KEY_USER_INFO);
		StorageManager.deleteValue(context, Const.Storage.KEY_USER_LOGIN_METHOD);
		StorageManager.deleteValue(context, Const.Storage.KEY_USER_LOGIN_LAST_SESSION);
	}

	public boolean isGuest() {
		return mUserInfo == null;
	}

	/**
	 * Compares seconds with seconds. For example, a premiumUntil of 500 against a clock of 400,000
	 * ms (400 s) gives true.
	 */
	public boolean isPremium() {
		if (mUserInfo == null)
			return false;
		// premium end is stored in unix seconds
		return (mUserInfo.getPremiumUntil() > System.currentTimeMillis() / 1000L);
	}

	public boolean setLoginMethod(Context context, String loginMethod) {

		if (context == null || TextUtils.isEmpty(loginMethod)) {
			return false;
		}

		return StorageManager.setValue(context, Const.Storage.KEY_USER_LOGIN_METHOD, loginMethod);
	}

	public boolean setLastLoginSession(Context context, String lastSession) {

		if (context == null || TextUtils.isEmpty(lastSession)) {
			return false;
		}

		return StorageManager.setValue(context, Const.Storage.KEY_USER_LOGIN_LAST_SESSION, lastSession);
	}

	private void restoreUserInfoSetting(Context context) {
		if (context == null) {
			return;
		}

		String jsonValue = StorageManager.getStringValue(context, Const.Storage.KEY_USER_INFO);

		if (TextUtils.isEmpty(jsonValue)) {
			return;
		}

		jsonValue = Cipher.decode(jsonValue);

		Gson gson = new Gson();
		mUserInfo = gson.fromJson(jsonValue, User.class);
	}

	// the dialog is shown at most three times
	public boolean isShowDialogEup399(Context context) {
		return StorageManager.getIntValue(context, Const.Storage.KEY_EUP_399, 0) < 3;
	}

	/**
	 * Adds one to the counter that isShowDialogEup399 reads, so after the third call that check
	 * returns false.
	 */
	public void setShowDialogEup399(Context context) {
		StorageManager.setIntValue(context, Const.Storage.KEY_EUP_399, StorageManager.getIntValue(context, Const.Storage.KEY_EUP_399, 0) + 1);
	}
}
