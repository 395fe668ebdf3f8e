// Stand-in for the server's admin methods, used by the home page's admin section (shown to the account
// named "xiaoshimanager"): approving stores and topping them up, approving users, reviewing SMS templates.
package courierbackend;

import static courierbackend.SignInHandlers.DEPTS;
import static courierbackend.SignInHandlers.TEMPLATES;
import static courierbackend.SignInHandlers.USERS;

import courierbackend.Backend.Request;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AdminHandlers {

	private static final String USER = "com.pz.kd.user.UserAction";
	private static final String DEPT = "com.pz.sys_base_dept.Sys_base_deptA";
	private static final String SMS = "com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction";
	/** The store's settings that the admin screens show; they live on the store's record. */
	private static final String[] SETTINGS = { "pkb_task_user", "pkb_server_mobile", "pkb_work_address",
			"pkb_active_starttime", "pkb_active_endtime", "pkb_money_per_month", "pkb_money_per_sms", "pkb_sms_acount" };

	static void register() {
		Backend.register(DEPT, "findDeptForClient", AdminHandlers::findDeptForClient);
		Backend.register(DEPT, "do_check_bld", AdminHandlers::do_check_bld);
		Backend.register(DEPT, "findOneDeptForClient", AdminHandlers::findOneDeptForClient);
		Backend.register(DEPT, "doAddMoney", AdminHandlers::doAddMoney);
		Backend.register(USER, "findUserListForClient", AdminHandlers::findUserListForClient);
		Backend.register(USER, "do_check_user", AdminHandlers::do_check_user);
		Backend.register(SMS, "findSmsForClient", AdminHandlers::findSmsForClient);
		Backend.register(SMS, "doSmsCheckOverForClient", AdminHandlers::doSmsCheckOverForClient);
	}

	/** The state that a filter label (a radio button's text) stands for; "" (any state) for no or another label. */
	private static String state(String label, String... labelsAndStates) {
		for (int i = 0; i < labelsAndStates.length; i += 2) {
			if (labelsAndStates[i].equals(label)) {
				return labelsAndStates[i + 1];
			}
		}
		return "";
	}

	/** Whether the key is empty or found in one of the record's fields. */
	private static boolean hasKey(String key, Map<String, String> rec, String... fields) {
		for (String field : fields) {
			if (String.valueOf(rec.get(field)).contains(key)) {
				return true;
			}
		}
		return key.isEmpty();
	}

	private static String value(Map<String, String> rec, String field) {
		String v = rec == null ? null : rec.get(field);
		return v == null ? "" : v;
	}

	private static int number(String s) {
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	/** A store as the admin screens read it, pkb_uiid being its id. */
	private static Map<String, String> dept(Map<String, String> dept) {
		Map<String, String> copy = new LinkedHashMap<String, String>(dept);
		for (String field : SETTINGS) {
			copy.put(field, value(dept, field));
		}
		copy.put("pkb_uiid", dept.get("id"));
		return copy;
	}

	/** pz_bld_state: "待审核" pending ("0"), "使用中" in use ("1"); bld_key in the name or phone. */
	static String findDeptForClient(Request r) {
		String state = state(r.get("pz_bld_state"), "待审核", "0", "使用中", "1");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> dept : Backend.table(DEPTS)) {
			if ((state.isEmpty() || state.equals(dept.get("pz_bld_state"))) && hasKey(r.get("bld_key"), dept, "ch_name", "phone")) {
				found.add(dept(dept));
			}
		}
		return Backend.ok(found);
	}

	/** isChecked "1" approves the store (in use), "0" puts it back to pending. */
	static String do_check_bld(Request r) {
		Map<String, String> dept = Backend.find(DEPTS, "id", r.get("id"));
		if (dept == null) {
			return Backend.fail("便利店不存在");
		}
		boolean on = "1".equals(r.get("isChecked"));
		dept.put("pz_bld_state", on ? "1" : "0");
		return Backend.ok(on ? "便利店已审核通过" : "便利店已改为待审核", "");
	}

	static String findOneDeptForClient(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Map<String, String> dept = Backend.find(DEPTS, "id", r.get("id"));
		if (dept != null) {
			found.add(dept(dept));
		}
		return Backend.ok(found);
	}

	/** Adds pkf_add_day days to the paid-until date (from today when none) and pkf_sms_add_count to the SMS credit. */
	static String doAddMoney(Request r) {
		Map<String, String> dept = Backend.find(DEPTS, "id", r.get("currentsbd_ref_uiid"));
		if (dept == null) {
			return Backend.fail("便利店不存在");
		}
		String end = value(dept, "pkb_active_endtime");
		LocalDate from = end.isEmpty() ? LocalDate.now() : LocalDate.parse(end);
		if (value(dept, "pkb_active_starttime").isEmpty()) {
			dept.put("pkb_active_starttime", from.toString());
		}
		dept.put("pkb_active_endtime", from.plusDays(number(r.get("pkf_add_day"))).toString());
		dept.put("pkb_sms_acount", String.valueOf(number(value(dept, "pkb_sms_acount")) + number(r.get("pkf_sms_add_count"))));
		return Backend.ok("充值成功：有效期至" + dept.get("pkb_active_endtime") + "，短信" + dept.get("pkb_sms_acount") + "条", "");
	}

	/** ifauditing "0" not yet reviewed (also when never set), "1" in use, "2" disabled. */
	static String findUserListForClient(Request r) {
		String label = r.get("ifauditing");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : Backend.table(USERS)) {
			String state = user.get("ifauditing") == null ? "0" : user.get("ifauditing");
			if ((label.isEmpty() || "0".equals(state) == "待审核".equals(label)) && hasKey(r.get("search_key"), user, "name", "mobile")) {
				found.add(Backend.record("id", user.get("id"), "name", user.get("name"), "mobile", user.get("mobile"),
						"postsid", user.get("usertype"), "ifauditing", state,
						"ch_name", value(Backend.find(DEPTS, "id", String.valueOf(user.get("sbd_ref_uiid"))), "ch_name"),
						"sbd_time", value(user, "create_date").replaceAll("\\D", "")));
			}
		}
		return Backend.ok(found);
	}

	/** isChecked "1" enables the user, "2" disables it (a disabled user cannot log in). */
	static String do_check_user(Request r) {
		Map<String, String> user = Backend.find(USERS, "id", r.get("id"));
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		user.put("ifauditing", r.get("isChecked"));
		return Backend.ok("1".equals(r.get("isChecked")) ? "用户已启用" : "用户已禁用", "");
	}

	/** pkm_state: "草稿" draft ("0"), "待审核" pending ("1"), "正常" approved ("2"); sms_key in the content. */
	static String findSmsForClient(Request r) {
		String state = state(r.get("pkm_state"), "草稿", "0", "待审核", "1", "正常", "2");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> template : Backend.table(TEMPLATES)) {
			if ((state.isEmpty() || state.equals(template.get("pkm_state"))) && hasKey(r.get("sms_key"), template, "pkm_content")) {
				Map<String, String> copy = new LinkedHashMap<String, String>(template);
				Map<String, String> dept = Backend.find(DEPTS, "id", value(template, "sbd_ref_uiid"));
				copy.put("name", value(Backend.find(USERS, "id", value(template, "pkm_user")), "name"));
				copy.put("ch_name", value(dept, "ch_name"));
				copy.put("phone", value(dept, "phone"));
				found.add(copy);
			}
		}
		return Backend.ok(found);
	}

	/** Approves a template ("2"): its store can then choose it for its messages. */
	static String doSmsCheckOverForClient(Request r) {
		Map<String, String> template = Backend.find(TEMPLATES, "pkm_uiid", r.get("pkm_uiid"));
		if (template == null) {
			return Backend.fail("短信模板不存在");
		}
		template.put("pkm_state", "2");
		return Backend.ok("审核通过", "");
	}
}
