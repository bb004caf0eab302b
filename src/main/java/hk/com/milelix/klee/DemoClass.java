/*
 * Turns a map of JSON server entries into an array of server names, maps a chosen name back to its
 * "sid", and checks a login signature. createServerList stores the map in the static server_list,
 * which CheckSelect later reads, so createServerList must run first. The signature check takes a
 * key from the app's manifest meta-data and hashes it with the login values.
 */
package hk.com.milelix.klee;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.milelix.tools.FParame;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class DemoClass {
	static TreeMap<Integer, String> server_list;
	/* Use For Create Server List */
	
	protected static String[] createServerList( TreeMap<Integer, String> list){
		server_list = list;
		ArrayList<String> ilist = new ArrayList<String>(0);
		// Keys are fetched as 0 through size()-1, so the map's keys are expected to run
		// consecutively from 0. An entry without "ser_name" puts null into the result array.
		for(int i = 0 ; i <= server_list.size()-1 ; i++){
			ilist.add(getSerName(server_list.get(i).toString()));
			System.out.println(getSerName(server_list.get(i).toString()));
		}
		return  ilist.toArray(new String[ilist.size()]);
	}  
	
	/**
	 * Any failure gives null: text that is not JSON, a missing "ser_name" key, or a null value.
	 */
	protected static String getSerName(String value){
		String s;
		try {
			s=new JSONObject(value).getString("ser_name");
		} catch (Exception e) {
			s=null;
		}
		return s;
	}
	
	protected static String CheckSelect(String value){
		// Scans in key order and returns the sid of the first entry whose name matches, so the
		// lowest key wins when names repeat. A null value or no match returns null.
		for(int i = 0 ; i <=server_list.size()-1 ; i++ ){
			if(value != null && value.equals(getSerName(server_list.get(i).toString()))){
				return getSId(server_list.get(i).toString());
				}
		}
		return null;
	}
	
	protected static String getSId(String value){
		String s;
		try {
			s=new JSONObject(value).getString("sid");
		} catch (Exception e) {
			s=null;
		}
		return s;
	}
	
	/* Verifies the login signature */
	/*
	 * onUserLogin parameter
	 * @param openid : User Open ID
	 * @param usid : Server ID
	 * @param runup_time : Login time
	 * @param runup_sign :  	MD5( { APP_ID + openid + usid + runup_time + game_key })
	 * 		 game_key = meta-data "milelix_app_key"
	 */
	public static boolean CheckLoginSign(Activity activity , String openid , int usid , String runup_time , String runup_sign , String app_id){
		/*
		 * Get game_key by user APP_KEY 
		 */
		ApplicationInfo info = null;
		try {
			info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String login_key = info.metaData.getString("milelix_app_key");
		
		
		
		// usid is appended as decimal text, e.g. "A" + "u1" + 7 + "t" + "k" gives "Au17tk".
		String LoginSign = app_id +openid+usid+runup_time+login_key ;
		String _sign = FParame.getMD5Str(LoginSign);
		// The match is an exact, case-sensitive string comparison with the received sign.
		if(_sign.equals(runup_sign)){
			return true;
		}else{
			return false;
		}
	}
}
