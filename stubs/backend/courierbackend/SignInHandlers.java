// Stand-in for the server's sign-in methods: login, registration, passwords, and the first-login setup
// (the store's courier companies, delivery area and SMS templates).
package courierbackend;

import courierbackend.Backend.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class SignInHandlers {

	static final String USERS = "sys_base_user";
	static final String DEPTS = "sys_base_dept";
	static final String DEPT_USERS = "sys_dept_rel_user";
	static final String TEMPLATES = "pz_kd_messageinfotemp";
	/** The last registration code sent to each mobile. */
	static final String CODES = "register_code";

	private static final String USER = "com.pz.kd.user.UserAction";
	private static final String DEPT = "com.pz.sys_base_dept.Sys_base_deptA";
	private static final String SMS = "com.pz.pz_kd_messageinfotemp.PzKdMessageinfotempAction";
	/** Parameters that ServerUtil.addparams adds to every request; not fields of a store. */
	static final Set<String> COMMON = new HashSet<String>(Arrays.asList("1", "class", "method",
			"currentuserid", "sbd_ref_uiid", "current_select_dept_uiid", "versioncode", "apptype"));
	private static final Random RANDOM = new Random();

	static void register() {
		Backend.register(USER, "kdlogin", SignInHandlers::kdlogin);
		Backend.register(USER, "sendUserRegisterSMSCode", SignInHandlers::sendUserRegisterSMSCode);
		Backend.register(USER, "doKdUserRegisterAdvanse", SignInHandlers::doKdUserRegisterAdvanse);
		Backend.register(USER, "updateUserPassword", SignInHandlers::updateUserPassword);
		Backend.register("com.pz.sys_base_user.SysbaseuserAction", "resetPassword", SignInHandlers::resetPassword);
		Backend.register(DEPT, "findKdOneDeptForClient", SignInHandlers::findKdOneDeptForClient);
		Backend.register(DEPT, "findKdAllDeptForClient", r -> Backend.ok(Backend.table(DEPTS)));
		Backend.register(DEPT, "updateDeptForClient", SignInHandlers::updateDeptForClient);
		Backend.register("com.pz.pz_kd_company.PzkdcompanyA", "findKdAllComForClient", r -> Backend.ok(Backend.table("pz_kd_company")));
		Backend.register(SMS, "doSmsSaveForClient", r -> saveTemplate(r, "0", "保存成功"));
		Backend.register(SMS, "doSmsSaveAndApplyForClient", r -> saveTemplate(r, "1", "已提交审核"));
		Backend.register(SMS, "doSmsApplyForClient", SignInHandlers::doSmsApplyForClient);
		Backend.register(SMS, "doSmsdeleteForClient", SignInHandlers::doSmsdeleteForClient);
		// The store's templates in any state: the login's "has templates" check then passes once the
		// store has written one, without waiting for an admin to approve it.
		Backend.register(SMS, "findKdAllSmsForClient", r -> Backend.ok(Backend.select(TEMPLATES, "sbd_ref_uiid", r.get("sbd_ref_uiid"))));
		Backend.register(SMS, "findKdAllSmsContentForClient", r -> Backend.ok(Backend.select(TEMPLATES, "sbd_ref_uiid", r.get("sbd_ref_uiid"))));
		Backend.register("com.pz.pz_kd_bldadvanse.PzKdBldadvanseAction", "setDefaultSmsTemplate", SignInHandlers::setDefaultSmsTemplate);
	}

	private static String code() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	static String kdlogin(Request r) {
		Map<String, String> user = Backend.find(USERS, "mobile", r.get("user_code"));
		if (user == null || !user.get("password").equals(r.get("user_pass"))) {
			return Backend.fail("用户名或密码错误");
		}
		if ("2".equals(user.get("ifauditing"))) {
			return Backend.fail("该账号已被禁用");
		}
		String deptId = user.get("sbd_ref_uiid");
		Map<String, String> dept = Backend.find(DEPTS, "id", deptId);
		List<String> roles = new ArrayList<String>();
		for (Map<String, String> link : Backend.select(DEPT_USERS, "user_uiid", user.get("id"), "bld_uiid", deptId)) {
			roles.add(link.get("sdru_roles"));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("userId", user.get("id"));
		data.put("mobile", user.get("mobile"));
		data.put("userName", user.get("name"));
		data.put("usertype", user.get("usertype"));
		data.put("organizationId", deptId);
		data.put("organizationName", dept == null ? "" : dept.get("ch_name"));
		data.put("roleId", roles);
		data.put("sbu_alipay", user.get("sbu_alipay"));
		data.put("sbu_weixin", user.get("sbu_weixin"));
		data.put("sbu_recommendedlink", user.get("sbu_recommendedlink"));
		return Backend.ok(data);
	}

	static String sendUserRegisterSMSCode(Request r) {
		if (Backend.find(USERS, "mobile", r.get("mobile")) != null) {
			return Backend.fail("该手机号已注册");
		}
		String code = code();
		Backend.outbox("sms", r.get("mobile"), "您的注册验证码为：" + code);
		// The code goes by SMS alone; doKdUserRegisterAdvanse checks the one typed against the last one sent.
		Backend.table(CODES).removeAll(Backend.select(CODES, "mobile", r.get("mobile")));
		Backend.table(CODES).add(Backend.record("mobile", r.get("mobile"), "code", code));
		return Backend.ok("验证码已发送", "");
	}

	/** postsid "1" courier, "0" store worker; currentbldid "-1" opens a new store, else joins that one. */
	static String doKdUserRegisterAdvanse(Request r) {
		if (Backend.find(USERS, "mobile", r.get("mobile")) != null) {
			return Backend.fail("该手机号已注册");
		}
		if (Backend.find(CODES, "mobile", r.get("mobile"), "code", r.get("check_code")) == null) {
			return Backend.fail("验证码错误");
		}
		String deptId = r.get("currentbldid");
		String role = "0";
		String state = "0";
		if ("-1".equals(deptId)) {
			// A new store waits for an admin's approval (pz_bld_state "0") but is usable meanwhile;
			// no company and no templates yet, so its first login goes through the setup.
			deptId = Backend.newId();
			Backend.table(DEPTS).add(Backend.record("id", deptId, "ch_name", r.get("ch_name"), "phone", r.get("phone"),
					"dutyman", r.get("dutyman"), "remark", r.get("remark"), "pz_bld_state", "0",
					"pkb_company", "", "pkb_company_name", "", "pkr_ref_uiid", "", "pkr_ref_title", "",
					"create_date", Backend.now()));
			role = "3";
			state = "1";
		} else if (Backend.find(DEPTS, "id", deptId) == null) {
			return Backend.fail("所选便利店不存在");
		}
		String userId = Backend.newId();
		String name = "".equals(r.get("dutyman")) ? r.get("mobile") : r.get("dutyman");
		Backend.table(USERS).add(Backend.record("id", userId, "mobile", r.get("mobile"), "password", r.get("user_pass"),
				"name", name, "usertype", r.get("postsid"), "sbd_ref_uiid", deptId, "sbu_alipay", "", "sbu_weixin", "",
				"sbu_recommendedlink", "", "sysmodel", r.get("sysmodel"), "create_date", Backend.now()));
		// A worker joining a store waits for the store's approval (sdru_state "0"); the founder is in.
		Backend.table(DEPT_USERS).add(Backend.record("id", Backend.newId(), "user_uiid", userId, "bld_uiid", deptId,
				"sdru_roles", role, "sdru_state", state, "create_date", Backend.now()));
		return Backend.ok("注册成功", userId);
	}

	static String updateUserPassword(Request r) {
		Map<String, String> user = Backend.find(USERS, "id", r.get("currentuserid"));
		if (user == null || !user.get("password").equals(r.get("old_pass"))) {
			return Backend.fail("原密码错误");
		}
		user.put("password", r.get("user_pass"));
		return Backend.ok("密码修改成功", "");
	}

	static String resetPassword(Request r) {
		Map<String, String> user = Backend.find(USERS, "mobile", r.get("mobile"));
		if (user == null) {
			return Backend.fail("该手机号未注册");
		}
		String pass = code();
		user.put("password", pass);
		Backend.outbox("sms", user.get("mobile"), "您的新密码为：" + pass + "，请登录后及时修改。");
		return Backend.ok("新密码已发送到您的手机，请注意查收", "");
	}

	/** The current store, with the titles of its region fields, as a list of one. */
	static String findKdOneDeptForClient(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Map<String, String> dept = Backend.find(DEPTS, "id", r.get("sbd_ref_uiid"));
		if (dept != null) {
			Map<String, String> copy = new LinkedHashMap<String, String>(dept);
			for (String field : new String[] { "sbd_province", "sbd_city", "sbd_county", "sbd_street" }) {
				Map<String, String> region = Backend.find("pz_kd_province", "pkp_uiid", String.valueOf(dept.get(field)));
				if (region != null) {
					copy.put(field + "_title", region.get("pkp_title"));
				}
			}
			found.add(copy);
		}
		return Backend.ok(found);
	}

	/** Stores every field sent (company, delivery area, ...) on the current store. */
	static String updateDeptForClient(Request r) {
		Map<String, String> dept = Backend.find(DEPTS, "id", r.get("sbd_ref_uiid"));
		if (dept == null) {
			return Backend.fail("便利店不存在");
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!COMMON.contains(e.getKey())) {
				dept.put(e.getKey(), e.getValue());
			}
		}
		return Backend.ok("保存成功", "");
	}

	/** pkm_state "0" draft, "1" waiting for approval, "2" approved. */
	static String saveTemplate(Request r, String state, String message) {
		Backend.table(TEMPLATES).add(Backend.record("pkm_uiid", Backend.newId(), "sbd_ref_uiid", r.get("sbd_ref_uiid"),
				"pkm_content", r.get("pkm_content"), "pkm_state", state, "pkm_user", r.get("currentuserid"),
				"pkm_create_time", Backend.now(), "pkm_apply_time", "1".equals(state) ? Backend.now() : ""));
		return Backend.ok(message, "");
	}

	static String doSmsApplyForClient(Request r) {
		Map<String, String> template = Backend.find(TEMPLATES, "pkm_uiid", r.get("pkm_uiid"));
		if (template == null) {
			return Backend.fail("短信模板不存在");
		}
		template.put("pkm_state", "1");
		template.put("pkm_apply_time", Backend.now());
		return Backend.ok("已提交审核", "");
	}

	static String doSmsdeleteForClient(Request r) {
		Map<String, String> template = Backend.find(TEMPLATES, "pkm_uiid", r.get("pkm_uiid"));
		if (template == null) {
			return Backend.fail("短信模板不存在");
		}
		Backend.table(TEMPLATES).remove(template);
		for (Map<String, String> dept : Backend.table(DEPTS)) {
			if (r.get("pkm_uiid").equals(dept.get("pkb_default_sms_template"))) {
				dept.put("pkb_default_sms_template", "");
			}
		}
		return Backend.ok("删除成功", "");
	}

	static String setDefaultSmsTemplate(Request r) {
		Map<String, String> dept = Backend.find(DEPTS, "id", r.get("sbd_ref_uiid"));
		if (dept == null) {
			return Backend.fail("便利店不存在");
		}
		dept.put("pkb_default_sms_template", r.get("pkm_code"));
		return Backend.ok("设置成功", "");
	}
}
