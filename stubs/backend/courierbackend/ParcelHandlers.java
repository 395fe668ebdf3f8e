// Stand-in for the server's parcel methods: taking parcels in and out, checking them, a store's
// lists, warnings, statistics and searches, problem tasks and the parcel-locker look-up.
//
// Table pz_kd_something, one record per parcel (a waybill taken in again after it left gets a new one):
//   pkst_uiid, pkst_noid (waybill), pkst_mobile (customer), pkc_ref_uiid (company), sbd_ref_uiid (store);
//   pkst_state: "1" in stock, "2" in stock and held (delayed in, waiting for money), "3" out of the store
//     but not handed over (locker, home delivery, transferred, refused, other, exception), "4" handed over;
//   pkst_detail_state: "1" at the store, "2" in the parcel locker, "3" home delivery, "4" agreed place
//     (transferred), "5" refused, other or exception, "6" locker appointment approved;
//   pkst_time (taken in, yyyy-MM-dd HH:mm:ss), pkst_operateuser (who took it in), pkst_dealuser,
//   pkst_dealmobile, pkst_dealtime (who took it out or decided its task, and when);
//   pkst_check_state: stock check, "0" not scanned since the last resetcheck, "1" scanned (or taken in since);
//   pkst_check_astate: "0" not dealt with, "1" dealt with (the list's "handled" toggle), pkst_check_atime;
//   pkst_if_readed "0"/"1" (customer confirmed), pkst_sendinfocount (SMS sent), pkst_sms_content (last SMS),
//   pkst_receivecount, pkst_receivecontent, pkst_apply_type, pkst_apply_time, pkst_apply_remark (the
//   customer's replies and appointment), pkst_pay_freight, pkst_collection_delivery, pkst_remark, pkst_lianximobile.
//   In stock: pkst_state "1" or "2". Unchecked: in stock with pkst_check_state "0". Not dealt with: in stock
//   with pkst_check_astate "0".
// Table pz_kd_question (problem tasks): pkq_uiid, sbd_ref_uiid, pkst_noid, pkst_mobile, pkst_lianximobile,
//   pkst_remark, pkq_sumbit_user, pkq_sumbit_time, pkq_state ("0" waiting, "1" dealt), pkq_dealuser, pkq_dealtime.
// Table pz_kd_log: id, pkst_noid, type ("call"), create_date.
// Warnings by hours in stock: yellow 24 to 36, red 37 to 72, other over 72.
package courierbackend;

