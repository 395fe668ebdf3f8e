// Stand-in for the server's methods that the app's background jobs call: the push notice
// acknowledgement, the timed checks (unchecked parcels, parcels not dealt with, problem tasks waiting)
// and the list of parcels in stock. Parcels and tasks are the tables and fields that ParcelHandlers
// describes: in stock is pkst_state "1" or "2".
package courierbackend;

import courierbackend.Backend.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BackgroundHandlers {

	/** Push notices the server sent: pms_uiid, pms_title, pms_content, pms_state ("0" sent, "1" received), receive. */
	static final String NOTICES = "pz_message_service";
	private static final String SOMETHING = "com.pz.pz_kd_something.Pz_kd_somethingA";

	static void register() {
		Backend.register("com.pz.pz_message_service.PzMessageServiceAction", "notifymessage", BackgroundHandlers::notifymessage);
		Backend.register(SOMETHING, "checkIfExistKdNotCheck", r -> exists(inStock(r.get("sbd_ref_uiid"), "pkst_check_state", "0"), "件快递未盘点"));
		Backend.register(SOMETHING, "checkIfExistKdNotDealForClient", r -> exists(inStock(r.get("sbd_ref_uiid"), "pkst_check_astate", "0"), "件快递未处理"));
		Backend.register("com.pz.pz_kd_question.Pz_kd_questionA", "checkIfExistTaskNotDealForClient",
				r -> exists(Backend.select("pz_kd_question", "sbd_ref_uiid", r.get("sbd_ref_uiid"), "pkq_state", "0"), "个任务待处理"));
		Backend.register(SOMETHING, "findKdAllKDForClient", BackgroundHandlers::findKdAllKDForClient);
	}

	/** The app acknowledges a notice it has shown. */
	static String notifymessage(Request r) {
		Map<String, String> notice = Backend.find(NOTICES, "pms_uiid", r.get("pms_uiid"));
		if (notice == null) {
			return Backend.fail("消息不存在");
		}
		notice.put("pms_state", r.get("pms_state"));
		notice.put("receive", r.get("receive"));
		return Backend.ok("", "");
	}

	/** The parcels in stock whose fields equal the given field/value pairs (a store's, unless store is null). */
	private static List<Map<String, String>> inStock(String store, String... fieldsAndValues) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : Backend.select("pz_kd_something", fieldsAndValues)) {
			if ((store == null || store.equals(p.get("sbd_ref_uiid"))) && ("1".equals(p.get("pkst_state")) || "2".equals(p.get("pkst_state")))) {
				found.add(p);
			}
		}
		return found;
	}

	/** A check's answer: success when there are such records, with their number. */
	private static String exists(List<Map<String, String>> found, String what) {
		return found.isEmpty() ? Backend.fail("没有" + what.substring(1)) : Backend.ok("有" + found.size() + what, String.valueOf(found.size()));
	}

	/** The parcels in stock of the waybill and of the customer's mobile, each where sent, with their company's name. */
	static String findKdAllKDForClient(Request r) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : inStock(null)) {
			if ((r.get("pkst_noid").isEmpty() || r.get("pkst_noid").equals(p.get("pkst_noid")))
					&& (r.get("pkst_mobile").isEmpty() || r.get("pkst_mobile").equals(p.get("pkst_mobile")))) {
				Map<String, String> row = new LinkedHashMap<String, String>(p);
				Map<String, String> com = Backend.find("pz_kd_company", "pkc_uiid", String.valueOf(p.get("pkc_ref_uiid")));
				row.put("pkc_name", com == null ? "" : com.get("pkc_name"));
				rows.add(row);
			}
		}
		return Backend.ok(rows);
	}
}
