/*
 * Robolectric tests that drive the messaging screens end to end against the Backend fake. Each
 * test logs a user in, seeds tables through add, group and message, and starts screens with start.
 * It then polls with waitFor until background loads reach the views, and reads them back through
 * texts and titles. Two tests act inside synchronized (Backend.class) blocks, so that, as their
 * comments say, taps land while the server is still busy answering.
 */
package com.pz.kd.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.JobTest;
import com.fenrevio.xiaoshiqy.LoginActivity;
import com.fenrevio.xiaoshiqy.R;
import com.jalrera.activity.MyMessageActivity;
import com.jalrera.bean.MyMessage;
import com.jalrera.view.MyListView;
import com.pz.kd.question.QuestionInfoAddActivity;

import courierbackend.Backend;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class MessageJobsTest extends JobTest {

	/**
	 * Message type that every seeded group refers to; its value is used as it stands.
	 */
	private static final String PARCEL_TYPE = "b0000000000000000000000000000001";

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and its
	 * first loads have been started when it returns.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Field names and values alternate in the arguments; the built record is returned so that
	 * callers can read generated ids from it.
	 */
	private Map<String, String> add(String table, String... fieldsAndValues) {
		Map<String, String> rec = Backend.record(fieldsAndValues);
		Backend.table(table).add(rec);
		return rec;
	}

	/**
	 * The title is the parcel number with a fixed prefix, and the number alone goes into
	 * pzmgg_param_value, the column that chatIsFoundByItsGroupOrByItsParcelOfTheStore counts
	 * groups by.
	 */
	private Map<String, String> group(String noid, String store, String user) {
		return add("pzmg_group", "pzmgg_uiid", Backend.newId(), "pzmgt_ref_uiid", PARCEL_TYPE, "pzmgg_title",
				"快递单号：" + noid, "pzmgg_param_value", noid, "sbd_ref_uiid", store, "pzmgg_user", user,
				"pzmgg_create_time", "2024-03-01 08:00:00");
	}

	/**
	 * Seeded messages are plain text of type 1; the picture test later finds its sent picture as
	 * type 2.
	 */
	private void message(Map<String, String> group, String user, String content) {
		add("pzmg_message", "pzm_uiid", Backend.newId(), "pzmgg_ref_uiid", group.get("pzmgg_uiid"), "pzm_senduser", user,
				"pzm_type", "1", "pzm_content", content, "pzm_time", Backend.now());
	}

	/** The chat as its callers open it: by group from the message centre, by parcel from the parcel list. */
	private KdMessageInfoActivity chat(String extra, String value) throws Exception {
		// A chat is opened with exactly one extra, either pzmgg_uiid or pkst_noid, as the two
		// callers in the app do.
		KdMessageInfoActivity chat = start(KdMessageInfoActivity.class,
				new Intent(app, KdMessageInfoActivity.class).putExtra(extra, value));
		// the last step of the opening: the parcel panel is asked for (or hidden without a parcel)
		waitFor("the chat to open", () -> !text(chat.findViewById(R.id.pkst_state)).isEmpty()
				|| chat.findViewById(R.id.view_message_kd).getVisibility() == View.GONE);
		return chat;
	}

	/**
	 * Rows are read in child order, so tests compare against the messages in the order the chat
	 * shows them.
	 */
	private static List<String> texts(KdMessageInfoActivity chat) {
		List<String> texts = new ArrayList<String>();
		LinearLayout list = chat.findViewById(R.id.messagelist);
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i).findViewById(R.id.pzm_content)));
		}
		return texts;
	}

	private static List<String> titles(MyListView list) {
		List<String> titles = new ArrayList<String>();
		// The list adapter wraps header and footer views, so the notices are counted and read from
		// the wrapped adapter; only those items are MyMessage.
		android.widget.ListAdapter notices = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < notices.getCount(); i++) {
			titles.add(((MyMessage) notices.getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * MotionEvent.obtain takes down time, event time, action, x, y and meta state; the event goes
	 * straight to onTouchEvent and skips dispatch.
	 */
	private static void touch(View view, int action, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
	}

	@Test
	public void noticesOpenFromTheNotificationPageByPageAndRefresh() throws Exception {
		// Logging in through JobTest supplies the session that the notice load needs.
		loggedInUser("13800000001", "123456");
		// Twelve notices on days 1 to 12 sort newest first, so a page of 10 starts with 公告12.
		// After one more is added, a refreshed page still holds 10 items. The next page brings the
		// remaining 3, for 13 in all, the last being 公告1.
		for (int i = 1; i <= 12; i++) {
			add("pz_notice", "pn_uiid", Backend.newId(), "platform", "2", "title", "公告" + i, "content", "内容" + i,
					"time", String.format("2024-01-%02d 09:00:00", i));
		}
		// The activity manager reports a single task with LoginActivity on top; this is the state
		// in which the notification click is handled here.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LoginActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The payload's type 1 selects the notice list. Idling the main looper delivers the
		// broadcast before the started intent is read.
		app.sendBroadcast(new Intent("org.androidpn.client.NOTIFICATION_CLICKED").putExtra("NOTIFICATION_URI", "{\"type\":\"1\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MyMessageActivity.class.getName(), opened.getComponent().getClassName());

		// The screen is started from the receiver's own intent, so whatever extras it set reach
		// the screen.
		MyMessageActivity screen = start(MyMessageActivity.class, opened);
		MyListView list = screen.findViewById(R.id.listview_my_message_list);
		waitFor("the first page", () -> list.getAdapter() != null && titles(list).size() == 10);
		assertEquals("公告12", titles(list).get(0));

		// The new notice is stamped now, so it sorts ahead of all twelve, and it shows only after
		// the pull-to-refresh.
		add("pz_notice", "pn_uiid", Backend.newId(), "platform", "2", "title", "新公告", "content", "内容", "time", Backend.now());
		// A down at 0 and a move and up at 1000 pixels make a pull far enough to trigger a refresh
		// of the first page.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		touch(list, MotionEvent.ACTION_MOVE, 1000);
		touch(list, MotionEvent.ACTION_UP, 1000);
		waitFor("the refreshed first page", () -> titles(list).get(0).equals("新公告"));
		assertEquals(10, titles(list).size());
		((View) ReflectionHelpers.getField(list, "footText")).performClick();
		waitFor("the next page", () -> titles(list).size() == 13);
		assertEquals("公告1", titles(list).get(12));
	}

	@Test
	public void messageCentreShowsComplaintsWithAnswersAndAdsAndLogsAnAdView() throws Exception {
		// The complaint's store is the logged-in user's store, which is what puts it in this
		// user's message centre.
		Map<String, String> user = loggedInUser("13800000002", "123456");
		Map<String, String> customer = add("sys_base_user", "id", Backend.newId(), "mobile", "13912345678", "name", "李女士");
		add("pz_question_info", "pqi_uiid", Backend.newId(), "pqt_ref_uiid", "d2000000000000000000000000000001",
				"pqi_suggest", "取件排队太久", "pqi_user", customer.get("id"), "sbd_ref_uiid", user.get("sbd_ref_uiid"),
				"pqt_time", "2024-03-01 10:00:00", "pqi_answer_content", "已安排增加人手", "pqi_answer_time", "2024-03-01 12:00:00");
		Map<String, String> ad = add("pz_advertisement", "pad_uiid", Backend.newId(), "pad_type", "3", "pad_type_guanggao", "0",
				"pad_title", "新店开业优惠", "pad_logo", "", "pad_content_logo", "", "pad_abstract", "全场八折",
				"pad_content", "<p>开业三天全场八折</p>", "pad_http_url", "");

		MessageActivity centre = start(MessageActivity.class, new Intent());
		LinearLayout ads = centre.findViewById(R.id.messageguanggaolist);
		waitFor("the ads", () -> ads.getChildCount() == 1);
		View complaint = ((LinearLayout) centre.findViewById(R.id.messagetoplist)).getChildAt(0);
		// The header joins the customer's name with the last four digits of the mobile:
		// 13912345678 gives 5678.
		assertEquals("用户：李女士 手机尾号：5678吐槽", text(complaint.findViewById(R.id.textView1)));
		assertEquals("服务态度 取件排队太久", text(complaint.findViewById(R.id.pqt_title)));
		assertEquals("已安排增加人手", text(complaint.findViewById(R.id.pqi_answer_content)));
		assertEquals("新店开业优惠", text(ads.getChildAt(0).findViewById(R.id.pzm_content)));

		// The click both starts the ad's detail and logs a view. The log is written in the
		// background, so it is polled for rather than asserted at once.
		ads.getChildAt(0).performClick();
		Intent detail = shadowOf(centre).getNextStartedActivity();
		assertEquals(GuanggaoInfoActivity.class.getName(), detail.getComponent().getClassName());
		waitFor("the ad view logged", () -> Backend.find("pz_browse_log", "pad_ref_uiid", ad.get("pad_uiid"),
				"pbl_user", user.get("id")) != null);
		GuanggaoInfoActivity info = start(GuanggaoInfoActivity.class, detail);
		// pad_content holds HTML, and the screen shows it as text; trim drops whitespace left
		// around the paragraph.
		waitFor("the ad's detail", () -> text(info.findViewById(R.id.pad_content)).trim().equals("开业三天全场八折"));
		assertEquals("新店开业优惠", text(info.findViewById(R.id.pad_title)));
		assertEquals("全场八折", text(info.findViewById(R.id.pad_abstract)));
	}

	@Test
	public void messageCentreListsATypesGroupsAndOpensTheGroupsChat() throws Exception {
		Map<String, String> user = loggedInUser("13800000003", "123456");
		Map<String, String> group = group("SF1001", user.get("sbd_ref_uiid"), user.get("id"));
		message(group, user.get("id"), "请尽快取件");
		MessageActivity centre;
		// While the lock is held, the search and the type list are tapped before the types have
		// loaded. The early popup then has a single entry, and it is tapped again before the lock
		// is released.
		synchronized (Backend.class) { // a search and the type list tapped while the server is still busy with the types
			centre = start(MessageActivity.class, new Intent());
			centre.findViewById(R.id.btn_message_search).performClick();
			centre.findViewById(R.id.message_more).performClick();
			View early = ((PopupWindow) ReflectionHelpers.getField(centre, "popupwindow")).getContentView();
			assertEquals(1, ((LinearLayout) early.findViewById(R.id.popuprelativelayout)).getChildCount());
			centre.findViewById(R.id.message_more).performClick();
		}
		// The list field is replaced when the complaints and ads arrive, so a change of reference
		// marks that load as done.
		Object noAds = ReflectionHelpers.getField(centre, "guanggaolist");
		waitFor("the complaints and ads", () -> ReflectionHelpers.getField(centre, "guanggaolist") != noAds);

		centre.findViewById(R.id.message_more).performClick();
		View types = ((PopupWindow) ReflectionHelpers.getField(centre, "popupwindow")).getContentView();
		// The popup's type entries are looked up by the view ids 5000 and 5001 that the screen
		// gives them, in list order.
		TextView first = types.findViewById(5000);
		assertEquals("快递消息", text(first));
		assertEquals("平台通知", text(types.findViewById(5001)));
		first.performClick();
		LinearLayout groups = centre.findViewById(R.id.messagetoplist);
		waitFor("the type's groups", () -> groups.getChildCount() == 1
				&& text(groups.getChildAt(0).findViewById(R.id.pzm_title)).equals("快递单号：SF1001"));
		assertEquals("测试0003", text(groups.getChildAt(0).findViewById(R.id.pzm_senduser)));

		// The group is opened for a result, with its id as the only extra, which chat passes the
		// same way.
		groups.getChildAt(0).performClick();
		IntentForResult opened = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(group.get("pzmgg_uiid"), opened.intent.getStringExtra("pzmgg_uiid"));
		KdMessageInfoActivity chat = chat("pzmgg_uiid", group.get("pzmgg_uiid"));
		assertEquals("快递单号：SF1001", text(chat.findViewById(R.id.pzm_title)));
		assertEquals(Collections.singletonList("请尽快取件"), texts(chat));
	}

	@Test
	public void newFeedbackIsSavedWithItsType() throws Exception {
		Map<String, String> user = loggedInUser("13800000004", "123456");
		MessageActivity centre = start(MessageActivity.class, new Intent());
		centre.findViewById(R.id.btn_add_new_message).performClick();
		// The form is started from the intent the centre's add button produced.
		QuestionInfoAddActivity form = start(QuestionInfoAddActivity.class, shadowOf(centre).getNextStartedActivity());
		LinearLayout types = form.findViewById(R.id.kd_collection_list);
		waitFor("the feedback types", () -> types.getChildCount() == 1);
		RadioGroup choices = (RadioGroup) types.getChildAt(0);
		// The single RadioGroup holds the two feedback types; the second one is chosen.
		assertEquals(2, choices.getChildCount());
		assertEquals("系统故障", text((TextView) choices.getChildAt(1)));
		choices.check(choices.getChildAt(1).getId());
		((EditText) form.findViewById(R.id.editText1)).setText("扫描后偶尔闪退&卡顿");
		form.findViewById(R.id.button1).performClick();
		waitFor("the form to close", form::isFinishing);
		Map<String, String> saved = Backend.find("pz_question_info", "pqi_suggest", "扫描后偶尔闪退&卡顿");
		// The stored type id is the one behind the chosen radio button, and the record is tied to
		// the user and the user's store.
		assertEquals("d1000000000000000000000000000002", saved.get("pqt_ref_uiid"));
		assertEquals(user.get("id"), saved.get("pqi_user"));
		assertEquals(user.get("sbd_ref_uiid"), saved.get("sbd_ref_uiid"));
	}

	@Test
	public void parcelChatSendsTextAndPicturesAndShowsAPictureFullScreen() throws Exception {
		Map<String, String> user = loggedInUser("13800000005", "123456");
		// The parcel belongs to the user's store, which lets the chat find it by its number.
		add("pz_kd_something", "pkst_uiid", Backend.newId(), "pkst_noid", "SF2001", "pkst_mobile", "13900001111",
				"pkc_ref_uiid", "c0000000000000000000000000000001", "sbd_ref_uiid", user.get("sbd_ref_uiid"));
		KdMessageInfoActivity chat = chat("pkst_noid", "SF2001");
		assertEquals("快递单号：SF2001", text(chat.findViewById(R.id.pzm_title)));

		((EditText) chat.findViewById(R.id.message)).setText("您的快递到了 请凭单号取件&谢谢");
		chat.findViewById(R.id.sendmessage).performClick();
		waitFor("the text in the chat", () -> texts(chat).size() == 1);
		assertEquals("您的快递到了 请凭单号取件&谢谢", texts(chat).get(0));
		assertEquals("", text(chat.findViewById(R.id.message)));

		// Sending a picture starts SelectPicActivity for a result, which in turn starts a picker
		// for a result. Each result is delivered by hand, the picker's to the selector and the
		// selector's to the chat.
		chat.findViewById(R.id.sendpic).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		SelectPicActivity select = start(SelectPicActivity.class, pick.intent);
		select.findViewById(R.id.btn_pick_photo).performClick();
		File photo = File.createTempFile("photo", ".jpg");
		// A few bytes are written to a temporary .jpg file, and the same bytes must be served back
		// from the upload's URL.
		byte[] bytes = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };
		Files.write(photo.toPath(), bytes);
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		shadowOf(chat).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		LinearLayout list = chat.findViewById(R.id.messagelist);
		waitFor("the picture in the chat", () -> list.getChildCount() == 2);
		// The picture is stored as a type 2 message whose content is the path that the full-screen
		// URL is built from.
		Map<String, String> sent = Backend.find("pzmg_message", "pzm_type", "2");
		assertEquals(user.get("id"), sent.get("pzm_senduser"));

		list.getChildAt(1).findViewById(R.id.pzm_content_image).performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		assertEquals(PictureViewFra.class.getName(), full.getComponent().getClassName());
		String url = full.getStringExtra("imageUrl");
		assertEquals("http://www.courier-app.example" + sent.get("pzm_content"), url);
		// Reading the URL returns the uploaded bytes unchanged.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void unreadMessagesAreAddedOnceAndBecomeRead() throws Exception {
		Map<String, String> user = loggedInUser("13800000006", "123456");
		Map<String, String> group = group("SF3001", user.get("sbd_ref_uiid"), user.get("id"));
		message(group, "customer", "什么时候能取");
		message(group, user.get("id"), "下午三点后");
		// The chat opens with the two messages already seeded.
		KdMessageInfoActivity chat = chat("pzmgg_uiid", group.get("pzmgg_uiid"));
		assertEquals(2, texts(chat).size());

		// A customer message that arrives while the chat is open is fetched together with the
		// user's own reply.
		message(group, "customer", "好的");
		((EditText) chat.findViewById(R.id.message)).setText("不客气");
		chat.findViewById(R.id.sendmessage).performClick();
		waitFor("the new messages", () -> texts(chat).size() >= 4);
		// Comparing the whole list, not only its size, shows that each message appears once and in
		// order.
		assertEquals(List.of("什么时候能取", "下午三点后", "好的", "不客气"), texts(chat));
		// Every message in the group, including the user's own, gets a read record for this user.
		for (Map<String, String> m : Backend.select("pzmg_message", "pzmgg_ref_uiid", group.get("pzmgg_uiid"))) {
			assertTrue(Backend.find("pzmg_message_read", "pzm_ref_uiid", m.get("pzm_uiid"), "pzmr_user", user.get("id")) != null);
		}
		// read messages are still all there when the chat opens again
		assertEquals(4, texts(chat("pzmgg_uiid", group.get("pzmgg_uiid"))).size());
	}

	@Test
	public void aMessageSentWhileTheChatOpensLeavesTheChatOpening() throws Exception {
		Map<String, String> user = loggedInUser("13800000008", "123456");
		Map<String, String> group = group("SF5001", user.get("sbd_ref_uiid"), user.get("id"));
		KdMessageInfoActivity chat;
		// The chat is started and a message sent while the server still holds the group's data.
		// Once the lock is released, the opening must still finish, with its parcel state filled
		// in and the message shown once.
		synchronized (Backend.class) { // the server still busy with the chat's group
			chat = start(KdMessageInfoActivity.class, new Intent(app, KdMessageInfoActivity.class).putExtra("pzmgg_uiid", group.get("pzmgg_uiid")));
			((EditText) chat.findViewById(R.id.message)).setText("马上到");
			chat.findViewById(R.id.sendmessage).performClick();
		}
		waitFor("the chat with the message", () -> texts(chat).equals(List.of("马上到")) && !text(chat.findViewById(R.id.pkst_state)).isEmpty());
		assertEquals("快递单号：SF5001", text(chat.findViewById(R.id.pzm_title)));
		assertEquals("", text(chat.findViewById(R.id.message)));
	}

	@Test
	public void chatIsFoundByItsGroupOrByItsParcelOfTheStore() throws Exception {
		Map<String, String> user = loggedInUser("13800000007", "123456");
		String store = user.get("sbd_ref_uiid");
		// This parcel is in the user's store, and a group for its number already exists.
		add("pz_kd_something", "pkst_uiid", Backend.newId(), "pkst_noid", "SF4001", "sbd_ref_uiid", store);
		Map<String, String> group = group("SF4001", store, user.get("id"));
		message(group, user.get("id"), "已通知取件");
		// Opening by parcel number and opening by group show the same messages. A count of one
		// group proves that the parcel path found the existing group rather than adding a new one.
		assertEquals(List.of("已通知取件"), texts(chat("pkst_noid", "SF4001")));
		assertEquals(List.of("已通知取件"), texts(chat("pzmgg_uiid", group.get("pzmgg_uiid"))));
		assertEquals(1, Backend.select("pzmg_group", "pzmgg_param_value", "SF4001").size());

		// A parcel in some other store leaves the chat without a title, and no group is created
		// for its number.
		add("pz_kd_something", "pkst_uiid", Backend.newId(), "pkst_noid", "SF4002", "sbd_ref_uiid", Backend.newId());
		KdMessageInfoActivity other = chat("pkst_noid", "SF4002");
		assertEquals("", text(other.findViewById(R.id.pzm_title)));
		assertTrue(Backend.select("pzmg_group", "pzmgg_param_value", "SF4002").isEmpty());
	}
}
