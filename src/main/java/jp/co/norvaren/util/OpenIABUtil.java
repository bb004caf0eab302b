/*
 * Wraps an OpenIAB billing helper behind static methods that all act on one shared instance. setup
 * creates that instance, builds the helper from the given store key map and starts asynchronous
 * setup. isAvailable turns true only when setup succeeds, and a failed setup calls cleanup, which
 * disposes the helper and drops the instance. Query, purchase and consume requests first check
 * availability, then hand a callback to the helper; on success the callback updates the cached
 * Inventory before calling the caller's listener. All logging goes through a replaceable DLog and
 * only happens while the debuggable flag is set.
 */
package jp.co.norvaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.norvaren.debug.DLog;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * <pre>
 * OpenIABのインタフェースを使いやすく提供するサンプルクラス
 * </pre>
 */
public class OpenIABUtil {
	
	//
	// public static methods
	//
	//@formatter: off
	public static boolean isAvailable() { return ( mThis != null ) ? mThis.mIsAvailable : false; }
	public static boolean setup( Context context, Map<String, String> productMap ) { return setup( context, productMap, null ); }
	/**
	 * A second call while an instance exists only logs, keeping the first helper and key map. Both
	 * paths return true, so the result says nothing about readiness: availability arrives later
	 * through the setup callback.
	 */
	public static boolean setup( Context context, Map<String, String> productMap, String[] preferredStoreNames ) { t(); if ( mThis == null ) { mThis = new OpenIABUtil( context ); mThis.oiab_CreateHelper( mThis.mContext, productMap, preferredStoreNames ); } else { e( "OpenIABUtil already exists." );} return true; }
	/**
	 * Returns true even when nothing existed; after this, setup can create a fresh instance.
	 */
	public static boolean cleanup() { t(); if ( mThis == null ) { e( "OpenIABUtil does not exists." );} else { if( mThis.mOpenIABHelper != null ) { mThis.mOpenIABHelper.dispose(); mThis.mOpenIABHelper = null; } mThis = null; } return true; }
	/**
	 * Passing null restores the default DLog, which writes to android.util.Log, so mDLog stays
	 * non-null after this call.
	 */
	public static void setLogObj( DLog dLog ) { mDLog = ( dLog != null ) ? dLog : new DLog(); }
	/**
	 * The flag is kept statically, so a later setup also picks it up; the helper's debug logging
	 * is switched right away only if a helper already exists.
	 */
	public static void setDebuggable( boolean isDebuggable ) { mIsDebuggable = isDebuggable; if ( mThis != null ) { if ( mThis.mOpenIABHelper != null ) { OpenIabHelper.enableDebugLogging( mIsDebuggable ); } } }
	//@formatter: on
	
	public static Inventory getInventory() {
		// Null both before setup succeeds and before any query has succeeded, since mInventory is
		// only assigned in the query callback.
		return isAvailable() ? mThis.mInventory : null;
	}
	
	/**
	 * Asynchronous: the return value only reports whether the request was sent, and results reach
	 * queryListener later.
	 */
	public static boolean queryProducts( String[] productIDs, final QueryProductListener queryListener ) {
		t();
		boolean ret = true;
		if ( isAvailable() == false ) {
			e( NOT_AVAILABLE );
			ret = false;
		} else {
			if ( isLoggable() ) {
				for ( int i = 0; i < productIDs.length; i++ ) {
					i( "query : " + productIDs[ i ] );
				}
			}
			mThis.mOpenIABHelper.queryInventoryAsync( true, Arrays.asList( productIDs ),
					new IabHelper.QueryInventoryFinishedListener() {
						//@formatter: off
						@Override
						public void onQueryInventoryFinished( IabResult result, Inventory inventory ) {
							t(); i( "Query inventory finished: " + ( result.isSuccess() ? "success" : "failure" ) + ":" + result.getMessage() );
							// A failed query keeps the previous inventory, so the listener then
							// gets that older inventory, or null.
							if ( result.isSuccess() ) { mThis.mInventory = inventory; i( "--inventory updated --" ); dumpInventory(); }
							if ( queryListener != null ) { queryListener.onFinish( result, getInventory() ); }
						}
						// @formatter: on
					} );
		}
		
		return ret;
	}
	
	public static boolean requestPurchase( Activity act, String productID, int reqCode, final PurchaseListener listener ) {
		t();
		i( "purchase req: " + productID );
		boolean ret = true;
		if ( isAvailable() == false ) {
			e( NOT_AVAILABLE );
			ret = false;
		} else {
			// The result comes back only after the Activity passes its onActivityResult values to
			// handleActivityResult, with reqCode matching.
			mThis.mOpenIABHelper.launchPurchaseFlow( act, productID, reqCode, new IabHelper.OnIabPurchaseFinishedListener() {
				// @formatter:off
				@Override
				public void onIabPurchaseFinished( IabResult result, Purchase purchase ) {
					t(); i( "Purchase finished: " + result + ", purchase: " + purchase );
					// Adding the purchase to the cached inventory lets hasPurchase see it without
					// a new query.
					if ( result.isSuccess() ) { getInventory().addPurchase( purchase ); i( "--inventory updated --" ); dumpInventory(); }
					if ( listener != null ) { listener.onFinish( result, purchase ); }
				}
				// @formatter:on
			} );
		}
		return ret;
	}
	
