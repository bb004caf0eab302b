/*
 * Downloads over HTTPS and accepts only servers whose certificates chain to the BKS key store in
 * the raw resource trusted, opened with the configured passphrase. Initialize starts a single
 * worker thread that runs a Looper. pushCommand, stall and the polling callback all run as
 * Runnables on it, so only that thread touches the request queue. Once postHTTPSEvent is called,
 * callback keeps taking one request, fetching it with GetFromInternet and posting itself again.
 * Listener results go through each request's sourceHandler, and AsyncGetStreamFromInternet reads
 * there one chunk per Runnable.
 */
package net.belrolix.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.KeyStore;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.allanor.kleelib.R;

public class HTTPSConnection extends Thread {
	private static int HTTPS_TIMEOUT_SETTING = 20000; // Default connect timeout in milliseconds.
	private static String CERTIFICATE_PASSPHRASE = "NONE";
	
	private static HTTPSConnection singleton;
	private Context context;
	private HTTPSConnection(Context con)
	{
		context = con;
	}
	public static synchronized void Initialize(Context con)
	{
		if (singleton == null)
		{
			singleton = new HTTPSConnection(con);
			singleton.start();
			// pushCommand and stall post to the worker's handler, so wait until it exists.
			while (singleton.handler == null) Thread.yield();
		}
	}
	/**
	 * @return the shared instance, or null before Initialize was called.
	 */
	public static synchronized HTTPSConnection GetInstance()
	{
		return singleton;
	}
	public static void SetCertificatePassphrase( String pass)
	{
		CERTIFICATE_PASSPHRASE = pass;
	}
	public static void SetTimeout( int time)
	{
		HTTPS_TIMEOUT_SETTING = time;
	}
	/**
	 * A plain LinkedList without locks; only Runnables on the worker thread touch it.
	 */
	private Queue<HTTPSRequest> commandQueue = new LinkedList<HTTPSRequest>();
	public void pushCommand(final HTTPSRequest request)
	{
		handler.post(new Runnable(){
			@Override
			public void run() {
				commandQueue.add(request);				
			}
		});
	}
	public void stall()
	{
		handler.post(new Runnable(){
			@Override
			public void run() {
				commandQueue.clear();
			}
		});
	}

