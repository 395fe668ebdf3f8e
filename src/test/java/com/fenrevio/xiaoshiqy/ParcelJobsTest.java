/*
 * Robolectric tests for a parcel store's screens: the home page and its scan loops, taking parcels
 * in, taking them in with a charge, handing them out and checking them. storeUser logs in and sets
 * the store's company list to SF, and take() puts a parcel through the same server call the
 * take-in screen uses. scan() answers the scanner that a screen started with a waybill, then tests
 * read the results from Backend rows, outbox SMS records, toasts and the raw sound a screen
 * loaded. By the tests' asserts, "1" is a parcel taken in, "2" one held and "3" or "4" one handed
 * out, with pkst_detail_state telling the out kinds apart.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrera.activity.SelectActivity;
import com.jalrera.bean.AlertDialogItem;
import com.pz.kd.check.KdCheckActivity;
import com.pz.kd.in.KdInActivity;
import com.pz.kd.in.KdInAdvanseActivity;
import com.pz.kd.out.KdOutActivity;
import com.pz.kd.search.SearchActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MediaPlayThread;
import com.pz.kd.util.ServerUtil;

import courierbackend.Backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Taking parcels in, out and checking them: the home page, its scan loops and the in, out and check screens. */
public class ParcelJobsTest extends JobTest {

	/**
	 * Company id written to the store's pkb_company and sent as pkc_ref_uiid; tests compare saved
	 * parcels against it.
	 */
	static final String SF = "c0000000000000000000000000000001";

	/** The logged-in user, whose store takes in one company's parcels. */
	protected Map<String, String> storeUser() {
		Map<String, String> user = loggedInUser("13800000001", "123456");
		// Sets the company list of the user's current store, the one whose id is in sbd_ref_uiid.
		Backend.find("sys_base_dept", "id", user.get("sbd_ref_uiid")).put("pkb_company", SF);
		// The field is static, so it is zeroed here and again before some later clicks, so a value
		// left by an earlier test or click cannot carry over.
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		return user;
	}

	/** A parcel taken in through the server, as KdInActivity sends it, that has waited the hours. */
	static Map<String, String> take(Context context, String noid, String mobile, int hours) {
		// Sends the same request the take-in screen sends, with the parameters
		// ServerUtil.addparams adds for the context, then reads the stored row back by waybill.
		ServerUtil.executeGet("&class=com.pz.pz_kd_something.PzKdInAction&method=saveKdSomethingForClient&pkst_noid="
				+ noid + "&pkst_mobile=" + mobile + "&pkc_ref_uiid=" + SF + ServerUtil.addparams(context), "0");
		Map<String, String> p = Backend.find("pz_kd_something", "pkst_noid", noid);
		// Backdates pkst_time by the given hours plus one extra minute: hours = 0 gives one minute
		// ago, hours = 2 gives 2 h 1 min ago. The 3600000L literal keeps the product in long
		// arithmetic.
		p.put("pkst_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L - 60000)));
		return p;
	}

	/**
	 * Returns the content of the last matching SMS, or null when none was sent to that number,
	 * which one check relies on.
	 */
	static String sms(String to) {
		String last = null;
		for (Map<String, String> m : Backend.select("outbox", "type", "sms", "to", to)) {
			last = m.get("content");
		}
		return last;
	}

	static void toast(String text) throws Exception {
		// Clearing after a match lets a later call wait for the same text again, since a stale
		// toast would otherwise satisfy it at once; this happens with "短信已发送" in the check test.
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private void assertSound(Activity a, int raw) {
		// Reads the screen's own player field and compares its data source with the
		// android.resource URI of the given raw id.
		MediaPlayer player = ReflectionHelpers.getField(a, "kdExistVoice");
		assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw), shadowOf(player).getDataSource());
	}

