/*
 * Groups the app's shared constants and small lookup helpers into nested holder classes: activity
 * request codes and GCM callback names, log tags, the render interval, in-app billing settings,
 * GCM payload keys and battery warning thresholds. Several per-build values are chosen at run time
 * by looking up the application's package name in static maps. This lets the same code serve
 * several regional and store builds.
 */
package jp.allanor.kleelib;

import android.content.Context;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.onepf.oms.OpenIabHelper;

public class KleeConstants {
    public static class Intent {
        /**
         * Used by GCMIntentService as the request code of the PendingIntent behind its
         * notifications.
         */
        public static final int START_ACTIVITY_REQ = 1000;
        public static final int GALLERY_BK_REQ = 100;
        public static final int GALLERY_FD_REQ = 200;
        public static final int CAMERA_BK_REQ = 300;
        public static final int IN_APP_PURCHASE_REQ = 1100;

        public static final int GCM_RECEIVE_CALLBACK_REQ = 1010;
        public static final String GCM_CALLBACK_ACTION = "jp.allanor.Klee.GCM_CALLBACK";
        /**
         * Extra key under which GCMIntentService stores the message bundle and GCMCallbackReceiver
         * reads it back; both sides depend on this single name.
         */
        public static final String GCM_CALLBACK_BUNDLE = "GCM_CALLBACK_BUNDLE";
    }

    public static class Tag {
        public static final String FSA = "-FSA-";  //Fullscreen activity
        public static final String PRODUCT = "-Product-";
        public static final String WEBVIEW = "-webview-";
        public static final String BREAK = "-BREAK-";
        public static final String IAB = "-IAB-";
        /**
         * Tag used for logging by GCMIntentServiceBase, GCMIntentService and GCMCallbackReceiver.
         */
        public static final String GCM = "-GCM-";
    }

    public static class Render {
        /**
         * 33 ms between frames gives about 30 frames per second (1000 / 33 ≈ 30.3).
         */
        public static final long RENDER_INTERVAL_MILLISECONDS = 33; // ms
    }

