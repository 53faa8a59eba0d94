/*
 * Drives GameEngine under Robolectric the way the native game would: native-side calls for login,
 * charging, the float button and saved data go through GamePlatform and GameEngine statics.
 * Results are read back from log lines written by the native side, the engine and the SDK adapter.
 * Each test gets a cleared Norvofen state, a GameServer rooted in a temporary folder and a newly
 * built activity. The UC SDK reports its init only after the main looper idles for INIT_MILLIS, so
 * most tests idle that long first.
 */
package com.lt.game.sgcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSDK;

import com.lt.game.platform.GamePlatform;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.platform.NorvofenApplicationAdapter;
import com.norvofen.union.platform.NorvofenRulesTest;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lt.update.MyApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** The game screen as the native game drives it, with the account and order servers stood in. */
public class GameEngineTest extends DeviceTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GameServer server;
	private GameEngine engine;

	@Before
	public void startGame() throws Exception {
		// Clears Norvofen state left by an earlier test, so the activity built below sets it up
		// afresh.
		Norvofen.getInstance().destroy();
		// Payments start refused; payMakesAnOrderThenAsksUc allows them partway through.
		UCGameSDK.setPayable(false);
		server = new GameServer(tmp.getRoot());
		server.useAsProxy();
		engine = Robolectric.buildActivity(GameEngine.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Reloads the rules config, which some tests change through NorvofenRulesTest.config.
		NorvofenRulesTest.reloadConfig();
	}

	/**
	 * Returns the first message under tag that contains text, or null; it does not clear the log,
	 * so older matching lines count too.
	 */
	private static String logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return item.msg;
			}
		}
		return null;
	}

	/** Idles the main looper until the tag logs the text; the SDK's pool answers on its own threads. */
	private static String await(String tag, String text) throws InterruptedException {
		// At most 200 rounds with 50 ms sleeps, about ten seconds, running main-looper tasks each
		// round so callbacks posted from the SDK's threads get delivered.
		for (int i = 0; i < 200; i++) {
			idle(0);
			String msg = logged(tag, text);
			if (msg != null) {
				return msg;
			}
			Thread.sleep(50);
		}
		throw new AssertionError(tag + " never logged " + text);
	}

	/** Logs in as the native game does once the SDK is up; the uid the native side got. */
	private static String login() throws InterruptedException {
		idle(UCGameSDK.INIT_MILLIS);
		// Cleared so await finds this login's enter line and not an older one.
		ShadowLog.clear();
		GamePlatform.PlatformLogin();
		String entered = await("helloworld", "nativePlatformEnterGame");
		// The uid is whatever follows the last "uid=", so "...uid=100042" gives "100042".
		return entered.substring(entered.lastIndexOf("uid=") + 4);
	}

	@Test
	public void startLoadsTheNativeSideAndInitsTheUcSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals(NorvofenApplicationAdapter.class, NorvofenApplicationAdapter.getInstance(engine).getClass());
		assertEquals("1,S1", GameEngine.nativeGetServerInfo());
		assertNotNull(logged("NorvofenAdapter", "access_platform: uc"));
		// Init code 100 is absent until the looper has run for INIT_MILLIS, so init completes
		// later, not during activity setup.
		assertNull(logged(GameEngine.TAG, "norvofen code = 100"));
		idle(UCGameSDK.INIT_MILLIS);
		assertNotNull(logged(GameEngine.TAG, "norvofen code = 100"));
	}

	@Test
	public void loginEntersTheGameWithTheAccountServersUid() throws Exception {
		GamePlatform.PlatformLogin();
		GamePlatform.autoLoginInCover();
		idle(UCGameSDK.INIT_MILLIS);
		GamePlatform.autoLoginInCover();
		idle(0);
		// A login before init and auto-login with lt_platformautologin unset must both leave the
		// native side untouched, shown by no nativeGetServerInfo line.
		assertNull(logged("helloworld", "nativeGetServerInfo"));

		NorvofenRulesTest.config("lt_platformautologin", "true");
		GamePlatform.autoLoginInCover();
		String entered = await("helloworld", "nativePlatformEnterGame");
		// The account server's uid is 1000 followed by two digits, the user type is 1, and no
		// platform_data field is sent.
		assertTrue(entered, entered.matches(".*\"user_type\":1.*uid=1000\\d\\d"));
		assertFalse(entered.contains("platform_data"));
		assertNotNull(logged(GameEngine.TAG, "norvofen code = 110"));
	}

	@Test
	public void switchingAccountLogsInTheNewSession() throws Exception {
		String first = login();
		ShadowLog.clear();
		GamePlatform.platformReLogin();
		String entered = await("helloworld", "nativePlatformEnterGame");
		// A switch must enter with a uid other than the first login's.
		assertFalse(entered.endsWith("uid=" + first));
		assertNotNull(logged(GameEngine.TAG, "norvofen code = 110"));
	}

	@Test
	public void payMakesAnOrderThenAsksUc() throws Exception {
		idle(UCGameSDK.INIT_MILLIS);
		GameEngine.callChargeActivity("0", "1", "1", "a,100,0,gold");
		// Before login, charging fails with code 141 and a message asking the player to log in
		// first.
		assertTrue(await(GameEngine.TAG, "\"code\":141").contains("请先登录"));
		String uid = login();
		GameEngine.callChargeActivity(uid, "1", "1", "a,100,0,gold");
		// Logged in but with payments refused, the charge ends in code 142.
		await(GameEngine.TAG, "norvofen code = 142");
		UCGameSDK.setPayable(true);
		GameEngine.callChargeActivity(uid, "1", "1", "a,100,0,gold");
		// With payments allowed, the same charge ends in code 140.
		await(GameEngine.TAG, "norvofen code = 140");
	}

	@Test
	public void payProductsByAmountAndType() {
		idle(UCGameSDK.INIT_MILLIS);
		// Paired by index with products: amounts 10, 100 and 1000 give ids 1, 3 and 6, amount 30
		// also gives 1, and type 1 at amount 100 gives 7.
		String[] reserves = { "a,10,0,x", "a,100,0,x", "a,1000,0,x", "a,30,0,x", "a,100,1,x" };
		String[] products = { "1", "3", "6", "1", "7" };
		for (int i = 0; i < reserves.length; i++) {
			ShadowLog.clear();
			GameEngine.callChargeActivity("0", "1", "1", reserves[i]);
			idle(0);
			String info = logged("NorvofenAdapter", "NorvofenInfo");
			// The id must end at a comma or brace, so "1" does not match "10".
			assertTrue(info, info.matches(".*ProductId=" + products[i] + "[,}].*"));
		}
	}

	@Test
	public void backKeyAsksUcAndCancelKeepsTheGame() {
		idle(UCGameSDK.INIT_MILLIS);
		engine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The negative button cancels the exit: the engine logs 132 and the activity keeps
		// running.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNotNull(logged(GameEngine.TAG, "norvofen code = 132"));
		assertFalse(engine.isFinishing());
	}

	@Test
	public void floatButtonShowsAndHidesTheToolbar() {
		idle(UCGameSDK.INIT_MILLIS);
		GamePlatform.DisplayFloatButton(1);
		// 1 shows the toolbar and 0 hides it, each announced by a toast.
		assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
		GamePlatform.DisplayFloatButton(0);
		assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dataCallsOfTheNativeGame() throws Exception {
		GameEngine.saveRecordData("music", "off");
		assertEquals("off", GameEngine.getRecordData("music"));
		// A key never saved reads back as an empty string.
		assertEquals("", GameEngine.getRecordData("sound"));
		// With no resource type set, the engine returns the text "null".
		assertEquals("null", GameEngine.getResourceType());
		VersionInfo.setResourceType(engine, "hd");
		assertEquals("hd", GameEngine.getResourceType());
		assertEquals(NetConstant.INFO_URL, GameEngine.getInfoUrl());
		assertEquals(0, GameEngine.getIsUseTelrelixLogin());
		NorvofenRulesTest.config("lt_usejoymenglogin", "true");
		// Setting the lt_usejoymenglogin rule turns the result from 0 to 1.
		assertEquals(1, GameEngine.getIsUseTelrelixLogin());

		// The listener is private, so reflection delivers a raw callback as the SDK would; code
		// 133 opens the engine's own quit dialog.
		Field listener = GameEngine.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((NorvofenListener) listener.get(engine)).onCallBack("{\"code\":133,\"info\":\"\",\"data\":{}}");
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(quit).getMessage());
		assertEquals("取消", quit.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals("确定", quit.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(engine.isFinishing());
		// Confirming finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
