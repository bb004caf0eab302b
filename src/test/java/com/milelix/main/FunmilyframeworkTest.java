package com.milelix.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;

import com.milelix.activity.FbActivity;
import com.milelix.activity.StartActivity;
import com.milelix.activity.WebActivity;
import com.milelix.facebook.FacebookCore;
import com.milelix.iap.IapClass;
import com.milelix.listener.*;
import com.milelix.login.Passport;
import com.milelix.tools.ADTracker;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import java.util.ArrayList;
import java.util.List;

import jp.allanor.kleelib.KleeConstants;
import jp.co.norvaren.util.OpenIABUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MilelixServer;
import testsupport.Host;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class FunmilyframeworkTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test starts with an empty
	 * log.
	 */
	private final List<String> log = new ArrayList<>();

	/**
	 * A blank activity, taken through create, start and resume by setup(), stands as the host
	 * game's screen.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The page of the WebActivity that act started. */
	private static String page(Activity act) {
		// Takes the next intent that act started, which consumes it, so a later call reads the
		// following one; the WebActivity built from it holds a WebView as the first child of its
		// content, and that view's last loaded URL is returned.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void loginDataAndConfig() throws Exception {
		MilelixServer server = Host.server();
		Activity act = activity();
		// Init with a listener is expected to start StartActivity, the SDK login screen.
		Funmilyframework.Init(act, Sdk.recorder(MilelixLoginListener.class, log));
		assertEquals(StartActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// A null listener gives onError[Activity Or Listener is null] to the login listener
		// already registered, which becomes log entry 0; onLogOut then reaches the system listener
		// registered just before it as entry 1.
		Funmilyframework.Init(act, null);
		Funmilyframework.register_system_Listener(Sdk.recorder(MilelixSystemListener.class, log));
		Funmilyframework.onLogOut(act);
		Sdk.config(act);
		assertEquals("10010001", FParame._appData.get("app_id"));
		assertEquals("Klee", FParame._appData.get("game_name"));
		assertTrue(FParame.SingleServerMode);
		assertEquals(server.base() + "note", FParame.NoteURL);
		// The cookie is set on FParame.CookieDomain and must come back unchanged from GetCookie.
		CookieManager.getInstance().setCookie(FParame.CookieDomain, "k=v");
		assertEquals("k=v", Funmilyframework.GetCookie(act));
		// No login has happened yet, so the list goes out with first = true and server id 0, as
		// log entry 2.
		Funmilyframework.sendServerList();
		// Passport.Login runs on its own thread, and join() waits for it to return before
		// SetServerId(2) picks the server.
		Thread login = new Thread(() -> Passport.Login("login16", "pw"));
		login.start();
		login.join();
		Funmilyframework.SetServerId(2);
		// Entry 3 must be onUserLogin with the open id, server 2, game_account_time,
		// game_check_key and app id 10010001, all taken from _LoginData.
		Host.until(() -> log.size() == 4);
		String openid = FParame._LoginData.get("game_account");
		assertEquals("onUserLogin[" + openid + ", 2, " + FParame._LoginData.get("game_account_time") + ", "
				+ FParame._LoginData.get("game_check_key") + ", 10010001]", log.get(3));
		assertTrue(Funmilyframework.isFirstLogin());
		assertTrue(Funmilyframework.AppInfo().startsWith("game account = " + openid + "\n"));
		// A second round of config, server list and server pick adds two more entries. Entry 4 is
		// SendServerList with first = false and the chosen server 2, and isFirstLogin is now
		// false.
		Sdk.config(act);
		Funmilyframework.sendServerList();
		Funmilyframework.SetServerId(2);
		Host.until(() -> log.size() == 6);
		assertFalse(Funmilyframework.isFirstLogin());
		// Server id 0 is refused with onError[SId Error], entry 6.
		Funmilyframework.SetServerId(0);
		assertEquals("[onError[Activity Or Listener is null], onLogOut[], SendServerList[" + FParame._FServerList + ", true, 0]]",
				log.subList(0, 3).toString());
		assertEquals("[SendServerList[" + FParame._FServerList + ", false, 2]]", log.subList(4, 5).toString());
		assertEquals("onError[SId Error]", log.get(6));
	}

	@Test
	public void characterCreationQueuesApiRows() throws Exception {
		MilelixServer server = Host.server();
		Activity act = activity();
		Funmilyframework.register_login_Listener(Sdk.recorder(MilelixLoginListener.class, log));
		Sdk.config(act);
		Sdk.login("queue16");
		String openid = FParame._LoginData.get("game_account");
		// Counts the API rows already queued in SqlLiteComm, as a baseline. None of the calls
		// before the next count may add to it.
		int queued = SqlLiteComm.apiselectdata().size();
		// Each call here is one the SDK is expected to drop: a character with a text uid, a server
		// check with sid empty and then missing, an empty server id, and a server id given while
		// SingleServerMode is off.
		Funmilyframework.CreateCharacter(act, "Hero", "early");
		FParame._LoginData.put("sid", "");
		assertFalse(Funmilyframework.CreateCharacterCheckServerId("u", act, "Hero"));
		FParame._LoginData.remove("sid");
		assertFalse(Funmilyframework.CreateCharacterCheckServerId("u", act, "Hero"));
		FParame._LoginData.put("sid", "0");
		Funmilyframework.SetActionServerId(act, "");
		FParame.SingleServerMode = false;
		Funmilyframework.SetActionServerId(act, "4");
		// SingleServerMode is restored, so the accepted call that follows runs in the
		// single-server mode that the config set.
		FParame.SingleServerMode = true;
		assertEquals(queued, SqlLiteComm.apiselectdata().size());

		// Server 5 is accepted. The test waits until MilelixService.ApiRunning falls back to
		// false, and by then sid holds "5".
		Funmilyframework.SetActionServerId(act, "5");
		Host.until(() -> !MilelixService.ApiRunning);
		assertEquals("5", FParame._LoginData.get("sid"));
		// The int uid 1601 and the no-argument call each queue a role row. On the server the rows
		// read uid=1601 with value=0 and uid=-1 with value=-1, and SetActionServerId left an
		// active row with uid=0.
		Funmilyframework.CreateCharacter(act, "Hero", 1601);
		Funmilyframework.CreateCharacter(act);
		String row = "openid=" + openid + ", sid=5, uid=";
		Host.until(() -> !MilelixService.ApiRunning && server.rows().toString().contains(row + "-1, value=-1, type=role"));
		assertTrue(server.rows().toString().contains(row + "0, value=0, type=active"));
		assertTrue(server.rows().toString().contains(row + "1601, value=0, type=role"));
		// sentEvents is static, so it is cleared first; create_role must then be the only event.
		ADTracker.sentEvents.clear();
		Funmilyframework.CreateCharacterForAD(act);
		assertEquals("[create_role]", ADTracker.sentEvents.toString());
	}

	@Test
	public void pagesOpenOnTheServer() throws Exception {
		MilelixServer server = Host.server();
		Activity act = activity();
		Sdk.config(act);
		// With sid 0, the member page is refused with a toast, an empty purchase id is refused
		// too, and no activity starts.
		FParame._LoginData.put("sid", "0");
		Funmilyframework.OpenMemberWeb(act);
		assertEquals("server id is 0 , Forget to run SetActionServerId?", ShadowToast.getTextOfLatestToast());
		Funmilyframework.RunspayRecharge("", act);
		assertEquals("PurchaseID Error .", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		FParame._LoginData.put("sid", "5");
		Funmilyframework.OpenMemberWeb(act);
		assertEquals(server.base() + "member?from_game=1&package=jp.co.norvaren.kleeTaiwan", page(act));
		Funmilyframework.OpenCSActivity(act);
		assertEquals(server.base() + "service", page(act));
		Funmilyframework.RunspayRecharge("p1", act);
		assertEquals(server.base() + "pay", page(act));
		// The note opens as an AlertDialog whose view is a WebView on NoteURL. The negative button
		// dismisses it once the main looper has run.
		Funmilyframework.ShowNoteDialog(act);
		AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(server.base() + "note", shadowOf((WebView) shadowOf(note).getView()).getLastLoadedUrl());
		note.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(note.isShowing());
		// With app_id 10010229 the member page opens in a dialog on GetMemberURL() rather than as
		// a new activity.
		FParame._appData.put("app_id", "10010229");
		Funmilyframework.OpenMemberWeb(act);
		AlertDialog member = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Funmilyframework.GetMemberURL(), shadowOf((WebView) shadowOf(member).getView()).getLastLoadedUrl());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void rechargeRulesAndPurchaseDialog() throws Exception {
		Activity act = activity();
		Sdk.config(act);
		Funmilyframework.register_recharge_listener(Sdk.recorder(MilelixRechargeListener.class, log));
		// The billing helper is cleaned up and set up again with this activity and the Taiwan
		// store keys before Recharge uses it.
		OpenIABUtil.cleanup();
		OpenIABUtil.setup(act, KleeConstants.IAB.OPENIAB_STOREKEYS_TAIWAN);
		FParame._LoginData.put("sid", "5");
		// An empty purchase id, and then sid 0, are each refused with a toast and never reach the
		// recharge listener.
		Funmilyframework.Recharge("", act);
		assertEquals("PurchaseID Error .", ShadowToast.getTextOfLatestToast());
		FParame._LoginData.put("sid", "0");
		Funmilyframework.Recharge("gem100", act);
		assertEquals("server id is 0 , Forget to run SetActionServerId?", ShadowToast.getTextOfLatestToast());
		assertTrue(log.isEmpty());
		FParame._LoginData.put("sid", "5");
		// With app_id 10010229, Recharge shows a purchase dialog instead of starting an activity.
		// Confirming it gives the listener onRecharge with RECHARGE_FAIL.
		FParame._appData.put("app_id", "10010229");
		Funmilyframework.Recharge("gem100", act);
		assertNull(shadowOf(act).getNextStartedActivity());
		AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[onRecharge[" + IapClass.RECHARGE_FAIL + "]]", log.toString());
		// SdkActivityResult returns false for the IAB request code. When FacebookCore.isRunning is
		// set, the same call also clears it.
		assertFalse(Funmilyframework.SdkActivityResult(IapClass.REQUEST_CODE, Activity.RESULT_OK, new Intent()));
		FacebookCore.isRunning = true;
		Funmilyframework.SdkActivityResult(IapClass.REQUEST_CODE, Activity.RESULT_OK, new Intent());
		assertFalse(FacebookCore.isRunning);
	}

	@Test
	public void facebookCalls() throws Exception {
		MilelixServer server = Host.server();
		Activity act = activity();
		Sdk.config(act);
		// One share recorder and one request recorder serve several calls. All four callbacks land
		// in the log in call order: the share URL (the server base), the friend id, an empty
		// friend list, and an empty request result.
		FacebookShareListener share = Sdk.recorder(FacebookShareListener.class, log);
		FacebookGameRequestListener request = Sdk.recorder(FacebookGameRequestListener.class, log);
		Funmilyframework.FacebookShare(act, share);
		Funmilyframework.FacebookGameRequest(act, "friend1", request);
		Funmilyframework.FacebookInvitableFriends(act, Sdk.recorder(FacebookGetInvitableFriendListener.class, log));
		Funmilyframework.FacebookGameRequestUI(act, request);
		// The game-request UI starts FbActivity with the title extra, and the activity built from
		// that intent finishes at once.
		Intent ui = shadowOf(act).getNextStartedActivity();
		assertEquals("Invite title", ui.getStringExtra("title"));
		assertTrue(Robolectric.buildActivity(FbActivity.class, ui).setup().get().isFinishing());
		assertEquals("[onSuccess[" + server.base() + "], onSuccess[friend1], onSuccess[[]], onSuccess[]]", log.toString());
		// Without fb_share_url, sharing only shows the toast, so the log stays at 4 entries.
		FParame._appData.remove("fb_share_url");
		Funmilyframework.FacebookShare(act, share);
		assertEquals("請檢查後台設置！！！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, log.size());
	}

	@Test
	public void memberButtonDragsAndTaps() throws Exception {
		Activity act = activity();
		FParame._LoginData.put("sid", "0");
		// These arguments give the floating Member button a width of 60.
		Funmilyframework.MainButton(act, true, 50, 60, 0, 0, 0, 100);
		Button button = Host.find(act.getWindow().getDecorView(), Button.class, "Member");
		assertEquals(60, button.getLayoutParams().width);
		// The drag goes from (10,10) to (40,30), so the button moves 40−10 = 30 in x and 30−10 =
		// 20 in y. A move this long is not a tap, so no toast appears.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 30, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 30, 0));
		assertEquals(30f, button.getTranslationX(), 0);
		assertEquals(20f, button.getTranslationY(), 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		// A configuration change puts the button back at an x translation of 0.
		Funmilyframework.onMButtonActConfigurationChanged(new Configuration());
		assertEquals(0f, button.getTranslationX(), 0);
		// A 2-pixel move counts as a tap. With sid 0 the tap shows the server-id toast.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 10, 0));
		assertEquals("server id is 0 , Forget to run SetActionServerId?", ShadowToast.getTextOfLatestToast());
	}
}
