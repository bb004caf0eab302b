package com.milelix.listener;

import java.util.TreeMap;

/**
 * The game's answers to the SDK login: the server list (multi-server mode), the logged-in user,
 * errors, and the end of the config load.
 */
public interface MilelixLoginListener {
	void SendServerList(TreeMap<Integer, String> serverlist, Boolean FirstLogin, int FirstLogin_ServerId);

	void onUserLogin(String openid, int usid, String login_time, String login_sign, String app_id);

	void onError(String message);

	void onLoadingComplete();
}