	public static boolean requestConsume( String productID, final ConsumeListener listener ) {
		t();
		i( "consume req: " + productID );
		boolean ret = true;
		if ( isAvailable() == false ) {
			e( NOT_AVAILABLE );
			ret = false;
		} else {
			// Consumes only what the inventory lists as purchased; otherwise it logs and returns
			// false.
			if ( hasPurchase( productID ) != false ) {
				mThis.mOpenIABHelper.consumeAsync( getPurchase( productID ), new IabHelper.OnConsumeFinishedListener() {
					//@formatter: off
					@Override
					public void onConsumeFinished( Purchase purchase, IabResult result ) {
						t(); i( "consume finished: " + result + ", purchase: " + purchase );
						if ( result.isSuccess() ) { getInventory().addPurchase( purchase ); i( "--inventory updated --" ); dumpInventory(); }
						if ( listener != null ) { listener.onFinish( result, purchase ); }
					}
					//@formatter: on
				} );
			} else {
				e( productID + " not purchased yet" );
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Returns false when unavailable, otherwise the helper's boolean unchanged.
	 */
	public static boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		t();
		boolean ret = true;
		if ( isAvailable() == false ) {
			e( NOT_AVAILABLE );
			ret = false;
		} else {
			ret = mThis.mOpenIABHelper.handleActivityResult( requestCode, resultCode, data );
		}
		return ret;
	}
	
	/**
	 * Never returns null: the list is empty when unavailable or when no inventory has been loaded.
	 */
	public static List<SkuDetails> getSkuDetailsList() {
		t();
		List<SkuDetails> values = new ArrayList<SkuDetails>();
		if ( isAvailable() == false ) {
			e( NOT_AVAILABLE );
		} else {
			Inventory inventory = getInventory();
			if ( inventory != null ) {
				values = new ArrayList<SkuDetails>( inventory.getSkuMap().values() );
				// Product ids compare as strings, so "coin_10" sorts before "coin_5" because '1'
				// is less than '5'.
				Collections.sort( values, new Comparator<SkuDetails>() {//idでソート
					//@formatter: off
					@Override
					public int compare( SkuDetails lhs, SkuDetails rhs ) {
						return lhs.getSku().compareTo( rhs.getSku() );
					}
					//@formatter: on
				} );
			}
		}
		return values;
	}
	
	public static List<String> getProductList() {
		t();
		List<String> values = new ArrayList<String>();
		if ( isAvailable() == false ) {
			e( NOT_AVAILABLE );
		} else {
			// Ids come out in the same sorted order as getSkuDetailsList.
			List<SkuDetails> skus = getSkuDetailsList();
			for ( SkuDetails sku : skus ) {
				values.add( sku.getSku() );
			}
		}
		return values;
	}
	
	/**
	 * Does no tracing, and gives false whenever no inventory is cached.
	 */
	public static boolean hasPurchase( String sku ) {
		return ( getInventory() != null ) ? getInventory().hasPurchase( sku ) : false;
	}
	
	public static Purchase getPurchase( String sku ) {
		t();
		Inventory inventory = getInventory();
		return ( inventory == null ) ? null : inventory.getPurchase( sku );
	}
	
	public static void dumpInventory() {
		t();
		Inventory inventory = getInventory();
		if ( inventory != null ) {
			i( "skus: " + inventory.getSkuMap().keySet().size() );
			// The counter shares its name with the log method i(); Java keeps variables and
			// methods apart, so i( ... ) still logs.
			int i = 0;
			for ( String sku : inventory.getSkuMap().keySet() ) {
				i( "[" + i++ + "]" + sku + ", " + inventory.getSkuMap().get( sku ).toString() );
			}
			i( "purchases:" );
			i = 0;
			for ( String key : inventory.getPurchaseMap().keySet() ) {
				i( "[" + i++ + "]" + key + ", " + inventory.getPurchaseMap().get( key ).toString() );
			}
		}
	}
	
	//
	// nested classes
	//
	public static class OIAB_PurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {
		//@formatter: off
		protected PurchaseListener mUserListener = null;
		
		/**
		 * Same handling as the callback built in requestPurchase, as a named class that can be
		 * handed to the helper directly.
		 */
		public OIAB_PurchaseListener( PurchaseListener listener ) { mUserListener = listener; }

		@Override
		public void onIabPurchaseFinished( IabResult result, Purchase purchase ) {
			t(); i( "Purchase finished: " + result + ", purchase: " + purchase );
			
			if ( result.isSuccess() ) { getInventory().addPurchase( purchase ); i( "--inventory updated --" ); dumpInventory(); }
			if ( mUserListener != null ) { mUserListener.onFinish( result, purchase ); }
		}
		//@formatter: on
	}
	
	/**
	 * Listeners are classes, not interfaces: subclass and override onFinish, whose default only
	 * traces.
	 */
	public static class QueryProductListener {
		protected void onFinish( IabResult result, Inventory inventory ) { t(); }
	}
	
	public static class PurchaseListener {
		protected void onFinish( IabResult result, Purchase purchase ) { t(); }
	}
	
	public static class ConsumeListener {
		protected void onFinish( IabResult result, Purchase purchase ) { t(); }
	}
	
	//
	// private/protected methods
	//
	private OpenIABUtil( Context context ) { mContext = context; }
	
	/**
	 * The store-search and verify settings are fixed here with the values as given; productMap
	 * supplies the store keys. setup calls this once per new instance.
	 */
	protected void oiab_CreateHelper( Context context, Map<String, String> productMap, String[] preferredStoreNames ) {
		t();
		OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
		{
			builder.setStoreSearchStrategy( 2 );
			builder.setVerifyMode( 0 );
			builder.addStoreKeys( productMap );
		}
		mOpenIABHelper = new OpenIabHelper( context, builder.build() );
		
		oiab_SetupHelper();
		t();
	}
	
	protected void oiab_SetupHelper() {
		t();
		// Reads the static flag at setup time, which is how an earlier setDebuggable call takes
		// effect.
		OpenIabHelper.enableDebugLogging( mIsDebuggable );
		mOpenIABHelper.startSetup(//
				new IabHelper.OnIabSetupFinishedListener() {
					//@formatter: off
					@Override
					public void onIabSetupFinished( IabResult result ) {
						t();
						// cleanup clears mThis, so isAvailable stays false until setup is called
						// again.
						if ( result.isFailure() ) { i( "Problem setting up in-app billing: " + result ); cleanup(); return; }
						i( "Setup successful." ); i( "connected app store name is: " + mOpenIABHelper.getConnectedAppstoreName() ); mIsAvailable = true;
						t();
					}
					//@formatter: on
				} );
	}
	
	/**
	 * Logs the caller's position, for example "trace: OpenIABUtil.java(101):
	 * jp.co.norvaren.util.OpenIABUtil::queryProducts".
	 */
	protected static void t() {
		if ( isLoggable() ) {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			// Index 3 holds only while t() is called directly by the method being traced; calling
			// it through another helper would report the wrong frame.
			StackTraceElement ste = elements[ 3 ];// 0は上の宣言、１はトレースメソッド自身、2はトレース呼び出させたメソッド、３はトレース呼び出し元
			String __FILE__ = ste.getFileName(), __CLASS__ = ste.getClassName(), __FUNCTION__ = ste.getMethodName();
			int __LINE__ = ste.getLineNumber();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream( baos );
			ps.printf( "trace: %s(%d): %s::%s", __FILE__, __LINE__, __CLASS__, __FUNCTION__ );
			mDLog.i( TAG, baos.toString() );
		}
	}
	
	protected static void i( String message ) {
		if ( isLoggable() ) {
			mDLog.i( TAG, message );
		}
	}
	
	protected static void d( String message ) {
		if ( isLoggable() ) {
			mDLog.d( TAG, message );
		}
	}
	
	protected static void w( String message ) {
		if ( isLoggable() ) {
			mDLog.w( TAG, message );
		}
	}
	
	protected static void e( String message ) {
		if ( isLoggable() ) {
			mDLog.e( TAG, message );
		}
	}
	
	/**
	 * Every log helper checks this, so nothing is written unless setDebuggable(true) was called.
	 */
	protected static boolean isLoggable() {
		return ( mIsDebuggable != false ) && ( mDLog != null );
	}
	
	//
	// static fields
	//
	static final String TAG = "OpenIABUtil";
	
	/**
	 * Non-null from setup until cleanup, including while asynchronous setup is still pending.
	 */
	protected static OpenIABUtil 	mThis = null;// this Object
	protected static DLog			mDLog = new DLog();
	protected static boolean		mIsDebuggable = false;
	
	//
	// fields
	//
	protected Context	mContext;
	protected static final String NOT_AVAILABLE = "not available";
	/**
	 * Set to true only by the setup-finished callback.
	 */
	protected boolean mIsAvailable = false;
	protected OpenIabHelper	mOpenIABHelper = null;//ヘルパークラス
	/**
	 * Stays null until the first successful inventory query.
	 */
	protected Inventory	mInventory;
}
