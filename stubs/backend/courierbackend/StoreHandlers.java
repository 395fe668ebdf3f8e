// Stand-in for the server's store methods: the user's stores and new ones, the store's members,
// regions and delivery areas, the collected parcels and the batch SMS notice.
package courierbackend;

import courierbackend.Backend.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class StoreHandlers {

	static final String AREAS = "pz_kd_resident";
	static final String COLLECTED = "pz_kd_shoujian";

	private static final String DEPT = "com.pz.sys_base_dept.Sys_base_deptA";
	private static final String MEMBER = "com.pz.sys_dept_rel_user.SysDeptRelUserAction";
	private static final String AREA = "com.pz.pz_kd_resident.PzKdResidentAction";
	private static final String COLLECT = "com.pz.pz_kd_shoujian.Pz_kd_shoujianA";
	/** How far from the map's centre an area counts as near, in metres. */
	private static final int NEAR = 3000;

	static void register() {
		Backend.register(DEPT, "findKdAllDepts1ForClient", StoreHandlers::findKdAllDepts1ForClient);
		Backend.register(DEPT, "sumbitDeptForClient", StoreHandlers::sumbitDeptForClient);
		Backend.register(MEMBER, "applyInBld", StoreHandlers::applyInBld);
		Backend.register(MEMBER, "do_out_bld", StoreHandlers::do_out_bld);
		Backend.register(MEMBER, "do_in_bld", StoreHandlers::do_in_bld);
		Backend.register(MEMBER, "findBldUserListForClient", StoreHandlers::findBldUserListForClient);
		Backend.register(MEMBER, "addUserIntoBld", StoreHandlers::addUserIntoBld);
		Backend.register("com.pz.kd.user.UserAction", "SearchUserListForClient", StoreHandlers::searchUserListForClient);
		Backend.register("com.pz.pz_kd_province.PzKdProvinceAction", "findKdAllProvinceForClient",
				r -> Backend.ok(Backend.select("pz_kd_province", "pkp_puiid", r.get("pkp_puiid"), "pkp_level", r.get("level"))));
		Backend.register(AREA, "findAreaRedistForClient", StoreHandlers::findAreaRedistForClient);
		Backend.register(AREA, "sumbitRedistForClient", StoreHandlers::sumbitRedistForClient);
		Backend.register(COLLECT, "saveKdCollectionForClient", StoreHandlers::saveKdCollectionForClient);
		Backend.register(COLLECT, "findShoujianForClient", StoreHandlers::findShoujianForClient);
		Backend.register(COLLECT, "refreshCollectionlist", StoreHandlers::refreshCollectionlist);
		Backend.register("com.pz.pz_kd_something.PzKdInAction", "saveKdSomethingForClient_batch", StoreHandlers::saveKdSomethingForClient_batch);
	}

	/** The user's stores with the role; a store whose membership is not in use shows as pending. */
	static String findKdAllDepts1ForClient(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> link : Backend.select(SignInHandlers.DEPT_USERS, "user_uiid", r.get("currentuserid"))) {
			Map<String, String> row = new LinkedHashMap<String, String>(Backend.find(SignInHandlers.DEPTS, "id", link.get("bld_uiid")));
			row.put("sdru_roles", link.get("sdru_roles"));
			if (!"1".equals(link.get("sdru_state"))) {
				row.put("pz_bld_state", "0");
			}
			found.add(row);
		}
		return Backend.ok(found);
	}

	/** A new store with every field sent, waiting for an admin's approval, founded by the user. */
	static String sumbitDeptForClient(Request r) {
		Map<String, String> dept = Backend.record("id", Backend.newId(), "pz_bld_state", "0", "create_date", Backend.now());
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!SignInHandlers.COMMON.contains(e.getKey())) {
				dept.put(e.getKey(), e.getValue());
			}
		}
		Backend.table(SignInHandlers.DEPTS).add(dept);
		link(r.get("currentuserid"), dept.get("id"), "3", "1");
		return Backend.ok("提交成功，请等待审核", "");
	}

	private static void link(String user, String dept, String role, String state) {
		Backend.table(SignInHandlers.DEPT_USERS).add(Backend.record("id", Backend.newId(), "user_uiid", user, "bld_uiid", dept,
				"sdru_roles", role, "sdru_state", state, "create_date", Backend.now()));
	}

	/** A request to join a store waits for the store's approval. */
	static String applyInBld(Request r) {
		String dept = r.get("currentbldid");
		if (Backend.find(SignInHandlers.DEPT_USERS, "user_uiid", r.get("currentuserid"), "bld_uiid", dept) != null) {
			return Backend.fail("您已加入或申请过该便利店");
		}
		link(r.get("currentuserid"), dept, "0", "0");
		return Backend.ok("申请已提交，请等待便利店审核", "");
	}

	/** The membership of user_uiid (else the user) in bld_uiid (else the current store). */
	private static Map<String, String> member(Request r) {
		String user = r.get("user_uiid").isEmpty() ? r.get("currentuserid") : r.get("user_uiid");
		String dept = r.get("bld_uiid").isEmpty() ? r.get("sbd_ref_uiid") : r.get("bld_uiid");
		return Backend.find(SignInHandlers.DEPT_USERS, "user_uiid", user, "bld_uiid", dept);
	}

	/** Leaves a store (My stores) or removes a member from the current store (Staff). */
	static String do_out_bld(Request r) {
		Map<String, String> link = member(r);
		if ("3".equals(link.get("sdru_roles"))) {
			return Backend.fail("创始人不能退出便利店");
		}
		Backend.table(SignInHandlers.DEPT_USERS).remove(link);
		return Backend.ok("操作成功", "");
	}

	/** isChecked "1" puts a member in use, "0" stops it. */
	static String do_in_bld(Request r) {
		member(r).put("sdru_state", r.get("isChecked"));
		return Backend.ok("1".equals(r.get("isChecked")) ? "已启用" : "已停用", "");
	}

	static String findBldUserListForClient(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> link : Backend.select(SignInHandlers.DEPT_USERS, "bld_uiid", r.get("sbd_ref_uiid"))) {
			Map<String, String> user = Backend.find(SignInHandlers.USERS, "id", link.get("user_uiid"));
			found.add(Backend.record("id", user.get("id"), "name", user.get("name"), "mobile", user.get("mobile"),
					"create_date", link.get("create_date"), "sdru_state", link.get("sdru_state"), "sdru_roles", link.get("sdru_roles")));
		}
		return Backend.ok(found);
	}

	/** user_uiid holds the picked ids joined with nothing between them; ids are 32 characters wide. */
	static String addUserIntoBld(Request r) {
		String ids = r.get("user_uiid");
		int added = 0;
		for (int i = 0; i + 32 <= ids.length(); i += 32) {
			String id = ids.substring(i, i + 32);
			if (Backend.find(SignInHandlers.DEPT_USERS, "user_uiid", id, "bld_uiid", r.get("sbd_ref_uiid")) == null) {
				link(id, r.get("sbd_ref_uiid"), "0", "1");
				added++;
			}
		}
		return added == 0 ? Backend.fail("所选用户已在本便利店") : Backend.ok("已添加" + added + "位用户", "");
	}

	/** Users whose name or mobile holds the key. */
	static String searchUserListForClient(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> user : Backend.table(SignInHandlers.USERS)) {
			if (user.get("name").contains(r.get("user_search_key")) || user.get("mobile").contains(r.get("user_search_key"))) {
				found.add(Backend.record("id", user.get("id"), "name", user.get("name"), "mobile", user.get("mobile")));
			}
		}
		return Backend.ok(found);
	}

	/** The delivery areas near pkr_x (latitude), pkr_y (longitude), nearest first, d in metres. */
	static String findAreaRedistForClient(Request r) {
		double lat = Double.parseDouble(r.get("pkr_x"));
		double lon = Double.parseDouble(r.get("pkr_y"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> area : Backend.table(AREAS)) {
			long d = distance(lat, lon, Double.parseDouble(area.get("pkr_x")), Double.parseDouble(area.get("pkr_y")));
			if (d <= NEAR) {
				Map<String, String> row = new LinkedHashMap<String, String>(area);
				row.put("d", String.valueOf(d));
				found.add(row);
			}
		}
		found.sort(Comparator.comparingLong(row -> Long.parseLong(row.get("d"))));
		return Backend.ok(found);
	}

	/** Great-circle distance in metres. */
	private static long distance(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	static String sumbitRedistForClient(Request r) {
		Map<String, String> area = Backend.record("pkr_uiid", Backend.newId(), "pkr_title", r.get("pkr_title"),
				"pkr_address", r.get("pkr_address"), "pkr_x", r.get("pkr_x"), "pkr_y", r.get("pkr_y"),
				"pkr_user", r.get("currentuserid"), "create_date", Backend.now());
		Backend.table(AREAS).add(area);
		return Backend.ok("提交成功", area);
	}

	/** A collected parcel of the store; a waybill is collected once. */
	static String saveKdCollectionForClient(Request r) {
		if (Backend.find(COLLECTED, "pksj_noid", r.get("pksj_noid")) != null) {
			return Backend.fail("该收件已经存在");
		}
		if (!r.get("pksj_count").matches("[0-9]+") || r.get("pkc_ref_uiid").isEmpty()) {
			return Backend.fail("请填写件数并选择快递公司");
		}
		Map<String, String> parcel = Backend.record("pksj_uiid", Backend.newId(), "sbd_ref_uiid", r.get("sbd_ref_uiid"),
				"pksj_user", r.get("currentuserid"), "pksj_operatetime", Backend.now());
		for (String field : new String[] { "pksj_noid", "pksj_mobile", "pksj_destmobile", "pksj_count", "pkc_ref_uiid", "pksj_payment", "pksj_remark" }) {
			parcel.put(field, r.get(field));
		}
		Backend.table(COLLECTED).add(parcel);
		return Backend.ok("保存成功", "");
	}

	/** The collected parcel of a waybill with its company's name, or an empty object. */
	static String findShoujianForClient(Request r) {
		Map<String, String> parcel = Backend.find(COLLECTED, "pksj_noid", r.get("pksj_noid"));
		Map<String, String> row = new LinkedHashMap<String, String>();
		if (parcel != null) {
			row.putAll(parcel);
			row.put("pkc_name", Backend.find("pz_kd_company", "pkc_uiid", parcel.get("pkc_ref_uiid")).get("pkc_name"));
		}
		return Backend.ok(row);
	}

	/** The store's parcels of one company collected on one day. */
	static String refreshCollectionlist(Request r) {
		String day = r.get("year") + "-" + r.get("month") + "-" + r.get("day");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> parcel : Backend.select(COLLECTED, "sbd_ref_uiid", r.get("sbd_ref_uiid"), "pkc_ref_uiid", r.get("pkc_ref_uiid"))) {
			if (parcel.get("pksj_operatetime").startsWith(day)) {
				found.add(parcel);
			}
		}
		return Backend.ok(found);
	}

	/**
	 * One SMS per mobile of the comma-joined list, from an approved template whose fields are filled
	 * from the store and the company. A batch has no waybills, so it makes no parcels: the parcel
	 * list shows parcels by waybill.
	 */
	static String saveKdSomethingForClient_batch(Request r) {
		Map<String, String> template = Backend.find(SignInHandlers.TEMPLATES, "pkm_uiid", r.get("pkm_uiid"));
		if (template == null || !"2".equals(template.get("pkm_state"))) {
			return Backend.fail("短信模板未审核通过，不能发送");
		}
		if (r.get("pkst_mobile_list").isEmpty()) {
			return Backend.fail("请先录入收件人手机号");
		}
		Map<String, String> dept = Backend.find(SignInHandlers.DEPTS, "id", r.get("sbd_ref_uiid"));
		String content = template.get("pkm_content")
				.replace("【快递公司】", Backend.find("pz_kd_company", "pkc_uiid", r.get("pkc_ref_uiid")).get("pkc_name"))
				.replace("【便利店地址】", Objects.toString(dept.get("pkb_work_address"), ""))
				.replace("【便利店电话】", Objects.toString(dept.get("phone"), "")).replace("【快递单号】", "");
		String[] mobiles = r.get("pkst_mobile_list").split(",");
		for (String mobile : mobiles) {
			Backend.outbox("sms", mobile, content);
		}
		return Backend.ok("已发送" + mobiles.length + "条通知", "");
	}
}
