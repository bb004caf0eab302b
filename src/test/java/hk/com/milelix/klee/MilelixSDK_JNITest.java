package hk.com.milelix.klee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;

import com.milelix.activity.WebActivity;
import com.milelix.main.MilelixService;
import com.milelix.tools.FParame;
import com.milelix.tools.SqlLiteComm;

import jp.allanor.kleelib.FullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MilelixServer;
import testsupport.Host;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class MilelixSDK_JNITest {

	@Test
	public void engineCallsReachTheSdk() throws Exception {
		MilelixServer server = Host.server();
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity.open_id = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Discards the StartActivity intent so that the next intent read is the game screen, which
		// is started after Sdk.login.
		shadowOf(app).getNextStartedActivity();
		Sdk.config(login);
		Sdk.login("engine15");
		FullscreenActivity game = Robolectric.buildActivity(FullscreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		String openid = FParame._LoginData.get("game_account");
		assertEquals(openid, MilelixSDK_JNI.getMilelixId());
		// Both flags read 0 for this login, and as ints rather than booleans.
		assertEquals(0, MilelixSDK_JNI.isFirstLoginMilelix());
		assertEquals(0, MilelixSDK_JNI.IsThirdParty());

		// A character call with a text uid made before any server is chosen leaves no row, so no
		// uid=early appears.
		MilelixSDK_JNI.executeCreateCharacter("Hero", "early", 1);
		MilelixSDK_JNI.executeSetActionServerId(3);
		Host.until(() -> !MilelixService.ApiRunning);
		assertEquals("3", FParame._LoginData.get("sid"));
		// With server 3 set, the text uid and the int uid each give one role row, two in all for
		// this open id.
		MilelixSDK_JNI.executeCreateCharacter("Hero", "u15", 3);
		MilelixSDK_JNI.executeCreateCharacter("Hero", 1515, 3);
		// Waits until the worker has stopped and the local queue is empty, so every row has
		// reached the server.
		Host.until(() -> !MilelixService.ApiRunning && SqlLiteComm.apiselectdata().isEmpty());
		String rows = server.rows().toString();
		assertTrue(rows.contains("openid=" + openid + ", sid=3, uid=0, value=0, type=active"));
		assertEquals(2, server.rows().stream().filter(r -> openid.equals(r.get("openid")) && "role".equals(r.get("type"))).count());
		assertTrue(rows.contains("openid=" + openid + ", sid=3, uid=u15, value=0, type=role"));
		assertTrue(rows.contains("openid=" + openid + ", sid=3, uid=1515, value=0, type=role"));
		assertFalse(rows.contains("uid=early"));

		ViewGroup content = game.findViewById(android.R.id.content);
		int views = content.getChildCount();
		// ShowMainButton leaves the content's child count as it was, and the Member button is then
		// found under the content.
		MilelixSDK_JNI.ShowMainButton();
		assertEquals(views, content.getChildCount());
		Host.find(content, Button.class, "Member").performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		String member = server.base() + "member?from_game=1&package=jp.co.norvaren.kleeTaiwan";
		assertEquals(member, WebActivity.StartUrl);
		// StartUrl is static, so it is cleared to prove that CallMilelixMemberWeb sets it again.
		WebActivity.StartUrl = null;
		MilelixSDK_JNI.CallMilelixMemberWeb();
		assertEquals(WebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(member, WebActivity.StartUrl);
		// Reset so that other tests start without a known id.
		LoginActivity.open_id = null;
	}
}
