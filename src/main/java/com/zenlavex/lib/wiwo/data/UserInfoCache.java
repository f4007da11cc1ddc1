/*
 * Persists one user's login record (name, password, auto-login flag and login status) in a private
 * SharedPreferences file and reads it back. saveUser writes all four values, getUser rebuilds a
 * UserInfo from them, and exit resets only the two flags to 1 while leaving name and password in
 * place. All three methods share the same file and keys, so renaming a key in one method means
 * renaming it in all.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.bo.UserInfo;
import com.zenlavex.lib.wiwo.util.LibLog;

public class UserInfoCache {
	private static final String TAG = "UserInfoCache";
	private static final String KEY = "UserInfoCache";
	private static final String NAME = "name";
	private static final String PWD = "pwd";
	private static final String AUTO_LOGIN = "auto";
	private static final String LOGIN_STATUS = "loginStatus";

	public static void saveUser(Context context, UserInfo userInfo) {
		LibLog.d(TAG, "saveSessionId()-userInfo=" + userInfo);
		if (context == null || userInfo == null) {
			return;
		}

		String name = userInfo.getName();
		// An empty or missing name skips the write entirely, so the previously stored record stays
		// unchanged.
		if (name == null || name.length() <= 0) {
			return;
		}

		SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (editor != null) {
			editor.putString(NAME, name);
			editor.putString(PWD, userInfo.getPassword());
			editor.putInt(AUTO_LOGIN, userInfo.getAutoLogin());
			editor.putInt(LOGIN_STATUS, userInfo.getLoginStatus());
			// commit writes synchronously, so the values are stored by the time saveUser returns.
			editor.commit();
		}
	}

	public static UserInfo getUser(Context context) {
		if (context == null) {
			return null;
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return null;
		}

		// Missing entries come back as a null name and password and 1 for both flags, the same
		// flag values exit writes, so even before any saveUser call the result is a UserInfo
		// rather than null.
		String name = sharedPreferences.getString(NAME, null);
		String pwd = sharedPreferences.getString(PWD, null);
		int autoLogin = sharedPreferences.getInt(AUTO_LOGIN, 1);
		int loginStatus = sharedPreferences.getInt(LOGIN_STATUS, 1);
		
		UserInfo user = new UserInfo();
		user.setName(name);
		user.setPassword(pwd);
		user.setAutoLogin(autoLogin);
		user.setLoginStatus(loginStatus);

		return user;
	}
	
	public static void exit(Context context){
		LibLog.d(TAG, "exit()");
		if (context == null) {
			return;
		}

		SharedPreferences sp = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(AUTO_LOGIN, 1);
			editor.putInt(LOGIN_STATUS, 1);
			editor.commit();
		}
	}
}
