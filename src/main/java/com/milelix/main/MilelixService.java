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
	public static boolean ApiRunning = false;

	/** Held while a batch is sent, so that batches run one at a time and no row goes twice. */
	private static final Object SENDING = new Object();

	/**
	 * Sends every queued row on a new thread and deletes those the server accepted. An accepted
	 * "active" row makes its sid the one the login data holds.
	 */
	public static synchronized void StartAPI() {
		if (ApiRunning) {
			return;
		}
		ApiRunning = true;
		new Thread() {
			public void run() {
				try {
					synchronized (SENDING) {
						boolean sent;
						do { // again while rows are accepted, for those queued during the batch
							sent = false;
							for (Map<String, String> row : SqlLiteComm.apiselectdata()) {
								if (RequestHandle.RequestDo(CreateURL.CreateApiURL(row)) != null) {
									SqlLiteComm.apideletedata(row.get("id"));
									sent = true;
									if ("active".equals(row.get("type"))) {
										FParame._LoginData.put("sid", row.get("sid"));
									}
								}
							}
						} while (sent);
					}
				} finally {
					ApiRunning = false;
				}
			}
		}.start();
	}
}
