package com.milelix.main;

import com.milelix.httpconn.CreateURL;
import com.milelix.httpconn.RequestHandle;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import java.util.Map;

/**
 * Sends the queued API rows (SqlLiteComm) to the Milelix server.
 */
public class MilelixService {
	/** True while a send is running; StartAPI does nothing then. */
	public static boolean Apiruning = false;

	/**
	 * Sends every queued row on a new thread and deletes those the server accepted. An accepted
	 * "active" row makes its sid the one the login data holds.
	 */
	public static synchronized void StartAPI() {
		if (Apiruning) {
			return;
		}
		Apiruning = true;
		new Thread() {
			public void run() {
				try {
					for (Map<String, String> row : SqlLiteComm.apiselectdata()) {
						if (RequestHandle.RequestDo(CreateURL.CreateApiURL(row)) != null) {
							SqlLiteComm.apideletedata(row.get("id"));
							if ("active".equals(row.get("type"))) {
								FParame._LoginData.put("sid", row.get("sid"));
							}
						}
					}
				} finally {
					Apiruning = false;
				}
			}
		}.start();
	}
}