	private Looper looper;
	/**
	 * volatile so that the spinning Initialize and postHTTPSEvent see the assignment made on the
	 * worker thread.
	 */
	private volatile Handler handler;
	public void run(){
		Looper.prepare();
		looper = Looper.myLooper(); 
		// handleMessage ignores messages; only Runnables posted through this handler do work.
		handler	= new Handler(){
			@Override
			public void handleMessage(Message msg) {
            }};
        Looper.loop();
	}
	
	
	public void postHTTPSEvent()
	{
		// Waits in one-second steps until the worker's handler exists.
		while (handler==null){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e("Belrolix",e.toString());
			}
		}
		handler.post( new Runnable()
		{
			@Override
			public void run(){
				callback();
			}
		});
	}
	public void callback(){
		// With nothing queued it posts the next poll and then sleeps 200 ms on the worker, so an
		// idle queue is checked about five times a second.
		if (commandQueue.isEmpty())
		{
			postHTTPSEvent();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Log.e("Belrolix",e.toString());
			}
		}
		else
		{
			Log.i("Belrolix","Callback");
			
            // Each pass fetches only one request, synchronously, and posts the next pass
            // afterwards, so requests run one after another in push order.
            final HTTPSRequest req = commandQueue.poll();
            Log.i("Belrolix",req.accessURL);
			GetFromInternet(context,req);
			postHTTPSEvent();
		}
	}
    
	/**
	 * Connects and opens the response stream on the calling thread, then reads the body in
	 * Runnables on req.sourceHandler.
	 */
	public static  void AsyncGetStreamFromInternet( final Context context, final HTTPSRequest req) {

		try{
		// インターネットへアクセスにいく
            final URL url =new URL(req.accessURL);
            
            HttpsURLConnection con =(HttpsURLConnection)url.openConnection();
            con.setConnectTimeout(HTTPS_TIMEOUT_SETTING); //コネクションのタイムアウト
            
            // プライベートの証明書の適用
            InputStream is = context.getResources().openRawResource(R.raw.trusted); 
            // The key store is loaded from the raw resource with CERTIFICATE_PASSPHRASE on every
            // request, so SetCertificatePassphrase must be called before requests start.
            KeyStore ks = KeyStore.getInstance("BKS");
            ks.load(is, CERTIFICATE_PASSPHRASE.toCharArray());
            is.close();
            TrustManagerFactory trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManager.init(ks);
            SSLContext sslcon = SSLContext.getInstance("TLS");
            // Only trust anchors from that key store back this context; the system's default trust
            // store is not consulted for this connection.
            sslcon.init(null, trustManager.getTrustManagers(), null);
            con.setSSLSocketFactory(sslcon.getSocketFactory()); //プライベート証明書適用
            con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            
            // BASIC認証を行う
            
            if (req.username == null && req.password == null)
            {
            	// Authenticator.setDefault is process-wide, so the credentials of the latest
            	// request apply to every connection that asks for authentication.
            	Authenticator.setDefault(new Authenticator(){
                    protected PasswordAuthentication getPasswordAuthentication(){
                        return new PasswordAuthentication(null, null);
	                    }
	                });
            }
            else
            {
            	Authenticator.setDefault(new Authenticator(){
                    protected PasswordAuthentication getPasswordAuthentication(){
                        return new PasswordAuthentication(req.username,req.password.toCharArray());
	                    }
	                });

            }
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();            
            final InputStream istream = con.getInputStream();
            // One 51200-byte buffer is reused for every chunk, so a listener must copy what it
            // needs inside onReceivedStream.
            final byte[] buf = new byte[51200];
            
            // getContentLength gives -1 when the server sends no length, and onLengthHint then
            // receives -1.
            final int totalLength = con.getContentLength();
            
            if (req.callback != null)
            	req.callback.onLengthHint(totalLength);
            Log.i("Belrolix","Parse stream.");
            if(istream == null)
            	Log.i("Belrolix","No response");
            
            // Read one chunk per run and repost until the stream ends.
            req.sourceHandler.post(new Runnable() {
            	int readsize=0;
            	@Override
            	public void run(){
            	try{
					// Each run reads at most 51200 bytes, forwards them and posts itself again. A
					// 120000-byte body needs at least three reading runs plus one run that sees
					// -1.
					if( (readsize = istream.read(buf)) != -1)
					{
		                if (req.callback != null)
		                	req.callback.onReceivedStream(buf, readsize);
						buffer.write(buf, 0, readsize);
						req.sourceHandler.post(this);
					}
					else
					{
						istream.close();
						if (req.callback != null){
							Log.i("Belrolix","Post function.");
							// data is filled only when a listener is set. onReceivedData is posted
							// rather than called, so it runs after any Runnables already queued.
							req.data = buffer.toByteArray();
			            	
			            	req.sourceHandler.post(new Runnable() {
			            		@Override
			            		public void run(){
			            			Log.i("Belrolix","Try callback source thread function.");		            		
			            			req.callback.onReceivedData( req);
			            	
			            		}
			            	});
							
						}
						Log.i("Belrolix","OK");
					}
				}catch(final Throwable e)
				{
	            	// Any failure while reading closes the stream, ignoring close errors, and
	            	// reports through onError on the same handler.
	            	try{
	            		istream.close();
	            	}catch(Throwable t){}
	            	Log.e("Belrolix",e.toString());
	            	if (req.callback != null)
	            	{
	                	req.sourceHandler.post(new Runnable() {
	                		@Override
	                		public void run(){

	                			req.callback.onError(req, e.toString());
	            		
	                		}
	                	});
	            	}
				}
            	}
            	});
		
        }
        catch( Throwable e) {
        	Log.e("Belrolix",e.toString());
        	if (req.callback != null)
        	{
	        	req.sourceHandler.post(new Runnable() {
	        		@Override
	        		public void run(){
	        			req.callback.onError(req, e.toString());
	    		
	        		}
	        	});
        	}
        }
    }

	/**
	 * Blocking variant that reads the whole body on the calling thread and returns it, or null
	 * after any failure. onLengthHint and onReceivedStream are called directly on that thread,
	 * while onReceivedData and onError are posted to req.sourceHandler, which must be set whenever
	 * a callback is.
	 */
	public static  byte[] GetFromInternet( final Context context, final HTTPSRequest req) {

		try{
		// インターネットへアクセスにいく
            final URL url =new URL(req.accessURL);
            
            HttpsURLConnection con =(HttpsURLConnection)url.openConnection();
            con.setConnectTimeout(HTTPS_TIMEOUT_SETTING); //コネクションのタイムアウト
            
            // プライベートの証明書の適用
            InputStream is = context.getResources().openRawResource(R.raw.trusted); 
            KeyStore ks = KeyStore.getInstance("BKS");
            ks.load(is, CERTIFICATE_PASSPHRASE.toCharArray());
            is.close();
            TrustManagerFactory trustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManager.init(ks);
            SSLContext sslcon = SSLContext.getInstance("TLS");
            sslcon.init(null, trustManager.getTrustManagers(), null);
            con.setSSLSocketFactory(sslcon.getSocketFactory()); //プライベート証明書適用
            con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            
            // BASIC認証を行う
            
            if (req.username == null && req.password == null)
            {
            	Authenticator.setDefault(new Authenticator(){
                    protected PasswordAuthentication getPasswordAuthentication(){
                        return new PasswordAuthentication(null, null);
	                    }
	                });
            }
            else
            {
            	Authenticator.setDefault(new Authenticator(){
                    protected PasswordAuthentication getPasswordAuthentication(){
                        return new PasswordAuthentication(req.username,req.password.toCharArray());
	                    }
	                });

            }
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();            
            InputStream istream = con.getInputStream();
            byte[] buf = new byte[51200];
            
            int readsize=0;
			final int totalLength = con.getContentLength();
            
            if (req.callback != null)
            	req.callback.onLengthHint(totalLength);
            Log.i("Belrolix","Parse stream.");
            if(istream == null)
            	Log.i("Belrolix","No response");
            while((readsize = istream.read(buf)) != -1)
            {
                if (req.callback != null)
                	req.callback.onReceivedStream(buf, readsize);
				buffer.write(buf, 0, readsize);
			}
			istream.close();
			if (req.callback != null){
				Log.i("Belrolix","Post function.");
				req.data = buffer.toByteArray();
            	
            	req.sourceHandler.post(new Runnable() {
            		@Override
            		public void run(){
            			Log.i("Belrolix","Try callback source thread function.");		            		
            			req.callback.onReceivedData( req);
            	
            		}
            	});
				
			}
			Log.i("Belrolix","OK");
			// toByteArray builds a new array, so the caller and the listener's req.data get
			// separate copies.
			return buffer.toByteArray();
        }
        catch( final Throwable e) {
        	Log.e("Belrolix",e.toString());
        	if (req.callback != null)
        	{
		       	req.sourceHandler.post(new Runnable() {
		       		@Override
		       		public void run(){
		       			req.callback.onError(req, e.toString());
		    		
		       		}
		       	});
        	}
        	return null;
        }
    }
}
