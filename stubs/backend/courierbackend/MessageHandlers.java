// Stand-in for the server's message methods: notices, complaints and feedback with their types, ads
// and their view log, message groups (a parcel's chat among them) and their messages with read state,
// and the pictures sent in a chat, served again under /upload/.
package courierbackend;

import courierbackend.Backend.Request;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageHandlers {

	static final String NOTICES = "pz_notice";
	static final String ADS = "pz_advertisement";
	static final String BROWSE_LOG = "pz_browse_log";
	static final String QUESTION_TYPES = "pz_question_type";
	static final String QUESTIONS = "pz_question_info";
	static final String GROUPS = "pzmg_group";
	static final String MESSAGES = "pzmg_message";
	static final String READ = "pzmg_message_read";
	static final String UPLOADS = "pz_upload";
	/** The seeded message type of the parcels' chat groups (pzmg_type). */
	static final String PARCEL_TYPE = "b0000000000000000000000000000001";

	private static final String AD = "com.pz.pz_advertisement.PzAdvertisementAction";
	private static final String GROUP = "com.pz.pzmg_group.PzmgGroupAction";
	private static final String MESSAGE = "com.pz.pzmg_message.PzmgMessageAction";

	static void register() {
		Backend.register("com.xiaoshi.kd.mobile.interfaces.KdCommon", "getNoticeList_ForClient", MessageHandlers::getNoticeList);
		Backend.register("com.pz.bplat.service.DataServices", "getDataList", MessageHandlers::getDataList);
		Backend.register(AD, "getAdvertisementList_ForClient", r -> Backend.ok(Backend.select(ADS, "pad_type", r.get("pad_type"))));
		Backend.register(AD, "getAdvertisementInfo_ForClient", r -> Backend.ok(Backend.select(ADS, "pad_uiid", r.get("pad_uiid"))));
		Backend.register("com.pz.pz_browse_log.PzBrowseLogAction", "saveBrowseLogForClient", MessageHandlers::saveBrowseLog);
		Backend.register("com.pz.pz_question_type.PzQuestionTypeAction", "getQuestionTypeList_ForClient",
				r -> Backend.ok(Backend.select(QUESTION_TYPES, "pqt_type", r.get("pqt_type"))));
		Backend.register("com.pz.pz_question_info.PzQuestionInfoAction", "getQuestionInfoList_ForClient", MessageHandlers::getQuestionInfoList);
		Backend.register("com.pz.pz_question_info.PzQuestionInfoAction", "saveKdSendForClient", MessageHandlers::saveKdSend);
		Backend.register(GROUP, "requestmymessage", MessageHandlers::requestmymessage);
		Backend.register(GROUP, "requestGroupData", MessageHandlers::requestGroupData);
		Backend.register(MESSAGE, "SendOneMessageToGroupOrUser", MessageHandlers::sendOneMessage);
		Backend.register(MESSAGE, "requestAllMessageData", r -> messages(r, false));
		Backend.register(MESSAGE, "requestNewMessageDataWaitToRead", r -> messages(r, true));
		Backend.context("/upload/", MessageHandlers::picture);
	}

	/** The records sorted on a field, newest (largest) first. */
	private static List<Map<String, String>> newestFirst(List<Map<String, String>> records, String field) {
		records.sort(Comparator.comparing((Map<String, String> m) -> String.valueOf(m.get(field))).reversed());
		return records;
	}

	/** A copy of the record with the name (and mobile) of the user it names in the given field. */
	private static Map<String, String> withUser(Map<String, String> rec, String field, boolean mobile) {
		Map<String, String> copy = new LinkedHashMap<String, String>(rec);
		Map<String, String> user = Backend.find(SignInHandlers.USERS, "id", String.valueOf(rec.get(field)));
		if (user != null) {
			copy.put("name", user.get("name"));
			if (mobile) {
				copy.put("mobile", user.get("mobile"));
			}
		}
		return copy;
	}

	/** The platform's notices, newest first, one page (pageindex from 1). */
	static String getNoticeList(Request r) {
		List<Map<String, String>> all = newestFirst(Backend.select(NOTICES, "platform", r.get("platform")), "time");
		int size = Integer.parseInt(r.get("pagesize"));
		int from = Math.min(all.size(), (Integer.parseInt(r.get("pageindex")) - 1) * size);
		return Backend.ok(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** The searchfield columns of a table's records that match every wherefieldN = wherevalueN and
	 *  whose columns hold the searchvalue, in orderfieldN order. */
	static String getDataList(Request r) {
		String[] fields = r.get("searchfield").split(",");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : Backend.table(r.get("tablename"))) {
			boolean match = false;
			for (String field : fields) {
				match |= String.valueOf(rec.get(field)).contains(r.get("searchvalue"));
			}
			for (int i = 0; r.params.containsKey("wherefield" + i); i++) {
				match &= r.get("wherevalue" + i).equals(rec.get(r.get("wherefield" + i)));
			}
			if (match) {
				found.add(rec);
			}
		}
		Comparator<Map<String, String>> order = (a, b) -> 0;
		for (int i = 0; r.params.containsKey("orderfield" + i); i++) {
			final String field = r.get("orderfield" + i);
			order = order.thenComparing(m -> String.valueOf(m.get(field)));
		}
		found.sort(order);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : found) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (String field : fields) {
				row.put(field, rec.get(field));
			}
			rows.add(row);
		}
		return Backend.ok(rows);
	}

	static String saveBrowseLog(Request r) {
		Backend.table(BROWSE_LOG).add(Backend.record("pbl_uiid", Backend.newId(), "pad_ref_uiid", r.get("pad_ref_uiid"),
				"pbl_user", r.get("currentuserid"), "sbd_ref_uiid", r.get("sbd_ref_uiid"), "pbl_time", Backend.now()));
		return Backend.ok("");
	}

	/** The store's questions whose type is of the given kind, newest first, with the type's title,
	 *  who asked and the answer. */
	static String getQuestionInfoList(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> q : Backend.select(QUESTIONS, "sbd_ref_uiid", r.get("sbd_ref_uiid"))) {
			Map<String, String> type = Backend.find(QUESTION_TYPES, "pqt_uiid", q.get("pqt_ref_uiid"), "pqt_type", r.get("pqt_type"));
			if (type != null) {
				Map<String, String> copy = withUser(q, "pqi_user", true);
				copy.put("pqt_title", type.get("pqt_title"));
				found.add(copy);
			}
		}
		return Backend.ok(newestFirst(found, "pqt_time"));
	}

	static String saveKdSend(Request r) {
		Backend.table(QUESTIONS).add(Backend.record("pqi_uiid", Backend.newId(), "pqt_ref_uiid", r.get("pqt_ref_uiid"),
				"pqi_suggest", r.get("pqi_suggest"), "pqi_user", r.get("currentuserid"), "sbd_ref_uiid", r.get("sbd_ref_uiid"),
				"pqt_time", Backend.now(), "pqi_answer_content", "", "pqi_answer_time", ""));
		return Backend.ok("提交成功，感谢您的反馈", "");
	}

	/** The store's groups of a message type whose title holds the searchvalue, newest first. */
	static String requestmymessage(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : Backend.select(GROUPS, "pzmgt_ref_uiid", r.get("pzmgt_ref_uiid"), "sbd_ref_uiid", r.get("sbd_ref_uiid"))) {
			if (g.get("pzmgg_title").contains(r.get("searchvalue"))) {
				found.add(withUser(g, "pzmgg_user", false));
			}
		}
		return Backend.ok(newestFirst(found, "pzmgg_create_time"));
	}

	/** The group named by pzmgg_uiid, else the chat group of the store's parcel pkst_noid, made on
	 *  the parcel's first chat. "null" names nothing (the screen sends what it was not given so). */
	static String requestGroupData(Request r) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String noid = r.get("pkst_noid");
		if (!"".equals(r.get("pzmgg_uiid")) && !"null".equals(r.get("pzmgg_uiid"))) {
			found = Backend.select(GROUPS, "pzmgg_uiid", r.get("pzmgg_uiid"));
		} else if (Backend.find("pz_kd_something", "pkst_noid", noid, "sbd_ref_uiid", r.get("sbd_ref_uiid")) != null) {
			found = Backend.select(GROUPS, "pzmgg_param_value", noid, "sbd_ref_uiid", r.get("sbd_ref_uiid"));
			if (found.isEmpty()) {
				found.add(Backend.record("pzmgg_uiid", Backend.newId(), "pzmgt_ref_uiid", PARCEL_TYPE, "pzmgg_title", "快递单号：" + noid,
						"pzmgg_param_value", noid, "sbd_ref_uiid", r.get("sbd_ref_uiid"), "pzmgg_user", r.get("currentuserid"),
						"pzmgg_create_time", Backend.now()));
				Backend.table(GROUPS).add(found.get(0));
			}
		}
		return Backend.ok(found);
	}

	/** A text (pzm_type 1) or a posted picture "img" (pzm_type 2, its path as the content) to a group. */
	static String sendOneMessage(Request r) {
		if (Backend.find(GROUPS, "pzmgg_uiid", r.get("pzmgg_uiid")) == null) {
			return Backend.fail("消息组不存在");
		}
		String content = r.get("pzm_content");
		if ("2".equals(r.get("pzm_type"))) {
			String name = r.get("img");
			content = "/upload/" + Backend.newId() + name.substring(Math.max(0, name.lastIndexOf('.')));
			Backend.table(UPLOADS).add(Backend.record("path", content, "data", Base64.getEncoder().encodeToString(r.files.get("img"))));
		}
		Backend.table(MESSAGES).add(Backend.record("pzm_uiid", Backend.newId(), "pzmgg_ref_uiid", r.get("pzmgg_uiid"),
				"pzm_senduser", r.get("currentuserid"), "pzm_type", r.get("pzm_type"), "pzm_content", content, "pzm_time", Backend.now()));
		return Backend.ok("发送成功", "");
	}

	/** The group's messages (only those the user has not read yet, if asked), with the sender's
	 *  name, oldest first; all that are returned become read by the user. */
	static String messages(Request r, boolean unreadOnly) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		String user = r.get("currentuserid");
		for (Map<String, String> m : Backend.select(MESSAGES, "pzmgg_ref_uiid", r.get("pzmgg_uiid"))) {
			boolean read = Backend.find(READ, "pzm_ref_uiid", m.get("pzm_uiid"), "pzmr_user", user) != null;
			if (!unreadOnly || !read) {
				found.add(withUser(m, "pzm_senduser", false));
			}
			if (!read) {
				Backend.table(READ).add(Backend.record("pzm_ref_uiid", m.get("pzm_uiid"), "pzmr_user", user, "pzmr_time", Backend.now()));
			}
		}
		return Backend.ok(found);
	}

	/** GET /upload/<name>: a picture sent in a chat. */
	static void picture(HttpExchange ex) throws IOException {
		Map<String, String> upload;
		synchronized (Backend.class) {
			upload = Backend.find(UPLOADS, "path", ex.getRequestURI().getPath());
		}
		byte[] body = upload == null ? new byte[0] : Base64.getDecoder().decode(upload.get("data"));
		ex.sendResponseHeaders(upload == null ? 404 : 200, upload == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
