/*
 * Callbacks through which HTTPSConnection reports a download's length hint, chunks, completion and
 * failure.
 */
package net.belrolix.lib;

public interface HTTPSListener {
	public void onReceivedStream(byte[] stream, int len);	
	public void onReceivedData(HTTPSRequest req);
	public void onLengthHint(int len); 
	public void onError( HTTPSRequest request, String msg);
}
