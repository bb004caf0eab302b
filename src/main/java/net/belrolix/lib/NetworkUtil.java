/*
 * Keeps a static connected flag up to date from the platform's connectivity broadcasts and hands
 * out two counters. Initialize must store a Context before AutoCheckNetwork or Release use it.
 * AutoCheckNetwork reads the current state once, then registers a receiver that rewrites the flag
 * on every connectivity change until Release unregisters it.
 */
package net.belrolix.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtil {

    /**
     * GetUnique returns the same value until IncrementUniqueCounter is called, while GetSequence
     * advances on every call.
     */
    static private int uniqueCounter = 0;
    static private int sequenceCounter = 0;

    static private Context context;
    static private BroadcastReceiver connectivityActionReceiver;

    static private boolean connected = false;
    
    public static void Initialize(Context ctx)
    {
        context = ctx;
    }
    
    public static boolean IsNetworkAvailable()
    {
		return connected;
    }
    
    // Call this function to automatically listen to the network event for connects...
    public static void AutoCheckNetwork()
    {	
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Seeds the flag so that IsNetworkAvailable is correct before the first broadcast arrives.
        connected = ni != null && ni.isConnected();
        
        connectivityActionReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
            	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                
                connected = ni != null && ni.isConnected();
                Log.i("Belrolix", "NetworkEvent:" + connected);
			}
		};
		
        context.registerReceiver(connectivityActionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static int GetSequence()
    {
        // Post-increment: the first call returns 0, the next returns 1.
        return sequenceCounter++;
    }

    public static int GetUnique()
    {
        return uniqueCounter;
    }

	public static void IncrementUniqueCounter()
	{
		uniqueCounter++;
	}

    public static void Release()
    {
        if(context != null && connectivityActionReceiver != null)
        	context.unregisterReceiver(connectivityActionReceiver);
    }
}
