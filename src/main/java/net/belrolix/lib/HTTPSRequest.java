/*
 * Mutable request record holding the URL, optional credentials, the listener and its Handler; data
 * receives the downloaded body.
 */
package net.belrolix.lib;

import android.os.Handler;

public class HTTPSRequest {
	public HTTPSRequest(int counter, int seq, String addr)
	{
		uniqueCounter=counter;
		sequence=seq;
		accessURL=addr;
	}
	
	public int uniqueCounter;
	public  int  sequence;
	public  String accessURL;
	public  byte[] data;
	public String username;
	public String password;
	public Handler sourceHandler;
	public HTTPSListener callback;
}