    public static class IAB {
        /**
         * License keys keyed by OpenIAB store name, with one map per region; each map holds only a
         * Google Play entry.
         */
        public static final HashMap<String, String> OPENIAB_STOREKEYS = new HashMap<String, String>(){
            {
                put(OpenIabHelper.NAME_GOOGLE, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
            }
        };

        public static final HashMap<String, String> OPENIAB_STOREKEYS_KOREA = new HashMap<String, String>(){
            {
                put(OpenIabHelper.NAME_GOOGLE, "YOUR_GOOGLE_PLAY_LICENSE_KEY_KOREA");
            }
        };

        public static final HashMap<String, String> OPENIAB_STOREKEYS_TAIWAN = new HashMap<String, String>(){
            {
                put(OpenIabHelper.NAME_GOOGLE, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
            }
        };

        /**
         * Store codes identify the distribution channel. getStoreCode derives one from the package
         * name, and getOpenIABStoreName turns it into an OpenIAB store name through STORENAME_MAP.
         */
        public static final int STORECODE_UNKNOWN										= -1;
        public static final int STORECODE_APPLE_APPSTORE								= 0;
        public static final int STORECODE_GOOGLE_PLAY								= 1;
        public static final int STORECODE_SBM_MOBIROO									= 2;
        public static final int STORECODE_AMAZON										= 3;
        public static final int STORECODE_APPLE_APPSTORE_KOREA                         = 4;
        public static final int STORECODE_GOOGLE_PLAY_KOREA                            = 5;
        public static final int STORECODE_APPLE_APPSTORE_TAIWAN                        = 6;
        public static final int STORECODE_GOOGLE_PLAY_TAIWAN                            = 7;

        /**
         * Exact, case-sensitive package names mapped to store codes. Several development and
         * regional packages share a code, and any package not listed resolves to STORECODE_UNKNOWN
         * in getStoreCode.
         */
        public static final HashMap<String, Integer> PACKAGENAME_MAP = new HashMap<String, Integer>(){
            {
                put("unknown", STORECODE_UNKNOWN);
                put("jp.allanor.Klee", STORECODE_GOOGLE_PLAY);
                put("com.mobiroo.n.allanor.klee", STORECODE_SBM_MOBIROO);
                put("jp.allanor.Klee.Kindle", STORECODE_AMAZON);
                put("jp.allanor.klee.korea", STORECODE_GOOGLE_PLAY_KOREA);
                put("jp.co.norvaren.kleeTaiwan", STORECODE_GOOGLE_PLAY_TAIWAN);

                put("jp.co.norvaren.kleeKorea", STORECODE_GOOGLE_PLAY_KOREA);
                put("jp.co.norvaren.DevkleeTaiwan", STORECODE_GOOGLE_PLAY_TAIWAN);
                put("jp.co.norvaren.kleedevKorea", STORECODE_GOOGLE_PLAY_KOREA);
                put("jp.co.norvaren.kleedevTaiwan", STORECODE_GOOGLE_PLAY_TAIWAN);
                put("jp.co.norvaren.klee.korea.ssltest", STORECODE_GOOGLE_PLAY_KOREA);
                put("jp.allanor.kleedev.korea", STORECODE_GOOGLE_PLAY_KOREA);
                put("tw.com.milelix.kleedev", STORECODE_GOOGLE_PLAY_TAIWAN);
                put("jp.co.norvaren.kleeTaiwan.thirdparty", STORECODE_GOOGLE_PLAY_TAIWAN);
            }
        };
        /**
         * Apple and unknown codes map to the empty string. A code with no entry here, such as
         * STORECODE_SBM_MOBIROO (2), makes getOpenIABStoreName return null.
         */
        public static final HashMap<Integer, String> STORENAME_MAP = new HashMap<Integer, String>(){
            {
                put(STORECODE_UNKNOWN, "");
                put(STORECODE_APPLE_APPSTORE, "");
                put(STORECODE_GOOGLE_PLAY, OpenIabHelper.NAME_GOOGLE);
                put(STORECODE_AMAZON, OpenIabHelper.NAME_AMAZON);
                put(STORECODE_APPLE_APPSTORE_KOREA, "");
                put(STORECODE_GOOGLE_PLAY_KOREA, OpenIabHelper.NAME_GOOGLE);
                put(STORECODE_APPLE_APPSTORE_TAIWAN, "");
                put(STORECODE_GOOGLE_PLAY_TAIWAN, OpenIabHelper.NAME_GOOGLE);
            }
        };

        /**
         * Separates the purchase JSON from its signature in a receipt string built by buildReceipt
         * and taken apart by parseReceipt.
         */
        public static final String RECEIPT_SEPARATOR = "\n";

        // 結果コード
        public static final int BILLING_RESPONSE_RESULT_OK							= 0; // Success
        public static final int BILLING_RESPONSE_RESULT_USER_CANCELED				= 1; //User pressed back or canceled a dialog
        public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE			= 3; // Billing API version is not supported for the type requested
        public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE			= 4; // Requested product is not available for purchase
        public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR				= 5; // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
        public static final int BILLING_RESPONSE_RESULT_ERROR						= 6; // Fatal error during the API action
        public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED			= 7; // Failure to purchase since item is already owned
        public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED				= 8; // Failure to consume since item is not owned


        public static class PurchaseData {
            public static final String KEY_ORDER_ID = "orderId";
            public static final String KEY_PACKAGE_NAME = "packageName";
            public static final String KEY_PRODUCT_ID = "productId";
            public static final String KEY_PURCHASE_TIME = "purchaseTime";
            public static final String KEY_PURCHASE_STATE = "purchaseState";
            public static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";
            public static final String KEY_PURCHASE_TOKEN = "purchaseToken";

            public static final int STATE_PURCHASED = 0;
            public static final int STATE_CANCELED = 1;
            public static final int STATE_REFUNDED = 2;
        }

        /**
         * Joins the two parts with a newline: "{...}" and "sig" give "{...}\nsig". parseReceipt
         * recovers them only while the JSON itself contains no newline.
         */
        public static final String buildReceipt(String purchasedJSON, String signature) {
            return purchasedJSON + RECEIPT_SEPARATOR + signature;
        }

        /**
         * Writes the first piece to outJSON and the second to outSignature, clearing each buffer
         * first. outSignature may be null when only the JSON is wanted, and pieces beyond the
         * second are ignored. String.split drops trailing empty pieces, so "json\n" yields one
         * piece and succeeds only with a null outSignature. On false, neither buffer is touched.
         */
        public static final boolean parseReceipt(String receipt, StringBuffer outJSON, StringBuffer outSignature) {
            String []splitReceiptArray = receipt.split(RECEIPT_SEPARATOR);        // \nでsplitする
            if ( splitReceiptArray.length >= 2 || (splitReceiptArray.length == 1 && outSignature == null) ) {  // 問題なければ２つに分かれている
                outJSON.setLength(0);
                outJSON.append(splitReceiptArray[0]);

                if ( outSignature != null ) {
                    outSignature.setLength(0);
                    outSignature.append(splitReceiptArray[1]);
                }
                return true;    // OK
            }

            return false;       // NG
        }

        /**
         * Cuts a product name right after the first occurrence of a marker chosen by store code
         * (Korea, Taiwan, or a default for all other codes). The anchored lazy match keeps the
         * shortest prefix ending in the marker, so "A<marker>B<marker>" becomes "A<marker>". A
         * name without the marker is returned unchanged.
         */
        public static String processProductName(Context applicationContext, String productName){
            Pattern p;

            if(getStoreCode(applicationContext) == STORECODE_GOOGLE_PLAY_KOREA){
                p = Pattern.compile("^(.*?크레)");
            }else if(getStoreCode(applicationContext) == STORECODE_GOOGLE_PLAY_TAIWAN){
                p = Pattern.compile("^(.*?克雷魔石)");
            }else{
                p = Pattern.compile("^(.*?クレ)");
            }
            Matcher m = p.matcher(productName);
            if ( m.find() ) {
                return m.group();
            }
            return productName;
        }

        public static int getStoreCode(Context applicationContext){
            String packageName = applicationContext.getPackageName();
            // Checking for null first avoids unboxing a missing entry; an unlisted package gives
            // STORECODE_UNKNOWN (-1).
            return PACKAGENAME_MAP.get(packageName) == null ? STORECODE_UNKNOWN : PACKAGENAME_MAP.get(packageName);
        }

        public static String getOpenIABStoreName(int storeCode){
            return STORENAME_MAP.get(storeCode);
        }
    }

    public static class GCM {
        public static final String KEY_MESSAGE_TYPE = "klee_messageType";
        public static final String KEY_MESSAGE_ID = "klee_messageID";
        public static final String KEY_NOTIFICATION_TITLE = "klee_notifyTitle";
        public static final String KEY_NOTIFICATION_MESSAGE = "klee_notifyMessage";
        public static final String KEY_TICKER = "klee_tiker";

        /**
         * Renames server payload keys to the names the native side receives; only these three keys
         * are renamed.
         */
        public static final HashMap<String, String> KEYNAME_MAP = new HashMap<String, String>(){
            {
                put(KEY_NOTIFICATION_MESSAGE, "message");
                put(KEY_MESSAGE_ID, "message_id");
                put(KEY_MESSAGE_TYPE, "message_type");
            }
        };

        /**
         * Unmapped keys pass through unchanged: "klee_notifyMessage" becomes "message", while
         * "klee_notifyTitle" is returned as is.
         */
        public static String toAppKey(String servKey) {
            String dest = KEYNAME_MAP.get(servKey);
            if ( null == dest ) {
                return servKey;
            } else {
                return dest;
            }
        }

        /**
         * Icon that GCMIntentService puts on its notifications.
         */
        public static final int NOTIFICATION_ICON = R.drawable.icon72;

        //--GCM関連
        //GCMを使う場合は、プロジェクトのnumbersを設定
        public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; //Google Developer

        /**
         * Sender IDs per package; getSenderId returns the empty string for any package not listed
         * here.
         */
        public static final HashMap<String, String> SENDER_ID_MAP = new HashMap<String, String>(){
            {
                put("jp.allanor.klee.korea", "YOUR_KOREA_GCM_SENDER_ID");
                put("jp.co.norvaren.kleeTaiwan", "YOUR_TAIWAN_GCM_SENDER_ID");
                put("jp.co.norvaren.kleeTaiwan.thirdparty", "YOUR_TAIWAN_GCM_SENDER_ID");
            }
        };

        /**
         * Callback broadcast action per package. GCMIntentService sets it on its callback intent,
         * and getCallbackAction gives the empty string for any package not listed.
         */
        public static final HashMap<String, String> CALLBACK_ACTION_MAP = new HashMap<String, String>(){
            {
                put("jp.allanor.klee.korea", "jp.allanor.klee.korea.GCM_CALLBACK");
                put("jp.co.norvaren.kleeTaiwan", "jp.co.norvaren.kleeTaiwan.GCM_CALLBACK");
                put("jp.co.norvaren.kleeTaiwan.thirdparty", "jp.co.norvaren.kleeTaiwan.thirdparty.GCM_CALLBACK");
            }
        };

        public static String getSenderId(Context applicationContext){
            String packageName = applicationContext.getPackageName();

            String senderId = SENDER_ID_MAP.get(packageName);
            return (senderId != null)?senderId:"";
        }

        public static String getCallbackAction(Context applicationContext){
            String packageName = applicationContext.getPackageName();

            String action = CALLBACK_ACTION_MAP.get(packageName);
            return (action != null)?action:"";
        }
    }

    public static class Battery {
        //****************************************
        //バッテリー残量のしきい値を定義
        //WARNING_RATIO_THRESHOLDを変更した場合は、
        //WARNING_CANCEL_RATIO_THRESHOLDも変更すること
        //****************************************
        public static final float WARNING_RATIO_THRESHOLD 					= 0.10f;	//残量10%以下
        public static final float WARNING_CANCEL_RATIO_THRESHOLD 	= 0.15f;	//残量15%超で警告解除
        //****************************************

        public static boolean isWarn(float batteryRatio) {
            // The two thresholds form a hysteresis band. At 0.10 isWarn is true; at 0.12 neither
            // isWarn nor isCancelWarn holds, so the caller's current warning state stays; only
            // above 0.15 does isCancelWarn become true.
            return batteryRatio <= WARNING_RATIO_THRESHOLD;
        }

        public static boolean isCancelWarn(float batteryRatio) {
            return batteryRatio > WARNING_CANCEL_RATIO_THRESHOLD;
        }

        public static float getWarningThresholdPercent() {
            // Converts the ratio to a percentage for display: 0.10 gives 10 and 0.15 gives 15,
            // within float rounding.
            return WARNING_RATIO_THRESHOLD * 100f;
        }

        public static float getWarningCancelThresholdPercent() {
            return WARNING_CANCEL_RATIO_THRESHOLD * 100f;
        }
    }
}
