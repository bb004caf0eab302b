package com.milelix.httpconn;

import com.milelix.tools.FParame;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Milelix server's JSON answers: {"status":1,...} when accepted, {"status":0,
 * "message":...} when refused.
 */
public class RequestHandle {

	/**
	 * Fills FParame from the app config. False, with FParame.ErrorString saying why, for a body
	 * that is not JSON or that the server refused.
	 */
	public static boolean RequestAppInfoHandleDo(String Request) {
		try {
			JSONObject json = Accepted(Request);
			if (json == null) {
				return false;
			}
			FParame.BasicUrl = json.getString("basic_url");
			FParame.RunsPayURL = json.getString("runspay_url");
			FParame.serviceURL = json.getString("service_url");
			FParame.NoteURL = json.getString("note_url");
			FParame.CookieDomain = json.getString("cookie_domain");
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.startsWith("fb_share_") || key.startsWith("fb_invite_")) {
					FParame._appData.put(key, json.getString(key));
				}
			}
			JSONArray servers = json.getJSONArray("server_list");
			TreeMap<Integer, String> list = new TreeMap<Integer, String>();
			for (int i = 0; i < servers.length(); i++) {
				list.put(i, servers.getJSONObject(i).toString());
			}
			FParame._FServerList = list;
			FParame.FirstLogin = "1".equals(json.optString("first_login"));
			FParame.FirstLoginServerId = json.optString("first_login_sid");
			return true;
		} catch (JSONException e) {
			FParame.ErrorString = "app config error: " + e.getMessage();
			return false;
		}
	}

	/**
	 * GETs url on the calling thread: the answer when the server accepted it, else null with
	 * FParame.ErrorString saying why.
	 */
	public static JSONObject RequestDo(String url) {
		try {
			return Accepted(HttpConnect.GetSync(url));
		} catch (IOException | JSONException e) {
			FParame.ErrorString = e.toString();
			return null;
		}
	}

	private static JSONObject Accepted(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		if (json.optInt("status") != 1) {
			FParame.ErrorString = json.optString("message", "refused by the server");
			return null;
		}
		return json;
	}
}