	/** Answers the scanner that the screen opened with the waybill; with a loop, waits for it to reopen. */
	private static void scan(Activity a, String noid, boolean loop) throws Exception {
		ShadowActivity screen = shadowOf(a);
		// getNextStartedActivityForResult removes the intent from the queue; the scanner must have
		// been started before this call.
		Intent scanner = screen.getNextStartedActivityForResult().intent;
		assertEquals(KdScanActivity.class.getName(), scanner.getComponent().getClassName());
		screen.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", noid));
		if (loop) {
			// In a loop the screen starts the scanner again after each result; peek only looks, so
			// that restart stays queued for the next scan() or for the test to drop.
			waitFor("the scanner to reopen", () -> screen.peekNextStartedActivityForResult() != null);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ---- jobs ----

	@Test
	public void homeShowsTheStoreChangesItAndOpensItsScreens() throws Exception {
		Map<String, String> user = storeUser();
		// A second active store linked to the user, so the store picker offers two entries.
		Map<String, String> second = Backend.record("id", Backend.newId(), "ch_name", "第二便利店", "pz_bld_state", "1");
		Backend.table("sys_base_dept").add(second);
		Backend.table("sys_dept_rel_user").add(Backend.record("id", Backend.newId(), "user_uiid", user.get("id"),
				"bld_uiid", second.get("id"), "sdru_roles", "0", "sdru_state", "1"));
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		ShadowActivity screen = shadowOf(home);
		TextView store = home.findViewById(R.id.textViewBLD);
		assertEquals("测试便利店", text(store));

		home.findViewById(R.id.setcurrentdept).performClick();
		waitFor("the store picker", () -> screen.peekNextStartedActivityForResult() != null);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(2, ((ArrayList<?>) pick.getSerializableExtra("items")).size());
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
		ListView items = select.findViewById(R.id.listViewSelectItems);
		// Position 1 is the second entry, the store added above.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		assertEquals("第二便利店", ((AlertDialogItem) shadowOf(select).getResultIntent().getSerializableExtra("alertDialogItem")).getItemContent());
		// Passing the picker's result back to the home page updates the label at once; the default
		// store reaches the server afterwards, hence the wait that follows.
		screen.receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("第二便利店", text(store));
		waitFor("the default store stored", () -> second.get("id").equals(user.get("sbd_ref_uiid")));

		home.findViewById(R.id.btn_kd_in).performClick();
		assertEquals(KdInActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		type(home, R.id.btn_kd_search_text, "5678");
		home.findViewById(R.id.btn_kd_search).performClick();
		Intent search = screen.getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("5678", search.getStringExtra("search_data"));
	}

	@Test
	public void homeScanLoopsCheckOutDelayAndReopenTheScannerUntilBack() throws Exception {
		storeUser();
		Map<String, String> p = take(app, "SF1000000001", "13800001234", 0);
		// Resets the check state so that the check scan has something to change.
		p.put("pkst_check_state", "0");
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();

		home.findViewById(R.id.btn_kd_checkall_).performClick();
		scan(home, "SF1000000001", true);
		assertSound(home, R.raw.kdcheckok);
		assertEquals("1", p.get("pkst_check_state"));
		// An unknown waybill plays the error sound but keeps the loop going.
		scan(home, "SF9999999999", true);
		assertSound(home, R.raw.kdcheckerror);
		Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
		// A cancelled scan ends the loop and no new scanner is started.
		shadowOf(home).receiveResult(scanner, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).peekNextStartedActivityForResult());

		home.findViewById(R.id.btn_kd_out_save0_).performClick();
		scan(home, "SF1000000001", true);
		assertSound(home, R.raw.kdoutok);
		assertEquals("4", p.get("pkst_state"));
		// The same parcel a second time fails because it is already out (state "4").
		scan(home, "SF1000000001", true);
		assertSound(home, R.raw.kdouterror);

		// Drops the scanner that the previous loop left queued, so the next scan() answers the new
		// loop's scanner.
		shadowOf(home).getNextStartedActivityForResult();
		home.findViewById(R.id.btn_kd_in_delay).performClick();
		scan(home, "SF1000000001", true);
		assertSound(home, R.raw.kdinok);
		assertEquals("2", p.get("pkst_state"));

		shadowOf(home).getNextStartedActivityForResult();
		home.findViewById(R.id.btn_kd_out_save3_).performClick();
		scan(home, "SF1000000001", true);
		assertSound(home, R.raw.kdoutok);
		assertEquals("3", p.get("pkst_state"));
	}

	@Test
	public void takeInSavesNotifiesAndReadiesTheNextParcel() throws Exception {
		storeUser();
		KdInActivity in = Robolectric.buildActivity(KdInActivity.class).setup().get();
		waitFor("the store's company", () -> "顺丰速运".equals(text(in.findViewById(R.id.et_com))));
		in.findViewById(R.id.btn_kd_scan).performClick();
		scan(in, "SF2000000001", false);
		// The mobile is typed with dashes, and the saved row holds only the digits, 13800005678.
		type(in, R.id.pkst_mobile, "138-0000-5678");
		in.findViewById(R.id.btn_kd_in_save).performClick();
		// The form clears only after the save succeeds, so this wait covers the server reply.
		waitFor("the form cleared", () -> "".equals(text(in.findViewById(R.id.pkst_noid))));
		assertSound(in, R.raw.kdinok);
		Map<String, String> p = Backend.find("pz_kd_something", "pkst_noid", "SF2000000001");
		assertEquals("13800005678", p.get("pkst_mobile"));
		assertEquals("1", p.get("pkst_state"));
		assertEquals(SF, p.get("pkc_ref_uiid"));
		assertTrue(sms("13800005678").contains("SF2000000001"));

		type(in, R.id.pkst_noid, "SF2000000002");
		type(in, R.id.pkst_mobile, "13900005678");
		in.findViewById(R.id.btn_kd_in_save).performClick();
		waitFor("the second parcel", () -> Backend.find("pz_kd_something", "pkst_noid", "SF2000000002") != null);
		// The company stays filled after a save, ready for the next parcel.
		assertEquals("顺丰速运", text(in.findViewById(R.id.et_com)));
	}

	@Test
	public void takeInWithMoneyLooksTheParcelUpWaitsForMoneyAndSendsATask() throws Exception {
		storeUser();
		Map<String, String> p = take(app, "SF3000000001", "13800003333", 0);
		KdInAdvanseActivity in = Robolectric.buildActivity(KdInAdvanseActivity.class).setup().get();
		// The three cause suggestions come from the server; the later dialog pick depends on them
		// being loaded.
		waitFor("the suggestions", () -> ((String[]) ReflectionHelpers.getField(in, "commoncauses")).length == 3);
		in.findViewById(R.id.btn_kd_scan).performClick();
		scan(in, "SF3000000001", false);
		// The lookup shows the mobile split 3-4-4 with dashes.
		waitFor("the lookup", () -> "138-0000-3333".equals(text(in.findViewById(R.id.pkst_mobile))));
		assertEquals("顺丰速运", text(in.findViewById(R.id.et_com)));
		type(in, R.id.pkst_pay_freight, "5");
		type(in, R.id.pkst_collection_delivery, "20");
		in.findViewById(R.id.btn_kd_delay_money).performClick();
		in.findViewById(R.id.btn_kd_scan).performClick();
		// A second scan of the same waybill; the waits below expect the hold to be answered, the
		// button enabled again and the parcel looked up again.
		scan(in, "SF3000000001", false);
		waitFor("held for money", () -> "2".equals(p.get("pkst_state")));
		waitFor("the hold answered and the parcel looked up again", () -> in.findViewById(R.id.btn_kd_delay_money).isEnabled()
				&& "138-0000-3333".equals(text(in.findViewById(R.id.pkst_mobile))));
		assertEquals("5", p.get("pkst_pay_freight"));
		// The SMS quotes the freight from pkst_pay_freight, here 5.
		assertTrue(sms("13800003333").contains("运费5元"));

		in.findViewById(R.id.btn_select_commoncause).performClick();
		AlertDialog causes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 in the causes dialog is the second suggestion.
		causes.getListView().performItemClick(null, 1, 1);
		assertEquals("需付运费后取件", text(in.findViewById(R.id.et_commoncause)));
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		in.findViewById(R.id.btn_kd_send_message).performClick();
		// Sending the message saves a task row in pz_kd_question keyed by waybill, with the chosen
		// cause as its remark.
		waitFor("the task", () -> Backend.find("pz_kd_question", "pkst_noid", "SF3000000001") != null);
		assertEquals("需付运费后取件", Backend.find("pz_kd_question", "pkst_noid", "SF3000000001").get("pkst_remark"));
		assertTrue(sms("13800003333").contains("需付运费后取件"));
	}

	@Test
	public void takeOutSingleAndByBatchReadingTheMobileAloud() throws Exception {
		storeUser();
		Map<String, String> a = take(app, "SF4000000001", "13800004329", 0);
		Map<String, String> b = take(app, "SF4000000002", "13900004321", 0);
		KdOutActivity out = Robolectric.buildActivity(KdOutActivity.class).setup().get();
		out.findViewById(R.id.btn_kd_scan).performClick();
		scan(out, "SF4000000001", false);
		waitFor("the parcel", () -> "正常派件中".equals(text(out.findViewById(R.id.pkst_state))));
		// The mobile to read aloud is held in a static field; the player then loads one raw sound
		// per digit.
		assertEquals("13800004329", ReflectionHelpers.getStaticField(MediaPlayThread.class, "playdata"));
		// The mobile ends in 9, so number_9 loaded means the reading reached its last digit.
		waitFor("the last digit read", () -> {
			MediaPlayer player = ReflectionHelpers.getStaticField(MediaPlayThread.class, "mediaPlayer");
			return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.number_9)
					.equals(shadowOf(player).getDataSource());
		});
		out.findViewById(R.id.btn_kd_out_save0).performClick();
		toast("快递出库成功！");
		assertEquals("4", a.get("pkst_state"));

		out.findViewById(R.id.btn_kd_out_save4_).performClick();
		// The batch kind runs as a scan loop; this parcel ends at state 3 with detail state 3.
		scan(out, "SF4000000002", true);
		assertSound(out, R.raw.kdoutok);
		assertEquals("3", b.get("pkst_state"));
		assertEquals("3", b.get("pkst_detail_state"));
	}

	@Test
	public void checkCorrectsTheParcelSendsTheSecondSmsAndCallsTheCustomer() throws Exception {
		storeUser();
		Map<String, String> p = take(app, "SF5000000001", "13800005555", 0);
		KdCheckActivity check = Robolectric.buildActivity(KdCheckActivity.class,
				new Intent(app, KdCheckActivity.class).putExtra("pkst_noid", "SF5000000001")).setup().get();
		// One company is expected, the single SF entry that storeUser sets.
		waitFor("the companies", () -> ((String[]) ReflectionHelpers.getField(check, "areas")).length == 1);
		assertEquals("取件中", text(check.findViewById(R.id.pkst_state)));
		assertEquals("13800005555", text(check.findViewById(R.id.pkst_mobile)));
		assertEquals("顺丰速运", text(check.findViewById(R.id.et_com)));
		check.findViewById(R.id.btn_kd_scan).performClick();
		scan(check, "SF5000000001", false);
		// The first SMS goes to the original mobile and reloads the parcel, as the next wait
		// checks.
		check.findViewById(R.id.btn_kd_check_send_sms).performClick();
		toast("短信已发送");
		waitFor("the parcel looked up again", () -> "13800005555".equals(text(check.findViewById(R.id.pkst_mobile))));

		type(check, R.id.pkst_mobile, "13800006666");
		type(check, R.id.pkst_remark, "门口 货架");
		check.findViewById(R.id.btn_kd_check_save).performClick();
		toast("保存成功");
		assertEquals("13800006666", p.get("pkst_mobile"));
		assertEquals("门口 货架", p.get("pkst_remark"));
		// Saving a new mobile sends nothing by itself; only the next send button texts the new
		// number.
		assertNull(sms("13800006666"));

		check.findViewById(R.id.btn_kd_check_send_sms).performClick();
		toast("短信已发送");
		assertTrue(sms("13800006666").contains("SF5000000001"));

		check.findViewById(R.id.btn_kd_check_send_call).performClick();
		Intent call = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800006666", call.getDataString());
		// The call is logged in pz_kd_log by the screen as well as started.
		waitFor("the call logged", () -> Backend.find("pz_kd_log", "pkst_noid", "SF5000000001") != null);
	}

	// ---- rules ----

	/** Each out kind of KdOutActivity moves the parcel to its state and detail state; a handed-over one is refused. */
	@Test
	public void eachOutKindMovesTheParcelToItsState() throws Exception {
		storeUser();
		KdOutActivity out = Robolectric.buildActivity(KdOutActivity.class).setup().get();
		// Each entry is button id, expected pkst_state and expected pkst_detail_state; the three
		// last kinds share the result 3/5.
		Object[][] kinds = { { R.id.btn_kd_out_save0, "4", "1" }, { R.id.btn_kd_scan_gotosdy, "3", "2" },
				{ R.id.btn_kd_out_save4, "3", "3" }, { R.id.btn_kd_out_save1, "3", "4" }, { R.id.btn_kd_out_save2, "3", "5" },
				{ R.id.btn_kd_out_save3, "3", "5" }, { R.id.btn_kd_out_save3_, "3", "5" } };
		for (int i = 0; i < kinds.length; i++) {
			// Every kind gets its own parcel: for i = 1 the waybill is SF6000000001 and the mobile
			// 13800006001.
			Map<String, String> p = take(app, "SF600000000" + i, "1380000600" + i, 0);
			type(out, R.id.pkst_noid, p.get("pkst_noid"));
			out.findViewById((Integer) kinds[i][0]).performClick();
			// Waits only until the state leaves "1"; the line after it checks the exact pair.
			waitFor("out kind " + i, () -> !"1".equals(p.get("pkst_state")));
			assertEquals("out kind " + i, kinds[i][1] + "/" + kinds[i][2], p.get("pkst_state") + "/" + p.get("pkst_detail_state"));
		}
		// Checks the SMS for i = 1, the scan_gotosdy kind.
		assertTrue(sms("13800006001").contains("速递易"));
		// Waits for and clears the last success toast, so the refusal toast that follows is read
		// fresh.
		toast("快递出库成功！");
		type(out, R.id.pkst_noid, "SF6000000000");
		// SF6000000000 left with the first kind (state "4"), so a second hand-out is refused.
		out.findViewById(R.id.btn_kd_out_save0).performClick();
		toast("数据出库失败，请保留好单据，以便重新扫描！");
	}

	/** The out screen goes by the parcel scanned last: a finished one before neither skips nor labels the next. */
	@Test
	public void outScreenGoesByTheStateOfTheParcelScannedLast() throws Exception {
		storeUser();
		// A finished parcel (state "4"), scanned first to show its label on the screen.
		take(app, "SF8000000001", "13800008001", 0).put("pkst_state", "4");
		Map<String, String> next = take(app, "SF8000000002", "13800008002", 0);
		Map<String, String> held = take(app, "SF8000000003", "13800008003", 0);
		held.put("pkst_state", "2");
		KdOutActivity out = Robolectric.buildActivity(KdOutActivity.class).setup().get();
		out.findViewById(R.id.btn_kd_scan).performClick();
		scan(out, "SF8000000001", false);
		waitFor("the finished parcel", () -> "派件完成".equals(text(out.findViewById(R.id.pkst_state))));
		out.findViewById(R.id.btn_kd_out_save1_).performClick();
		scan(out, "SF8000000002", true);
		assertSound(out, R.raw.kdoutok);
		assertEquals("3/4", next.get("pkst_state") + "/" + next.get("pkst_detail_state"));

		// Drops the scanner that the loop reopened, so the next scan() answers the one started by
		// btn_kd_scan.
		shadowOf(out).getNextStartedActivityForResult();
		out.findViewById(R.id.btn_kd_scan).performClick();
		scan(out, "SF8000000003", false);
		out.findViewById(R.id.btn_kd_out_save3).performClick();
		toast("快递出库成功！");
		assertEquals("", text(out.findViewById(R.id.pkst_state)));
		assertEquals("3/5", held.get("pkst_state") + "/" + held.get("pkst_detail_state"));
	}

	/** The in screens refuse a short waybill, a wrong mobile and a missing company without asking the server. */
	@Test
	public void inScreensRefuseShortWaybillsWrongMobilesAndNoCompany() throws Exception {
		Map<String, String> user = storeUser();
		KdInAdvanseActivity advanse = Robolectric.buildActivity(KdInAdvanseActivity.class).setup().get();
		waitFor("the suggestions", () -> ((String[]) ReflectionHelpers.getField(advanse, "commoncauses")).length == 3);
		// The first form has a 7-character waybill, the second a mobile starting with 12; both are
		// refused.
		String[][] forms = { { "SF70000", "13800007777" }, { "SF7000000001", "12800007777" } };
		for (String[] form : forms) {
			type(advanse, R.id.pkst_noid, form[0]);
			type(advanse, R.id.pkst_mobile, form[1]);
			// Zeroed before each click, since the two buttons are clicked in quick succession.
			ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
			advanse.findViewById(R.id.btn_kd_delay_money).performClick();
			assertEquals("快递单号、手机号、快递公司信息不能为空！", ShadowToast.getTextOfLatestToast());
			// A refused hold leaves the button enabled.
			assertTrue(advanse.findViewById(R.id.btn_kd_delay_money).isEnabled());
			ShadowToast.reset();
			ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
			advanse.findViewById(R.id.btn_kd_send_message).performClick();
			assertEquals("快递单号、手机号、快递公司信息不能为空！", ShadowToast.getTextOfLatestToast());
		}
		// The store now lists two companies, so areas holds two entries and none is chosen.
		Backend.find("sys_base_dept", "id", user.get("sbd_ref_uiid")).put("pkb_company", SF + "0x00c0000000000000000000000000000002");
		KdInActivity in = Robolectric.buildActivity(KdInActivity.class).setup().get();
		waitFor("the companies", () -> ((String[]) ReflectionHelpers.getField(in, "areas")).length == 2);
		type(in, R.id.pkst_noid, "SF7000000001");
		type(in, R.id.pkst_mobile, "13800007777");
		in.findViewById(R.id.btn_kd_in_save).performClick();
		assertEquals("快递单号、手机号、快递公司信息不能为空！", ShadowToast.getTextOfLatestToast());
		// The refusal plays the take-in error sound.
		assertSound(in, R.raw.kdinerror);
		// Gives any request that might have gone out time to arrive before checking that no parcel
		// was saved.
		Thread.sleep(300);
		assertTrue(Backend.table("pz_kd_something").isEmpty());
	}
}
