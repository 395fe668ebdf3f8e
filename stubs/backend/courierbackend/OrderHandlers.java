// Stand-in for the server's send-order methods (customers' orders to pick up, which couriers take and
// give back), the courier's position, the call history and the call-back gateway that connects a
// courier's phone to the number called (here it only records the call-back and places no call).
package courierbackend;

import courierbackend.Backend.Request;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class OrderHandlers {

	/**
	 * Send-orders, made by customers in another app: pksk_uiid, pksk_content, pksk_remark,
	 * pksk_sendaddress, pksk_sendx (latitude), pksk_sendy (longitude), pksk_weight, pksk_size, name,
	 * mobile (the sender), pzbf_filepath, pksk_time (yyyyMMddHHmmss), pksk_kduserid (the courier who
	 * took it), pksk_consignee_name, pksk_consignee_mobile and pksk_state: "2" open, "4" taken by a
	 * courier, "6" shipped and "8" rated (done).
	 */
	static final String ORDERS = "pz_kd_sendkuaidi";
	/** Calls made through the gateway: pks_uiid, pks_user, pks_mobilephone, pks_sendtime (yyyyMMddHHmmss). */
	static final String CALLS = "pz_kd_sendinfo";
	/** Where savePhoneLog_forclient sends the app to have a call connected: the context "/callback" here. */
	static final String GATEWAY = "http://app.courier-service.example/callback";
	/** How far from the courier an order counts as nearby, in metres. */
	private static final double NEARBY = 5000;

	private static final String SEND = "com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction";

	static void register() {
		Backend.context("/callback", OrderHandlers::callback);
		Backend.register(SEND, "getKdInfoLocation_ForClient", OrderHandlers::getKdInfoLocation);
		Backend.register(SEND, "seizeSendKd_ForClient", OrderHandlers::seizeSendKd);
		Backend.register(SEND, "releaseSeizeSendKd_ForClient", OrderHandlers::releaseSeizeSendKd);
		Backend.register(SEND, "getMyseizeKdList_ForClient", r -> Backend.ok(Backend.select(ORDERS, "pksk_kduserid", r.get("currentuserid"))));
		Backend.register(SEND, "getMySendKdList_ForClient", r -> Backend.ok(Backend.select(ORDERS, "pksk_uiid", r.get("pksk_uiid"))));
		Backend.register("com.pz.pz_kd_owner.Pz_kd_ownerA", "updateUserLocation_ForClient", OrderHandlers::updateUserLocation);
		Backend.register("com.pz.pz_kd_sendinfo.Pz_kd_sendinfoA", "savePhoneLog_forclient", OrderHandlers::savePhoneLog);
		Backend.register("com.pz.pz_kd_sendinfo.Pz_kd_sendinfoA", "refreshPhoneHistorylist", OrderHandlers::refreshPhoneHistorylist);
	}

	/** The open orders within NEARBY of pko_location_x/y (latitude/longitude), nearest first. */
	static String getKdInfoLocation(Request r) {
		final double lat = Double.parseDouble(r.get("pko_location_x"));
		final double lng = Double.parseDouble(r.get("pko_location_y"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> order : Backend.select(ORDERS, "pksk_state", "2")) {
			if (distance(order, lat, lng) <= NEARBY) {
				found.add(order);
			}
		}
		Collections.sort(found, Comparator.comparingDouble(order -> distance(order, lat, lng)));
		return Backend.ok(found);
	}

	private static double distance(Map<String, String> order, double lat, double lng) {
		double lat1 = Math.toRadians(lat);
		double lat2 = Math.toRadians(Double.parseDouble(order.get("pksk_sendx")));
		double dLng = Math.toRadians(Double.parseDouble(order.get("pksk_sendy")) - lng);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}

	/** An open order becomes the courier's; one that is taken or gone is refused. */
	static String seizeSendKd(Request r) {
		Map<String, String> order = Backend.find(ORDERS, "pksk_uiid", r.get("pksk_uiid"));
		if (order == null || !"2".equals(order.get("pksk_state"))) {
			return Backend.fail("该单已被抢");
		}
		order.put("pksk_state", "4");
		order.put("pksk_kduserid", r.get("currentuserid"));
		return Backend.ok("抢单成功", "");
	}

	/** The courier gives back an order taken and not yet shipped: it is open again for everyone. */
	static String releaseSeizeSendKd(Request r) {
		Map<String, String> order = Backend.find(ORDERS, "pksk_uiid", r.get("pksk_uiid"), "pksk_state", "4",
				"pksk_kduserid", r.get("currentuserid"));
		if (order == null) {
			return Backend.fail("该单不能撤消");
		}
		order.put("pksk_state", "2");
		order.put("pksk_kduserid", "");
		return Backend.ok("撤消成功", "");
	}

	/** The courier's position, kept on the user. */
	static String updateUserLocation(Request r) {
		Map<String, String> user = Backend.find(SignInHandlers.USERS, "id", r.get("currentuserid"));
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		user.put("pko_location_x", r.get("pko_location_x"));
		user.put("pko_location_y", r.get("pko_location_y"));
		user.put("pko_location_time", Backend.now());
		return Backend.ok("", "");
	}

	/** Logs the number called and hands back the gateway that connects the call. */
	static String savePhoneLog(Request r) {
		Backend.table(CALLS).add(Backend.record("pks_uiid", Backend.newId(), "pks_user", r.get("currentuserid"),
				"pks_mobilephone", r.get("pks_mobilephone"), "pks_sendtime", Backend.now("yyyyMMddHHmmss")));
		return Backend.ok(Backend.record("tel_url", GATEWAY));
	}

	/** The courier's calls, latest first. */
	static String refreshPhoneHistorylist(Request r) {
		List<Map<String, String>> calls = Backend.select(CALLS, "pks_user", r.get("currentuserid"));
		Collections.reverse(calls);
		return Backend.ok(calls);
	}

	/** The gateway: a POST of caller and called; the real one rings the caller and connects the called. */
	static void callback(HttpExchange ex) throws IOException {
		Map<String, String> form = Backend.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		synchronized (Backend.class) {
			Backend.outbox("callback", form.get("caller"), form.get("called"));
		}
		byte[] body = "<Ret>0</Ret>".getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
