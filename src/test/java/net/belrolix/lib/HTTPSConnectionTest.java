/*
 * Runs two queued HTTPS GETs through HTTPSConnection against a local server. The server serves
 * files from the app's files dir and is built with the same user name and password that the
 * requests carry. One request fetches a 70000-byte file and the other a missing path. The listener
 * callbacks append strings to a shared list, and the test waits until three entries arrive.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameHttpsServer;
import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class HTTPSConnectionTest {

	/**
	 * Builds request seq for url; its listener sums streamed bytes and reports seq:streamed:length
	 * once the data is complete. Matching numbers show the streamed chunks add up to the whole
	 * body.
	 */
	private static HTTPSRequest get(int seq, String url, List<String> got) {
		HTTPSRequest req = new HTTPSRequest(1, seq, url);
		req.username = "player";
		req.password = "pw";
		req.sourceHandler = new Handler(Looper.getMainLooper());
		req.callback = new HTTPSListener() {
			int streamed;
			public void onReceivedStream(byte[] stream, int len) { streamed += len; }
			public void onReceivedData(HTTPSRequest r) { got.add(r.sequence + ":" + streamed + ":" + r.data.length); }
			public void onLengthHint(int len) { got.add(seq + ":hint " + len); }
			public void onError(HTTPSRequest r, String msg) { got.add(r.sequence + ":error " + msg); }
		};
		return req;
	}

	@Test
	public void queuedHttpsGets() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File root = app.getFilesDir();
		Files.write(new File(root, "save.dat").toPath(), new byte[70000]); // more than one 51200-byte read
		GameHttpsServer server = new GameHttpsServer(root, "player", "pw");
		server.start();
		try {
			HTTPSConnection.Initialize(app);
			// The list is written by the callbacks and read by the test's polling, hence the
			// copy-on-write list.
			List<String> got = new CopyOnWriteArrayList<String>();
			HTTPSConnection.GetInstance().pushCommand(get(1, server.url("save.dat"), got)); // right after Initialize
			HTTPSConnection.GetInstance().pushCommand(get(2, server.url("none.dat"), got));
			// Processing of the two queued commands starts only here.
			HTTPSConnection.GetInstance().postHTTPSEvent();
			Host.until(() -> got.size() == 3);
			// The length hint for request 1 comes before its data.
			assertEquals("1:hint 70000", got.get(0));
			assertEquals("1:70000:70000", got.get(1));
			// A missing path ends in onError carrying the FileNotFoundException text, not in
			// onReceivedData.
			assertTrue(got.get(2), got.get(2).startsWith("2:error java.io.FileNotFoundException"));
		} finally {
			server.stop();
		}
	}
}
