/*
 * Checks the union platform layer: the JSON that NorvofenUc.callBack hands its listener, and how
 * PropertyUtil and NorvofenAdapter.create read norvofen_res/config.txt. The config helpers reach
 * the cached Properties through reflection on PropertyUtil's static mPropertyMap, so a test can
 * change one value in memory. The @After hook clears that cache so each test rereads the file.
 */
package com.norvofen.union.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lt.game.sgcards.DeviceTestCase;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.util.PropertyUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NorvofenRulesTest extends DeviceTestCase {

	/** Sets a value of norvofen_res/config.txt as PropertyUtil has read it; reloadConfig() undoes it. */
	@SuppressWarnings("unchecked")
	public static void config(String key, String value) throws Exception {
		// Reads any key first so the file is loaded and its Properties exist in the map before one
		// value is set.
		PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), key, "");
		Field map = PropertyUtil.class.getDeclaredField("mPropertyMap");
		map.setAccessible(true);
		((Map<String, SoftReference<Properties>>) map.get(null)).get("norvofen_res/config.txt").get().setProperty(key, value);
	}

	public static void reloadConfig() throws Exception {
		Field map = PropertyUtil.class.getDeclaredField("mPropertyMap");
		map.setAccessible(true);
		// Dropping the whole map makes the next read load the file again from assets.
		map.set(null, null);
	}

	@After
	public void reload() throws Exception {
		reloadConfig();
	}

	@Test
	public void callBackSendsValidJson() throws Exception {
		final List<String> got = new ArrayList<String>();
		NorvofenUc uc = new NorvofenUc();
		uc.mListener = new NorvofenListener() {
			public void onCallBack(String result) {
				got.add(result);
			}
		};
		// Quotes and backslashes in info must be escaped so the result still parses; null data
		// becomes an empty object.
		uc.callBack(140, "say \"hi\" \\o/", null);
		// Empty data is expected to become an empty object too, while JSON data is embedded as an
		// object.
		uc.callBack(110, "ok", "");
		uc.callBack(110, "ok", "{\"uid\":\"7\"}");
		JSONObject first = new JSONObject(got.get(0));
		assertEquals(140, first.getInt("code"));
		assertEquals("say \"hi\" \\o/", first.getString("info"));
		assertEquals(0, first.getJSONObject("data").length());
		assertEquals(0, new JSONObject(got.get(1)).getJSONObject("data").length());
		assertEquals("7", new JSONObject(got.get(2)).getJSONObject("data").getString("uid"));
	}

	@Test
	public void configDefaultsAndThePlatformClass() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("uc", PropertyUtil.getConfig(ctx, "access_platform", ""));
		assertEquals("none", PropertyUtil.getConfig(ctx, "no_such_key", "none"));
		// A missing file falls back to the default rather than failing.
		assertEquals("none", PropertyUtil.getProperty(ctx, "access_platform", "none", "norvofen_res/no_such_file.txt"));
		assertTrue(NorvofenAdapter.create(ctx) instanceof NorvofenUc);
		config("access_platform", "nosuch");
		// An unknown platform name, and below a blank one, are expected to give no adapter.
		assertNull(NorvofenAdapter.create(ctx));
		config("access_platform", " ");
		assertNull(NorvofenAdapter.create(ctx));
	}
}
