/*
 * Pins down JsonHelper, MessageUtil and ServerUtil.addparams, which the screens use to parse
 * replies and build request parameters. Nested objects and arrays come back as JSON text for a
 * second parse. Null, empty and "null" input all give empty collections that can be written to.
 * Success counts only when it is the boolean true, and a message is toasted only when it is real
 * text.
 */
package com.pz.kd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrevio.xiaoshiqy.JobTest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules that every screen's reply handling and request building rest on. */
public class ReplyRulesTest extends JobTest {

	@Test
	public void jsonHelperGivesNestedRepliesAsTextAndEmptyInputAsEmpty() throws Exception {
		Map<String, String> reply = JsonHelper.toMap("{\"success\":true,\"message\":null,"
				+ "\"data\":{\"userId\":\"u1\",\"roleId\":[\"3\",\"1\"],\"list\":[{\"pkc_uiid\":\"c1\"}]}}");
		assertEquals("true", reply.get("success"));
		// A JSON null value becomes the four-letter string "null", not a Java null.
		assertEquals("null", reply.get("message"));
		Map<String, String> data = JsonHelper.toMap(reply.get("data"));
		assertEquals("u1", data.get("userId"));
		assertEquals("[\"3\",\"1\"]", data.get("roleId"));
		List<Map<String, String>> list = JsonHelper.toMapList(data.get("list"));
		assertEquals("c1", list.get(0).get("pkc_uiid"));

		for (String empty : new String[] { null, "", "null" }) {
			assertTrue(JsonHelper.toMap(empty).isEmpty());
			assertTrue(JsonHelper.toMapList(empty).isEmpty());
		}
		// The empty results accept put and add, so callers may fill them without a check.
		JsonHelper.toMap("").put("a", "b");
		JsonHelper.toMapList("").add(data);
		try {
			// Passing an object where a list is expected throws JSONException instead of returning
			// empty.
			JsonHelper.toMapList("{\"a\":\"1\"}");
			throw new AssertionError("an object is no list");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void messageUtilShowsTheMessageAndReturnsDataOrSuccessOnlyWhenThere() throws Exception {
		assertTrue(MessageUtil.showToastReturnSucess("{\"success\":true,\"message\":\"保存成功\",\"data\":\"\"}", app));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The string "yes" is not success and a "null" message is not shown; malformed JSON
		// returns false without a toast, and the noShow variant never toasts, so the count stays
		// at 1.
		assertFalse(MessageUtil.showToastReturnSucess("{\"success\":\"yes\",\"message\":\"null\"}", app));
		assertFalse(MessageUtil.showToastReturnSucess("not json", app));
		assertFalse(MessageUtil.noShowToastReturnSucess("", app));
		assertEquals(1, ShadowToast.shownToastCount());

		assertEquals("[{\"id\":\"d1\"}]", MessageUtil.showToastAndReturnData(
				"{\"success\":true,\"message\":\"\",\"data\":[{\"id\":\"d1\"}]}", app));
		// A failed reply returns empty data and toasts its message, bringing the count to 2; the
		// two noShow calls add nothing.
		assertEquals("", MessageUtil.showToastAndReturnData("{\"success\":false,\"message\":\"失败\",\"data\":\"\"}", app));
		assertEquals("失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", MessageUtil.noShowToastAndReturnData("{\"success\":true,\"data\":null}", app));
		assertEquals("", MessageUtil.noShowToastAndReturnData("null", app));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void addparamsRefusesWithoutALoggedInUserAndStore() {
		MyPreference p = MyPreference.getInstance(app);
		// With no user id it returns null and toasts; a department stored as the text "null" is
		// refused in the same way.
		assertNull(ServerUtil.addparams(app));
		assertEquals("当前登录用户信息为空，不能进行业务操作业务操作!", ShadowToast.getTextOfLatestToast());
		p.SetCurrentUserID("u1");
		p.SetCurrentUserDept("null");
		assertNull(ServerUtil.addparams(app));
		p.SetCurrentUserDept("d1");
		p.SetCurrentSelectDeptId("d2");
		// Parameters come in a fixed order: user, department, selected department, version, then
		// apptype 2.
		assertEquals("&currentuserid=u1&sbd_ref_uiid=d1&current_select_dept_uiid=d2&versioncode="
				+ com.jalrera.Config.VERSION + "&apptype=2", ServerUtil.addparams(app));
	}
}