import courierbackend.Backend.Request;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ParcelHandlers {

	static final String PARCELS = "pz_kd_something";
	static final String TASKS = "pz_kd_question";
	private static final String SOMETHING = "com.pz.pz_kd_something.Pz_kd_somethingA";
	private static final String IN = "com.pz.pz_kd_something.PzKdInAction";
	private static final String OUT = "com.pz.pz_kd_something.PzKdOutAction";
	private static final String CHECK = "com.pz.pz_kd_something.PzKdCheckAction";
	private static final String TASK = "com.pz.pz_kd_question.Pz_kd_questionA";
	private static final String SDY = "com.pz.sdy.SdySearchServer";
	private static final String ARRIVED = "您的快递【快递单号】（【快递公司】）已到【便利店地址】，请凭手机号取件，电话【便利店电话】。";
	private static final String LOCKER = "您的快递【快递单号】已投递至速递易快递柜，请及时取件。";

	static void register() {
		Backend.register("com.pz.kd.user.UserAction", "updateDefaultDeptInfo", ParcelHandlers::updateDefaultDeptInfo);
		Backend.register("com.pz.sys_base_dept.Sys_base_deptA", "findKdAllDeptsForClient", ParcelHandlers::findKdAllDeptsForClient);
		Backend.register("com.pz.pz_kd_company.PzkdcompanyA", "findKdAllComByBLDForClient", r -> Backend.ok(companies(store(r))));
		Backend.register("com.pz.pz_kd_commoncause.Pz_kd_commoncauseA", "findKdAllCommonCauseForClient", r -> Backend.ok(Backend.table("pz_kd_commoncause")));
		Backend.register(IN, "saveKdSomethingForClient", r -> saveIn(r, true));
		Backend.register(IN, "saveKdSomethingForClientNoSms", r -> saveIn(r, false));
		Backend.register(IN, "inKdSomethingErrorForClient", ParcelHandlers::inKdSomethingErrorForClient);
		Backend.register(IN, "sendTaskMessage", ParcelHandlers::sendTaskMessage);
		Backend.register(SOMETHING, "kdDelayMoneyToWait", ParcelHandlers::kdDelayMoneyToWait);
		Backend.register(OUT, "outKdSomethingForClient", ParcelHandlers::outKdSomethingForClient);
		Backend.register(OUT, "outKdSomethingErrorForClient", r -> out(r, "3", "5", "已登记异常出库"));
		Backend.register(SOMETHING, "startKdGoToHomeForClient", r -> out(r, "3", "3", "已出库送件上门"));
		Backend.register(SOMETHING, "startKdGoToSDYForClient", ParcelHandlers::startKdGoToSDYForClient);
		Backend.register(CHECK, "checkAllKdQuickForClient", ParcelHandlers::checkAllKdQuickForClient);
		Backend.register(CHECK, "resetcheck", ParcelHandlers::resetcheck);
		Backend.register(CHECK, "sendtwosmsForClient", ParcelHandlers::sendtwosmsForClient);
		Backend.register("com.pz.pz_kd_something.PzKdLogAction", "sendcallForClient", ParcelHandlers::sendcallForClient);
		Backend.register(SOMETHING, "findKdSomethingForClient", ParcelHandlers::findKdSomethingForClient);
		Backend.register(SOMETHING, "refreshCheckListForClient", r -> Backend.ok(stock(r, 0, Integer.MAX_VALUE)));
		Backend.register(SOMETHING, "refreshkdlist_yellow", r -> Backend.ok(stock(r, 24, 36)));
		Backend.register(SOMETHING, "refreshkdlist_red", r -> Backend.ok(stock(r, 37, 72)));
		Backend.register(SOMETHING, "refreshkdlist_other", r -> Backend.ok(stock(r, 73, Integer.MAX_VALUE)));
		Backend.register(SOMETHING, "refreshkdlistForClient", ParcelHandlers::refreshkdlistForClient);
		Backend.register(SOMETHING, "searchKdAllKDForClient", ParcelHandlers::searchKdAllKDForClient);
		Backend.register(SOMETHING, "clearAllKdForClient", ParcelHandlers::clearAllKdForClient);
		Backend.register(SOMETHING, "checkKdDealForClient", ParcelHandlers::checkKdDealForClient);
		Backend.register(SOMETHING, "resetKdToUnReadedForClient", ParcelHandlers::resetKdToUnReadedForClient);
		Backend.register(SOMETHING, "refreshsumtongjiinforclient", ParcelHandlers::refreshsumtongjiinforclient);
		Backend.register(SOMETHING, "send_month_report_byemail", r -> report(r, r.get("year") + "-" + r.get("month"), "月报表"));
		Backend.register(SOMETHING, "send_day_report_byemail", r -> report(r, r.get("year") + "-" + r.get("month") + "-" + r.get("day"), "日报表"));
		Backend.register(SOMETHING, "checkKdToSDYForClient", r -> decide(r, "pkst_detail_state", "6"));
		Backend.register(SOMETHING, "checkKdSignOtherForClient", r -> decide(r, "pkst_state", "4"));
		Backend.register(SOMETHING, "checkKdIgnoreForClient", r -> decide(r, "pkst_check_astate", "1"));
		Backend.register(TASK, "findWaitDealQuestionForClient", r -> Backend.ok(Backend.select(TASKS, "sbd_ref_uiid", store(r), "pkq_state", "0")));
		Backend.register(TASK, "dealQuestionForClient", ParcelHandlers::dealQuestionForClient);
		Backend.register(SDY, "refreshSdylist", ParcelHandlers::refreshSdylist);
		Backend.register(SDY, "sendSmsBySdy", ParcelHandlers::sendSmsBySdy);
	}

	// ---- helpers ----

	private static String field(Map<String, String> rec, String name) {
		return rec == null || rec.get(name) == null ? "" : rec.get(name);
	}

	private static Map<String, String> user(Request r) {
		return Backend.find(SignInHandlers.USERS, "id", r.get("currentuserid"));
	}

	/** The store sent, else the user's default store (some screens send only the user). */
	private static String store(Request r) {
		return "".equals(r.get("sbd_ref_uiid")) ? field(user(r), "sbd_ref_uiid") : r.get("sbd_ref_uiid");
	}

	/** The store's latest record of the waybill, or with store null the latest of any store. */
	private static Map<String, String> parcel(String store, String noid) {
		List<Map<String, String>> found = store == null ? Backend.select(PARCELS, "pkst_noid", noid)
				: Backend.select(PARCELS, "sbd_ref_uiid", store, "pkst_noid", noid);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private static boolean inStock(Map<String, String> p) {
		return "1".equals(p.get("pkst_state")) || "2".equals(p.get("pkst_state"));
	}

	/** The store's companies: pkb_company holds their ids joined with "0x00". */
	private static List<Map<String, String>> companies(String store) {
		List<String> ids = Arrays.asList(field(Backend.find(SignInHandlers.DEPTS, "id", store), "pkb_company").split("0x00"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> com : Backend.table("pz_kd_company")) {
			if (ids.contains(com.get("pkc_uiid"))) {
				found.add(com);
			}
		}
		return found;
	}

	private static long hours(Map<String, String> p) {
		try {
			return (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(field(p, "pkst_time")).getTime()) / 3600000;
		} catch (ParseException e) {
			return 0;
		}
	}

	/** A parcel as the screens read it: with its company's name and logo and its hours in stock. */
	private static Map<String, String> row(Map<String, String> p) {
		Map<String, String> row = new LinkedHashMap<String, String>(p);
		Map<String, String> com = Backend.find("pz_kd_company", "pkc_uiid", field(p, "pkc_ref_uiid"));
		row.put("pkc_name", field(com, "pkc_name"));
		row.put("pkc_logo_name", field(com, "pkc_logo_name"));
		row.put("pkc_logo_icon", field(com, "pkc_logo_name"));
		row.put("hours", String.valueOf(hours(p)));
		return row;
	}

	/** The store's parcels in stock that have waited from..to hours. */
	private static List<Map<String, String>> stock(Request r, long from, long to) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : Backend.select(PARCELS, "sbd_ref_uiid", store(r))) {
			if (inStock(p) && hours(p) >= from && hours(p) <= to) {
				rows.add(row(p));
			}
		}
		return rows;
	}

	private static String amount(String value) {
		return "".equals(value) ? "0" : value;
	}

	/** The text with the blanks that SmsManageAddPageActivity offers filled in for the parcel. */
	private static String fill(Map<String, String> p, String text) {
		Map<String, String> dept = Backend.find(SignInHandlers.DEPTS, "id", p.get("sbd_ref_uiid"));
		return text.replace("【快递单号】", p.get("pkst_noid")).replace("【快递公司】", row(p).get("pkc_name"))
				.replace("【便利店地址】", field(dept, "ch_name")).replace("【便利店电话】", field(dept, "phone"));
	}

	/** The store's template that the store's field names, else the fallback, filled in. */
	private static String template(Map<String, String> p, String templateField, String fallback) {
		Map<String, String> dept = Backend.find(SignInHandlers.DEPTS, "id", p.get("sbd_ref_uiid"));
		Map<String, String> template = Backend.find(SignInHandlers.TEMPLATES, "pkm_uiid", field(dept, templateField));
		return fill(p, template == null ? fallback : template.get("pkm_content"));
	}

	private static void notify(Map<String, String> p, String content) {
		Backend.outbox("sms", p.get("pkst_mobile"), content);
		p.put("pkst_sendinfocount", String.valueOf(Integer.parseInt(amount(field(p, "pkst_sendinfocount"))) + 1));
		p.put("pkst_sms_content", content);
	}

	private static Map<String, String> takeIn(Request r) {
		Map<String, String> p = Backend.record("pkst_uiid", Backend.newId(), "pkst_noid", r.get("pkst_noid"),
				"pkst_mobile", r.get("pkst_mobile"), "pkc_ref_uiid", r.get("pkc_ref_uiid"), "sbd_ref_uiid", store(r),
				"pkst_state", "1", "pkst_detail_state", "1", "pkst_time", Backend.now(), "pkst_operateuser", field(user(r), "name"),
				"pkst_dealuser", "", "pkst_dealmobile", "", "pkst_dealtime", "", "pkst_check_state", "1",
				"pkst_check_astate", "0", "pkst_check_atime", "", "pkst_if_readed", "0", "pkst_sendinfocount", "0",
				"pkst_sms_content", "", "pkst_receivecount", "0", "pkst_receivecontent", "", "pkst_apply_type", "",
				"pkst_apply_time", "", "pkst_apply_remark", "", "pkst_pay_freight", amount(r.get("pkst_pay_freight")),
				"pkst_collection_delivery", amount(r.get("pkst_collection_delivery")), "pkst_remark", r.get("pkst_remark"),
				"pkst_lianximobile", "");
		Backend.table(PARCELS).add(p);
		return p;
	}

	/** The parcel in stock with the fields sent (freight and cash on delivery), taken in if it is not. */
	private static Map<String, String> takeInOrUpdate(Request r) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null || !inStock(p)) {
			return takeIn(r);
		}
		p.put("pkst_mobile", r.get("pkst_mobile"));
		p.put("pkc_ref_uiid", r.get("pkc_ref_uiid"));
		p.put("pkst_pay_freight", amount(r.get("pkst_pay_freight")));
		p.put("pkst_collection_delivery", amount(r.get("pkst_collection_delivery")));
		p.put("pkst_remark", r.get("pkst_remark"));
		return p;
	}

	// ---- the store ----

	static String updateDefaultDeptInfo(Request r) {
		Map<String, String> user = user(r);
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		user.put("sbd_ref_uiid", r.get("defaultdept"));
		return Backend.ok("默认便利店已更新", "");
	}

	static String findKdAllDeptsForClient(Request r) {
		List<Map<String, String>> depts = new ArrayList<Map<String, String>>();
		for (Map<String, String> link : Backend.select(SignInHandlers.DEPT_USERS, "user_uiid", r.get("currentuserid"), "sdru_state", "1")) {
			Map<String, String> dept = Backend.find(SignInHandlers.DEPTS, "id", link.get("bld_uiid"));
			if (dept != null) {
				depts.add(dept);
			}
		}
		return Backend.ok(depts);
	}

	// ---- in ----

	/** With sms a new parcel whose customer is notified; without, the parcel in stock is corrected. */
	static String saveIn(Request r, boolean sms) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p != null && inStock(p)) {
			if (sms) {
				return Backend.fail("该快递已在库中");
			}
			p.put("pkst_mobile", r.get("pkst_mobile"));
			if (!"".equals(r.get("pkc_ref_uiid"))) {
				p.put("pkc_ref_uiid", r.get("pkc_ref_uiid"));
			}
			p.put("pkst_remark", r.get("pkst_remark"));
			return Backend.ok("保存成功", "");
		}
		p = takeIn(r);
		if (!sms) {
			return Backend.ok("保存成功", "");
		}
		notify(p, template(p, "pkb_default_sms_template", ARRIVED));
		return Backend.ok("入库成功，已通知收件人", "");
	}

	/** Delayed in: a parcel of the store, wherever it was, is back in stock and held. */
	static String inKdSomethingErrorForClient(Request r) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null) {
			return Backend.fail("未找到该快递信息");
		}
		p.put("pkst_state", "2");
		p.put("pkst_detail_state", "1");
		return Backend.ok("滞留入库成功", "");
	}

	static String kdDelayMoneyToWait(Request r) {
		Map<String, String> p = takeInOrUpdate(r);
		p.put("pkst_state", "2");
		notify(p, fill(p, "您的快递【快递单号】已到【便利店地址】，需付运费" + p.get("pkst_pay_freight") + "元、代收货款"
				+ p.get("pkst_collection_delivery") + "元，请备款取件。"));
		return Backend.ok("已登记，等待收款", "");
	}

	/** Opens a problem task for the parcel with the chosen cause and tells the customer. */
	static String sendTaskMessage(Request r) {
		Map<String, String> p = takeInOrUpdate(r);
		String cause = field(Backend.find("pz_kd_commoncause", "pkcc_code", r.get("currentcommoncauseid")), "pkcc_commoncause");
		String remark = (cause + " " + r.get("pkst_remark")).trim();
		Backend.table(TASKS).add(Backend.record("pkq_uiid", Backend.newId(), "sbd_ref_uiid", p.get("sbd_ref_uiid"),
				"pkst_noid", p.get("pkst_noid"), "pkst_mobile", p.get("pkst_mobile"), "pkst_lianximobile", p.get("pkst_lianximobile"),
				"pkst_remark", remark, "pkq_sumbit_user", field(user(r), "name"), "pkq_sumbit_time", Backend.now(),
				"pkq_state", "0", "pkq_dealuser", "", "pkq_dealtime", ""));
		notify(p, fill(p, "您的快递【快递单号】需要处理：" + remark + "，请联系【便利店地址】。"));
		return Backend.ok("任务消息已发送", "");
	}

	// ---- out ----

	/** Moves the store's parcel out to the state and detail state (null keeps it); a handed-over one is refused. */
	static String out(Request r, String state, String detail, String message) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null) {
			return Backend.fail("未找到该快递信息");
		}
		if ("4".equals(p.get("pkst_state"))) {
			return Backend.fail("该快递已出库");
		}
		p.put("pkst_state", state);
		if (detail != null) {
			p.put("pkst_detail_state", detail);
		}
		p.put("pkst_dealuser", field(user(r), "name"));
		p.put("pkst_dealmobile", field(user(r), "mobile"));
		p.put("pkst_dealtime", Backend.now());
		return Backend.ok(message, "");
	}

	/** pkst_result: none or "0" handed over, "1" transferred, "2" refused, "3" other. */
	static String outKdSomethingForClient(Request r) {
		switch (r.get("pkst_result")) {
		case "1":
			return out(r, "3", "4", "已调拨出库");
		case "2":
			return out(r, "3", "5", "已拒收退回");
		case "3":
			return out(r, "3", "5", "已按其他情况出库");
		default:
			return out(r, "4", null, "快递出库成功");
		}
	}

	static String startKdGoToSDYForClient(Request r) {
		String reply = out(r, "3", "2", "已投递速递易");
		if (reply.startsWith("{\"success\":true")) {
			Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
			notify(p, fill(p, LOCKER));
		}
		return reply;
	}

	// ---- check ----

	static String checkAllKdQuickForClient(Request r) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null || !inStock(p)) {
			return Backend.fail("该快递不在库中");
		}
		p.put("pkst_check_state", "1");
		return Backend.ok("盘点成功", "");
	}

	static String resetcheck(Request r) {
		int count = 0;
		for (Map<String, String> p : Backend.select(PARCELS, "sbd_ref_uiid", store(r))) {
			if (inStock(p)) {
				p.put("pkst_check_state", "0");
				count++;
			}
		}
		return Backend.ok("盘点已重置，共" + count + "件", "");
	}

	static String sendtwosmsForClient(Request r) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null) {
			return Backend.fail("未找到该快递信息");
		}
		notify(p, template(p, "pkb_tow_sms_template", "您的快递【快递单号】仍在【便利店地址】，请尽快取件。"));
		return Backend.ok("短信已发送", "");
	}

	static String sendcallForClient(Request r) {
		Backend.table("pz_kd_log").add(Backend.record("id", Backend.newId(), "pkst_noid", r.get("pkst_noid"), "type", "call",
				"create_date", Backend.now()));
		return Backend.ok("", "");
	}

	// ---- lists ----

	static String findKdSomethingForClient(Request r) {
		Map<String, String> p = parcel(null, r.get("pkst_noid"));
		return p == null ? Backend.fail("未找到该快递信息") : Backend.ok(row(p));
	}

	/** In stock, "待确认" unconfirmed or "已确认" confirmed only, ordered by the mobile's last four digits. */
	static String refreshkdlistForClient(Request r) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : stock(r, 0, Integer.MAX_VALUE)) {
			String readed = "待确认".equals(r.get("searchtype")) ? "0" : "已确认".equals(r.get("searchtype")) ? "1" : p.get("pkst_if_readed");
			if (readed.equals(p.get("pkst_if_readed"))) {
				rows.add(p);
			}
		}
		rows.sort((a, b) -> a.get("pkst_mobile").substring(a.get("pkst_mobile").length() - 4)
				.compareTo(b.get("pkst_mobile").substring(b.get("pkst_mobile").length() - 4)));
		return Backend.ok(rows);
	}

	static String searchKdAllKDForClient(Request r) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : Backend.select(PARCELS, "sbd_ref_uiid", store(r))) {
			if (p.get("pkst_noid").contains(r.get("search_data")) || p.get("pkst_mobile").contains(r.get("search_data"))) {
				rows.add(row(p));
			}
		}
		return Backend.ok(rows);
	}

	static String clearAllKdForClient(Request r) {
		List<Map<String, String>> gone = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : Backend.select(PARCELS, "sbd_ref_uiid", store(r))) {
			if (inStock(p)) {
				gone.add(p);
			}
		}
		Backend.table(PARCELS).removeAll(gone);
		return Backend.ok("已清空" + gone.size() + "件在库快递", "");
	}

	static String checkKdDealForClient(Request r) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null) {
			return Backend.fail("未找到该快递信息");
		}
		p.put("pkst_check_astate", "1");
		p.put("pkst_check_atime", Backend.now());
		return Backend.ok("办理成功", "");
	}

	static String resetKdToUnReadedForClient(Request r) {
		Map<String, String> p = parcel(store(r), r.get("pkst_noid"));
		if (p == null) {
			return Backend.fail("未找到该快递信息");
		}
		p.put("pkst_if_readed", "0");
		notify(p, template(p, "pkb_default_sms_template", ARRIVED));
		return Backend.ok("已重置提醒并补发信息", "");
	}

	// ---- statistics ----

	/** A company's parcels of the store taken in, handed over and paid for in the period (a date prefix). */
	private static Map<String, String> counts(String store, String company, String period) {
		int in = 0, out = 0;
		BigDecimal freight = BigDecimal.ZERO, cod = BigDecimal.ZERO;
		for (Map<String, String> p : Backend.select(PARCELS, "sbd_ref_uiid", store, "pkc_ref_uiid", company)) {
			if (p.get("pkst_time").startsWith(period)) {
				in++;
				freight = freight.add(new BigDecimal(amount(field(p, "pkst_pay_freight"))));
				cod = cod.add(new BigDecimal(amount(field(p, "pkst_collection_delivery"))));
			}
			if ("4".equals(p.get("pkst_state")) && field(p, "pkst_dealtime").startsWith(period)) {
				out++;
			}
		}
		return Backend.record("in", String.valueOf(in), "out", String.valueOf(out), "freight", freight.toPlainString(),
				"cod", cod.toPlainString());
	}

	/** Per company: the month's parcels, the day's, and the day's collected parcels (pz_kd_shoujian). */
	static String refreshsumtongjiinforclient(Request r) {
		String month = r.get("year") + "-" + r.get("month");
		String day = month + "-" + r.get("day");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> com : companies(store(r))) {
			Map<String, String> m = counts(store(r), com.get("pkc_uiid"), month);
			int collected = 0, paid = 0, unpaid = 0;
			for (Map<String, String> c : Backend.select("pz_kd_shoujian", "sbd_ref_uiid", store(r), "pkc_ref_uiid", com.get("pkc_uiid"))) {
				if (field(c, "pksj_operatetime").startsWith(day)) {
					collected++;
					paid += "1".equals(c.get("pksj_payment")) ? Integer.parseInt(c.get("pksj_count")) : 0;
					unpaid += "2".equals(c.get("pksj_payment")) ? Integer.parseInt(c.get("pksj_count")) : 0;
				}
			}
			rows.add(Backend.record("pkc_ref_uiid", com.get("pkc_uiid"), "pkc_name", com.get("pkc_name"),
					"pkc_logo_icon", field(com, "pkc_logo_name"), "kd_num", m.get("in"),
					"kd_in_num_day", counts(store(r), com.get("pkc_uiid"), day).get("in"), "kd_in_delivery_num", m.get("out"),
					"pkst_pay_freight", m.get("freight"), "pkst_collection_delivery", m.get("cod"),
					"pksj_in_count", String.valueOf(collected), "pksj_in_acount", String.valueOf(paid),
					"pksj_no_acount", String.valueOf(unpaid)));
		}
		return Backend.ok(rows);
	}

	/** Mails the store's report of the period for the company to that company. */
	static String report(Request r, String period, String title) {
		Map<String, String> com = Backend.find("pz_kd_company", "pkc_uiid", r.get("pkc_ref_uiid"));
		if (com == null) {
			return Backend.fail("快递公司不存在");
		}
		Map<String, String> c = counts(store(r), com.get("pkc_uiid"), period);
		Backend.outbox("mail", com.get("pkc_name"), field(Backend.find(SignInHandlers.DEPTS, "id", store(r)), "ch_name") + " "
				+ period + " " + title + "：入库" + c.get("in") + "件，派件" + c.get("out") + "件，运费" + c.get("freight")
				+ "元，代收货款" + c.get("cod") + "元");
		return Backend.ok(title + "已发送", "");
	}

	// ---- tasks ----

	/** A parcel's task decision: the field gets the value; the screen sends only the waybill and remark. */
	static String decide(Request r, String field, String value) {
		Map<String, String> p = parcel(null, r.get("pkst_noid"));
		if (p == null) {
			return Backend.fail("未找到该快递信息");
		}
		p.put(field, value);
		p.put("pkst_remark", r.get("pkst_remark"));
		p.put("pkst_dealtime", Backend.now());
		return Backend.ok("审核成功", "");
	}

	static String dealQuestionForClient(Request r) {
		Map<String, String> task = Backend.find(TASKS, "pkq_uiid", r.get("pkq_uiid"));
		if (task == null) {
			return Backend.fail("任务不存在");
		}
		task.put("pkq_state", "1");
		task.put("pkq_dealuser", field(user(r), "name"));
		task.put("pkq_dealtime", Backend.now());
		return Backend.ok("处理成功", "");
	}

	// ---- the parcel locker ----

	/** The store's parcels sent to the locker whose waybill or mobile holds the text. */
	static String refreshSdylist(Request r) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : Backend.select(PARCELS, "sbd_ref_uiid", store(r), "pkst_detail_state", "2")) {
			if (p.get("pkst_noid").contains(r.get("search_data")) || p.get("pkst_mobile").contains(r.get("search_data"))) {
				rows.add(Backend.record("pkst_noid", p.get("pkst_noid"), "mobile", p.get("pkst_mobile"), "intime", p.get("pkst_dealtime"),
						"destaddress", field(Backend.find(SignInHandlers.DEPTS, "id", store(r)), "ch_name"), "message", p.get("pkst_sms_content"),
						"state", "4".equals(p.get("pkst_state")) ? "已取件" : "已投递", "kduser", p.get("pkst_dealuser"),
						"kdmobile", p.get("pkst_dealmobile")));
			}
		}
		return Backend.ok(rows);
	}

	static String sendSmsBySdy(Request r) {
		Map<String, String> p = parcel(store(r), r.get("search_data"));
		if (p == null || !"2".equals(p.get("pkst_detail_state")) || !"3".equals(p.get("pkst_state"))) {
			return Backend.fail("该快递不在快递柜中");
		}
		notify(p, fill(p, LOCKER));
		return Backend.ok("短信已补发", "");
	}
}
