// Stand-in for the server's wallet methods: the user's balance and points, withdrawals, the fund,
// points and cash-back records, and the newest app version for the update check.
package courierbackend;

import courierbackend.Backend.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class WalletHandlers {

	/** Withdrawals: sbu_ref_uiid (user), pkwc_account, pkwc_to ("1" Alipay, "2" WeChat), pkwc_state ("0" pending, "1" done). */
	static final String WITHDRAWALS = "pz_kd_withdraw_cash";
	/** Balance and points changes: sbu_ref_uiid, sbaf_type ("1" money, "2" points), sbaf_changgeamount, time, remark. */
	static final String FUNDS = "sys_base_acount_fund";
	/** Cash-backs: sbu_ref_uiid, pkcb_noid (waybill), pkcb_account, pkcb_state ("0" pending, "1" checked), pkcb_time. */
	static final String CASH_BACKS = "pz_kd_cash_back";
	/** Published versions (seed): platform ("2" Android), versioncode, downloadurl. */
	static final String VERSIONS = "kd_app_version";

	private static final String WITHDRAW = "com.pz.pz_kd_withdraw_cash.PzKdWithdrawCashAction";
	private static final String FUND = "com.pz.sys_base_acount_fund.SysBaseAcountFundAction";

	static void register() {
		Backend.register("com.pz.pz_kd_owner.Pz_kd_ownerA", "findOneUserInfoForClient", WalletHandlers::findOneUserInfoForClient);
		Backend.register(WITHDRAW, "saveKdWithdrawCashForClient", WalletHandlers::saveKdWithdrawCashForClient);
		Backend.register(WITHDRAW, "getMyWithdrawCashList_ForClient", r -> Backend.ok(newestFirst(WITHDRAWALS, "pkwc_apply_time", r)));
		Backend.register(FUND, "getMyAcountFundList_ForClient", r -> Backend.ok(newestFirst(FUNDS, "sbaf_changgetime", r, "sbaf_type", "1")));
		Backend.register(FUND, "getMyCoresFundList_ForClient", r -> Backend.ok(newestFirst(FUNDS, "sbaf_changgetime", r, "sbaf_type", "2")));
		Backend.register("com.pz.pz_kd_cash_back.PzKdCashBackAction", "getMyCashBackList_ForClient", r -> Backend.ok(newestFirst(CASH_BACKS, "pkcb_time", r)));
		Backend.register("com.xiaoshi.kd.mobile.interfaces.KdCommon", "getNewestVersion_ForClient", WalletHandlers::getNewestVersion_ForClient);
	}

	/** The user's balance, as the wallet reads it: amounts below 1 without the leading zero (".5"). */
	static String amount(BigDecimal value) {
		String s = value.stripTrailingZeros().toPlainString();
		return s.startsWith("0.") ? s.substring(1) : s;
	}

	private static BigDecimal balance(Map<String, String> user) {
		String account = user.get("sbu_account");
		return account == null || account.isEmpty() ? BigDecimal.ZERO : new BigDecimal(account);
	}

	/** The current user's balance and points, as a list of one. */
	static String findOneUserInfoForClient(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Map<String, String> user = Backend.find(SignInHandlers.USERS, "id", r.get("currentuserid"));
		if (user != null) {
			String scores = user.get("sbu_scores");
			found.add(Backend.record("sbu_account", amount(balance(user)), "sbu_scores", scores == null || scores.isEmpty() ? "0" : scores));
		}
		return Backend.ok(found);
	}

	/** Takes the amount off the balance at once; the withdrawal waits (state "0") to be paid out. */
	static String saveKdWithdrawCashForClient(Request r) {
		Map<String, String> user = Backend.find(SignInHandlers.USERS, "id", r.get("currentuserid"));
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		BigDecimal value;
		try {
			value = new BigDecimal(r.get("pkwc_account"));
		} catch (NumberFormatException e) {
			return Backend.fail("提现金额有误");
		}
		if (value.signum() <= 0) {
			return Backend.fail("提现金额有误");
		}
		if (value.compareTo(balance(user)) > 0) {
			return Backend.fail("余额不足，提现失败");
		}
		user.put("sbu_account", amount(balance(user).subtract(value)));
		String time = Backend.now("yyyyMMddHHmmss");
		Backend.table(WITHDRAWALS).add(Backend.record("pkwc_uiid", Backend.newId(), "sbu_ref_uiid", user.get("id"),
				"pkwc_account", r.get("pkwc_account"), "pkwc_to", r.get("pkwc_to"), "pkwc_state", "0", "pkwc_apply_time", time));
		Backend.table(FUNDS).add(Backend.record("sbaf_uiid", Backend.newId(), "sbu_ref_uiid", user.get("id"), "sbaf_type", "1",
				"sbaf_changgeamount", "-" + r.get("pkwc_account"), "sbaf_changgetime", time,
				"sbaf_changgeremark", "2".equals(r.get("pkwc_to")) ? "提现到微信" : "提现到支付宝"));
		return Backend.ok("提现申请已提交", "");
	}

	/** The current user's records of the table (and of the given field/value pairs), newest first. */
	static List<Map<String, String>> newestFirst(String table, final String timeField, Request r, String... fieldsAndValues) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : Backend.select(table, fieldsAndValues)) {
			if (r.get("currentuserid").equals(rec.get("sbu_ref_uiid"))) {
				found.add(0, rec);
			}
		}
		Collections.sort(found, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get(timeField).compareTo(a.get(timeField));
			}
		});
		return found;
	}

	/** The platform's highest published version. */
	static String getNewestVersion_ForClient(Request r) {
		Map<String, String> newest = null;
		for (Map<String, String> v : Backend.select(VERSIONS, "platform", r.get("platform"))) {
			if (newest == null || Integer.parseInt(v.get("versioncode")) > Integer.parseInt(newest.get("versioncode"))) {
				newest = v;
			}
		}
		if (newest == null) {
			return Backend.fail("暂无版本信息");
		}
		return Backend.ok(Backend.record("versioncode", newest.get("versioncode"), "downloadurl", newest.get("downloadurl")));
	}
}
