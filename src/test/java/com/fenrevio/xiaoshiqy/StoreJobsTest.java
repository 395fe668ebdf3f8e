/*
 * Exercises a store's setup screens end to end. Tests seed records straight into the backend's
 * tables through the static helpers at the bottom. They start a screen, drive it by clicks, text
 * and voice, then assert both the views and the stored records. Screens that open other screens
 * are chained with next and back: next builds the callee from the intent the caller started, and
 * back hands the callee's result to the caller. So back only works for a callee built from that
 * intent. Guarded buttons are pressed through tap, and several tests send two requests before
 * either reply arrives and check that each reply lands in its own view.
 */
package com.fenrevio.xiaoshiqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.iflytek.cloud.SpeechRecognizer;
import com.jalrera.activity.Access_addressActivity;
import com.jalrera.activity.AddXiaoQuActivity;
import com.jalrera.activity.SelectActivity;
import com.jalrera.activity.SelectMoreActivity;
import com.jalrera.bean.XiaoQuItem;
import com.jalrera.view.HorizontalListView;
import com.pz.kd.collectioon.KdCollectionAddActivity;
import com.pz.kd.collectioon.KdCollectionListActivity;
import com.pz.kd.gj.KdGJActivity;
import com.pz.kd.list.KdListActivity;
import com.pz.kd.owner.DeptListActivity;
import com.pz.kd.owner.RegisterNewBldActivity;
import com.pz.kd.owner.UserListActivity;
import com.pz.kd.sms.SmsManageAddPageActivity;
import com.pz.kd.sms.SmsManagePageActivity;
import com.pz.kd.util.CommonUtils;
import com.pz.kd.util.KdScanActivity;
import com.pz.kd.util.MyPreference;
import com.pz.set.KdBldSetActivity;

import courierbackend.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The store jobs: settings, my stores, staff, delivery areas, SMS templates, collected parcels, batch notice. */
public class StoreJobsTest extends JobTest {

	/**
	 * Company ids as stored values. A store's pkb_company joins them with the literal "0x00". In
	 * the store form's full company list ZT sits at position 2, while in pickers fed by store() it
	 * sits at position 1.
	 */
	static final String SF = "c0000000000000000000000000000001";
	static final String ZT = "c0000000000000000000000000000003";

	// ---- the jobs ----

	@Test
	public void storeSettingsAreChosenStoredAndShownNextTime() throws Exception {
		// store() gives the account both companies. The returned dept map is the stored record,
		// checked after the submit.
		Map<String, String> dept = store(loggedInUser("13800000001", "123456"));
		KdBldSetActivity form = start(KdBldSetActivity.class);
		waitFor("the store", () -> "测试便利店".equals(text(form, R.id.ch_name)));
		form.findViewById(R.id.pkb_company).performClick();
		SelectMoreActivity companies = next(form, SelectMoreActivity.class);
		ListView items = (ListView) companies.findViewById(R.id.listViewSelectItems);
		// Items 0 and 2 are ticked, which the submit stores as SF and ZT joined by "0x00".
		items.performItemClick(null, 0, 0);
		items.performItemClick(null, 2, 2);
		companies.findViewById(R.id.linearOk).performClick();
		back(form, companies);
		// Each pick waits for its own list dialog to appear after the click, so the four region
		// choices run strictly one after another.
		pick(form.findViewById(R.id.sbd_province), "北京市");
		pick(form.findViewById(R.id.sbd_city), "北京市");
		pick(form.findViewById(R.id.sbd_county), "朝阳区");
		pick(form.findViewById(R.id.sbd_street), "望京街道");
		form.findViewById(R.id.pkr_ref_title).performClick();
		// The map screen is not built here. Its result is handed straight back with two areas
		// under the extra userXiaoQu.
		Intent map = shadowOf(form).getNextStartedActivity();
		ArrayList<XiaoQuItem> areas = new ArrayList<XiaoQuItem>(Arrays.asList(area("阳光小区"), area("幸福家园")));
		shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("userXiaoQu", areas));
		((EditText) form.findViewById(R.id.phone)).setText("01088886666");
		((EditText) form.findViewById(R.id.pkb_work_address)).setText("望京西路1号A&B座");
		form.findViewById(R.id.btn_bld_sumbit).performClick();
		// The form finishes only once the settings are accepted.
		waitFor("the settings stored", form::isFinishing);

		assertEquals(SF + "0x00" + ZT, dept.get("pkb_company"));
		// Area ids are joined in the order given, with the same "0x00" separator as companies.
		assertEquals(areas.get(0).getPkr_uiid() + "0x00" + areas.get(1).getPkr_uiid(), dept.get("pkr_ref_uiid"));
		// A second form reloads from the stored record and shows the names joined by commas.
		KdBldSetActivity again = start(KdBldSetActivity.class);
		waitFor("the stored settings", () -> "01088886666".equals(text(again, R.id.phone)));
		assertEquals("顺丰速运,中通快递", text(again, R.id.pkb_company));
		assertEquals("朝阳区", text(again, R.id.sbd_county));
		assertEquals("望京街道", text(again, R.id.sbd_street));
		assertEquals("阳光小区,幸福家园", text(again, R.id.pkr_ref_title));
		// The "&" in the address survives the round trip.
		assertEquals("望京西路1号A&B座", text(again, R.id.pkb_work_address));
	}

	@Test
	public void myStoresAreListedLeftJoinedAndRegistered() throws Exception {
		loggedInUser("13800000001", "123456");
		// A second store, not linked to the user, is added directly so it can be applied to.
		Map<String, String> other = Backend.record("id", Backend.newId(), "ch_name", "鲜果便利店", "pz_bld_state", "1");
		Backend.table("sys_base_dept").add(other);
		DeptListActivity mine = start(DeptListActivity.class);
		LinearLayout list = (LinearLayout) mine.findViewById(R.id.user_bld_list);
		waitFor("my store", () -> list.getChildCount() == 1);
		assertTrue(texts(list).contains("测试便利店 正常"));

		pick(mine.findViewById(R.id.btn_select_bld), "鲜果便利店");
		waitFor("the store applied to", () -> list.getChildCount() == 2);
		assertTrue(texts(list.getChildAt(1)).startsWith("鲜果便利店 待审核"));
		// View 2001 on the applied store's row leaves it, and the link record is deleted.
		list.getChildAt(1).findViewById(2001).performClick();
		waitFor("the store left", () -> list.getChildCount() == 1);
		assertNull(Backend.find("sys_dept_rel_user", "bld_uiid", other.get("id")));

		mine.findViewById(R.id.btn_register_newbld).performClick();
		RegisterNewBldActivity register = next(mine, RegisterNewBldActivity.class);
		// Counts the dialogs already shown so only the two opened now are compared. The titles are
		// compared as a set because the two replies may come in either order.
		int shown = ShadowDialog.getShownDialogs().size();
		register.findViewById(R.id.sbd_province).performClick();
		register.findViewById(R.id.layoutSelect).performClick();
		waitFor("both lists", () -> ShadowDialog.getShownDialogs().size() == shown + 2);
		assertEquals(new HashSet<String>(Arrays.asList("选择区域信息", "选择快递公司")), ShadowDialog.getShownDialogs().subList(shown, shown + 2)
				.stream().map(d -> shadowOf((AlertDialog) d).getTitle().toString()).collect(Collectors.toSet()));
		((EditText) register.findViewById(R.id.ch_name)).setText("新开便利店");
		((EditText) register.findViewById(R.id.dutyman)).setText("张三&李四");
		register.findViewById(R.id.btn_bld_sumbit).performClick();
		waitFor("the store registered", register::isFinishing);
		back(mine, register);
		waitFor("the new store", () -> list.getChildCount() == 2);
		// The new store's row shows its duty man text with the "&" intact.
		assertTrue(texts(list.getChildAt(1)).startsWith("新开便利店 待审核 张三&李四"));
		Map<String, String> created = Backend.find("sys_base_dept", "ch_name", "新开便利店");
		// The registrant is linked to the new store with sdru_roles "3".
		assertEquals("3", Backend.find("sys_dept_rel_user", "bld_uiid", created.get("id")).get("sdru_roles"));
	}

	@Test
	public void staffAreListedEnabledAndFoundAndAdded() throws Exception {
		String dept = loggedInUser("13800000001", "123456").get("sbd_ref_uiid");
		// A member with sdru_state "0" shows as pending until enabled.
		member(user("13800000002", "王五"), dept, "0");
		Map<String, String> second = user("13800000003", "王小二");
		Map<String, String> third = user("13900000005", "王大三");
		UserListActivity staff = start(UserListActivity.class);
		LinearLayout list = (LinearLayout) staff.findViewById(R.id.user_list);
		waitFor("the members", () -> list.getChildCount() == 2);
		assertTrue(texts(list.getChildAt(0)).contains("正常使用中 创始人"));
		assertTrue(texts(list.getChildAt(1)).startsWith("王五 13800000002"));
		assertTrue(texts(list.getChildAt(1)).contains("待审核 业务员"));

		((CompoundButton) list.getChildAt(1).findViewById(1001)).setChecked(true);
		// Searched while the change is still pending: each reply goes where its request belongs.
		staff.findViewById(R.id.btn_add_user_to_bld).performClick();
		// The search runs in an AlertDialog, so its fields are found on the dialog, not on the
		// activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_user_search_key)).setText("王");
		dialog.findViewById(R.id.btn_user_search).performClick();
		LinearLayout found = (LinearLayout) dialog.findViewById(R.id.userlist);
		// One wait covers both replies, so either order of arrival passes.
		waitFor("the member enabled and the users found",
				() -> texts(list.getChildAt(1)).contains("正常使用中 业务员") && found.getChildCount() == 3);
		// Finds the store's first link with role "0", the member enabled above, which now reads
		// state "1".
		assertEquals("1", Backend.find("sys_dept_rel_user", "bld_uiid", dept, "sdru_roles", "0").get("sdru_state"));
		tick(found, "王小二");
		tick(found, "王大三");
		// Adding the ticked users links both to the store, enabled with role "0", which gives four
		// rows.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the users added", () -> list.getChildCount() == 4);
		assertNotNull(Backend.find("sys_dept_rel_user", "user_uiid", second.get("id"), "bld_uiid", dept, "sdru_state", "1"));
		assertNotNull(Backend.find("sys_dept_rel_user", "user_uiid", third.get("id"), "bld_uiid", dept, "sdru_roles", "0"));
	}

	/** The address of every place: Robolectric's geocoder knows none. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and always returns one Beijing address. Any
			// area added from the map therefore gets that address line.
			Address address = new Address(Locale.CHINA);
			address.setLocality("北京市");
			address.setAddressLine(0, "北京市东城区建国路");
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = StreetGeocoder.class)
	public void deliveryAreasNearTheLocationAreTickedOrAddedForTheStoreForm() throws Exception {
		loggedInUser("13800000001", "123456");
		// One area lies next to the location set below; the other is far enough to stay out of the
		// near list.
		nearArea("阳光小区", "39.9060", "116.4080");
		nearArea("远郊小区", "40.5000", "117.5000");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		// Robolectric's LocationManager shadow returns this GPS location as the last known one.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		KdBldSetActivity form = start(KdBldSetActivity.class);

		Access_addressActivity map = openMap(form);
		HorizontalListView near = (HorizontalListView) map.findViewById(R.id.listViewXiaoQu);
		assertEquals(1, near.getAdapter().getCount());
		// The near area sits about 0.0018 degrees of latitude and 0.0006 of longitude away, and
		// its item's distance reads "207".
		assertEquals("207", ((XiaoQuItem) near.getAdapter().getItem(0)).getD());
		// Ticking the near area and pressing OK return its title to the form.
		near.performItemClick(null, 0, 0);
		map.findViewById(R.id.buttonOK).performClick();
		back(form, map);
		assertEquals("阳光小区", text(form, R.id.pkr_ref_title));

		map = openMap(form);
		// A new area is created at the current location. Its address comes from StreetGeocoder,
		// and pkr_x holds the latitude 39.9042.
		map.findViewById(R.id.buttonAdd).performClick();
		AddXiaoQuActivity add = next(map, AddXiaoQuActivity.class);
		((EditText) add.findViewById(R.id.editTextXiaoQu)).setText("幸福家园");
		add.findViewById(R.id.buttonOk).performClick();
		waitFor("the new area", add::isFinishing);
		back(map, add);
		back(form, map);
		assertEquals("幸福家园", text(form, R.id.pkr_ref_title));
		Map<String, String> created = Backend.find("pz_kd_resident", "pkr_title", "幸福家园");
		assertEquals("北京市东城区建国路", created.get("pkr_address"));
		assertEquals("39.9042", created.get("pkr_x"));

		// The third map opens near the areas and is then re-centred far away, after which the near
		// list must empty.
		Access_addressActivity moved = openMap(form);
		((SupportMapFragment) moved.getSupportFragmentManager().findFragmentById(R.id.map)).getBaiduMap()
				.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2304, 121.4737)));
		waitFor("no areas near the new centre", () -> ((HorizontalListView) moved.findViewById(R.id.listViewXiaoQu)).getAdapter().getCount() == 0);
	}

	@Test
	public void smsTemplatesAreWrittenDeletedAndOneIsTheDefault() throws Exception {
		Map<String, String> dept = store(loggedInUser("13800000001", "123456"));
		// Both seeded templates are approved, state "2", so each is offered as default until one
		// is deleted.
		Map<String, String> approved = template(dept, "您的【快递公司】快递已到", "2");
		Map<String, String> gone = template(dept, "旧模板", "2");
		SmsManagePageActivity templates = start(SmsManagePageActivity.class);
		LinearLayout list = (LinearLayout) templates.findViewById(R.id.sms_list);
		waitFor("the templates", () -> list.getChildCount() == 2);

		templates.findViewById(R.id.btn_sms_add).performClick();
		SmsManageAddPageActivity write = next(templates, SmsManageAddPageActivity.class);
		((EditText) write.findViewById(R.id.pkm_content)).setText("请到店取件&勿代领");
		// btn_visible3 appends the store-phone placeholder, which the saved draft's text shows
		// later.
		write.findViewById(R.id.btn_visible3).performClick();
		write.findViewById(R.id.btn_sms_save).performClick();
		waitFor("the template saved", write::isFinishing);
		// The waits come after the block, so the lock is not held while replies are awaited.
		synchronized (Backend.class) { // deleted while the server is still busy with the list again
			back(templates, write);
			list.getChildAt(1).findViewById(2001).performClick();
		}
		// Passes only when the list is back to two rows and the delete toast is the latest. A
		// reload answering late therefore cannot hide a failed delete.
		waitFor("the template deleted", () -> list.getChildCount() == 2 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(list.getChildAt(1)).contains("草稿 请到店取件&勿代领【便利店电话】"));
		assertFalse(Backend.table("pz_kd_messageinfotemp").contains(gone));

		pick(templates.findViewById(R.id.btn_select_defaultsms), "您的【快递公司】快递已到");
		// Only the remaining approved template is offered; the new draft is not.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		// Picking stores its pkm_uiid as the store's default template.
		waitFor("the default stored", () -> approved.get("pkm_uiid").equals(dept.get("pkb_default_sms_template")));
		assertEquals("您的【快递公司】快递已到", text(templates, R.id.tv_defaultsms));
	}

	@Test
	public void collectedParcelsAreSavedReportedAndListedPerCompanyAndDay() throws Exception {
		store(loggedInUser("13800000001", "123456"));
		KdCollectionAddActivity add = start(KdCollectionAddActivity.class);
		// The waybill is spoken into the voice field rather than typed.
		speak(add.findViewById(R.id.iat_pksj_noid), "SF1001");
		((EditText) add.findViewById(R.id.pksj_mobile)).setText("13911112222");
		((EditText) add.findViewById(R.id.pksj_destmobile)).setText("13733334444");
		((EditText) add.findViewById(R.id.pksj_count)).setText("3");
		// Item 1 among the store's two companies is ZT, as the saved record's pkc_ref_uiid shows.
		choose(add, R.id.btn_select_com, 1);
		choose(add, R.id.btn_select_pksj_payment, 1);
		tap(add.findViewById(R.id.btn_kd_collection_save));
		waitFor("the parcel saved", () -> "数据提交成功，请继续添加！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> saved = Backend.find("pz_kd_shoujian", "pksj_noid", "SF1001");
		assertEquals(ZT, saved.get("pkc_ref_uiid"));

		add.findViewById(R.id.btn_kd_scan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(KdScanActivity.class.getName(), scan.getComponent().getClassName());
		// The scan result is handed back as if the scanner had finished with the same waybill.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SF1001"));
		// Choosing the company after a known waybill reports it as existing and refills the mobile
		// and company from the saved record.
		add.findViewById(R.id.btn_select_com).performClick();
		waitFor("the waybill reported", () -> "该收件已经存在，无需再次添加！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13911112222", text(add, R.id.pksj_mobile));
		assertEquals("中通快递", text(add, R.id.et_com));

		// A second ZT record with an old operate time. The day list leaves it out, so the count
		// stays at 1.
		Backend.table("pz_kd_shoujian").add(Backend.record("pksj_noid", "ZT2002", "sbd_ref_uiid", saved.get("sbd_ref_uiid"),
				"pkc_ref_uiid", ZT, "pksj_count", "4", "pksj_payment", "1", "pksj_operatetime", "2001-01-01 10:00:00"));
		KdCollectionListActivity day = start(KdCollectionListActivity.class);
		pick(day.findViewById(R.id.btn_select_com), "中通快递");
		day.findViewById(R.id.daylayout).performClick();
		waitFor("the day's parcels", () -> "1".equals(text(day, R.id.collection_count)));
		// The saved parcel's count of 3 shows under collection_acount2 and nothing under
		// collection_acount1.
		assertEquals("0", text(day, R.id.collection_acount1));
		assertEquals("3", text(day, R.id.collection_acount2));
		assertTrue(texts(day.findViewById(R.id.kd_collection_list)).startsWith("SF1001"));
	}

	@Test
	public void batchNoticeGoesToTypedSpokenAndPickedMobiles() throws Exception {
		Map<String, String> dept = store(loggedInUser("13800000001", "123456"));
		// The template's placeholders are filled on sending: 【快递公司】 becomes the chosen company's
		// name and 【便利店电话】 this phone, giving the text asserted for 13900000002.
		dept.put("phone", "01088886666");
		template(dept, "【快递公司】快递已到，电话【便利店电话】", "2");
		// Stored mobiles are kept in dashed form. Typing a prefix offers the matching ones in a
		// dropdown.
		MyPreference.getInstance(app).SetLocalMobileList(new HashSet<String>(Arrays.asList("137-0000-0003", "136-0000-0004")));
		KdGJActivity gj = batchScreen();
		choose(gj, R.id.btn_select_sms, 0);
		choose(gj, R.id.btn_select_com, 0);

		EditText mobile = (EditText) gj.findViewById(R.id.pkst_mobile);
		mobile.setText("13900000001");
		// Each commit adds the typed or spoken mobile as a new row at the top.
		tap(gj.findViewById(R.id.btn_kd_gj_commit));
		speak(gj.findViewById(R.id.iat_pkst_mobile), "13900000002");
		tap(gj.findViewById(R.id.btn_kd_gj_commit));
		// Typing 13600 offers 136-0000-0004. Its delete icon removes it from the stored list.
		mobile.setText("13600");
		ListView deleting = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		deleting.getAdapter().getView(0, null, deleting).findViewById(R.id.delImage).performClick();
		ShadowLooper.idleMainLooper();
		// Typing 13700 offers 137-0000-0003. Picking it adds the row and closes the dropdown.
		mobile.setText("13700");
		PopupWindow dropdown = shadowOf(app).getLatestPopupWindow();
		ListView suggestions = (ListView) dropdown.getContentView().findViewById(R.id.list);
		suggestions.getAdapter().getView(0, null, suggestions).performClick();
		ShadowLooper.idleMainLooper();
		LinearLayout list = (LinearLayout) gj.findViewById(R.id.mobile_list_layout);
		// Rows read newest first, each followed by its delete text.
		assertEquals("137-0000-0003 删除 139-0000-0002 删除 139-0000-0001 删除", texts(list));
		assertFalse(dropdown.isShowing());

		tap(gj.findViewById(R.id.btn_kd_sms_send));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Three numbers give three outbox messages, and sending empties the list.
		waitFor("the notices sent", () -> Backend.table("outbox").size() == 3 && list.getChildCount() == 0);
		assertEquals("顺丰速运快递已到，电话01088886666", Backend.find("outbox", "to", "13900000002").get("content"));
		// Sent numbers join the stored list in dashed form, while the deleted one stays out.
		assertTrue(MyPreference.getInstance(app).getLocalMobileList().containsAll(Arrays.asList("139-0000-0001", "139-0000-0002")));
		assertFalse(MyPreference.getInstance(app).getLocalMobileList().contains("136-0000-0004"));

		gj.findViewById(R.id.btn_read_state).performClick();
		assertEquals(KdListActivity.class.getName(), shadowOf(gj).getNextStartedActivity().getComponent().getClassName());
		gj.findViewById(R.id.btn_set_sms).performClick();
		assertEquals(SmsManagePageActivity.class.getName(), shadowOf(gj).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- the rules ----

	@Test
	public void aMemberIsRemovedButNeverTheFounder() throws Exception {
		String dept = loggedInUser("13800000001", "123456").get("sbd_ref_uiid");
		// A second, enabled member with role "0", so it can be removed.
		Map<String, String> link = member(user("13800000002", "王五"), dept, "1");
		UserListActivity staff = start(UserListActivity.class);
		LinearLayout list = (LinearLayout) staff.findViewById(R.id.user_list);
		waitFor("the members", () -> list.getChildCount() == 2);
		// The founder's row hides its edit controls; only the member's row offers 2001.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.editlayout).getVisibility());
		list.getChildAt(1).findViewById(2001).performClick();
		waitFor("the member removed", () -> list.getChildCount() == 1);
		assertFalse(Backend.table("sys_dept_rel_user").contains(link));
		// Removing a member deletes only its link, and the user record remains.
		assertNotNull(Backend.find("sys_base_user", "mobile", "13800000002"));

		DeptListActivity mine = start(DeptListActivity.class);
		LinearLayout stores = (LinearLayout) mine.findViewById(R.id.user_bld_list);
		waitFor("my store", () -> stores.getChildCount() == 1);
		// Two requests at once: each reply goes where its request belongs.
		stores.getChildAt(0).findViewById(2000).performClick();
		pick(mine.findViewById(R.id.btn_select_bld), "测试便利店");
		// showedToast searches the whole toast history, so the founder refusal passes in either
		// order. The join refusal must be the latest toast.
		waitFor("the founder kept", () -> ShadowToast.showedToast("创始人不能退出便利店"));
		waitFor("a second join refused", () -> "您已加入或申请过该便利店".equals(ShadowToast.getTextOfLatestToast()));
		// Still a single link, the founder's.
		assertEquals(1, Backend.select("sys_dept_rel_user", "bld_uiid", dept).size());
	}

	@Test
	public void templatesGoFromDraftToReviewAndOnlyApprovedOnesServe() throws Exception {
		Map<String, String> dept = store(loggedInUser("13800000001", "123456"));
		Map<String, String> draft = template(dept, "草稿模板", "0");
		template(dept, "正式模板", "2");
		SmsManagePageActivity templates = start(SmsManagePageActivity.class);
		LinearLayout list = (LinearLayout) templates.findViewById(R.id.sms_list);
		waitFor("the templates", () -> list.getChildCount() == 2);
		// Row 1 holds the approved template, whose view 3001 is hidden. Row 0, the draft, offers
		// 3000 to submit it for review.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(3001).getVisibility());
		list.getChildAt(0).findViewById(3000).performClick();
		waitFor("the draft submitted", () -> texts(list.getChildAt(0)).contains("待审核 草稿模板"));
		// Submitting moves the draft's pkm_state from "0" to "1".
		assertEquals("1", draft.get("pkm_state"));
		templates.findViewById(R.id.btn_sms_add).performClick();
		SmsManageAddPageActivity write = next(templates, SmsManageAddPageActivity.class);
		((EditText) write.findViewById(R.id.pkm_content)).setText("新模板 凭码取件");
		// Save-and-apply stores the new template directly in state "1".
		write.findViewById(R.id.btn_sms_saveandapply).performClick();
		waitFor("the template submitted", write::isFinishing);
		assertEquals("1", Backend.find("pz_kd_messageinfotemp", "pkm_content", "新模板 凭码取件").get("pkm_state"));
		templates.findViewById(R.id.btn_select_defaultsms).performClick();
		// Of the three templates only the one in state "2" is offered as default.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		KdGJActivity gj = batchScreen();
		choose(gj, R.id.btn_select_sms, 0);
		choose(gj, R.id.btn_select_com, 0);
		((EditText) gj.findViewById(R.id.pkst_mobile)).setText("13900000001");
		tap(gj.findViewById(R.id.btn_kd_gj_commit));
		tap(gj.findViewById(R.id.btn_kd_sms_send));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		gj.findViewById(R.id.btn_select_com).performClick();
		waitFor("the notice refused", () -> "短信模板未审核通过，不能发送".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is sent, and the typed mobile stays both in the list and in the stored mobile
		// list.
		assertTrue(Backend.table("outbox").isEmpty());
		assertEquals(1, ((LinearLayout) gj.findViewById(R.id.mobile_list_layout)).getChildCount());
		assertEquals("139-0000-0001", MyPreference.getInstance(app).getPkstMobileList());
	}

	@Test
	public void storeFormRefusesASettingWithoutCompanyOrArea() throws Exception {
		loggedInUser("13800000001", "123456");
		KdBldSetActivity form = start(KdBldSetActivity.class);
		waitFor("the store", () -> "测试便利店".equals(text(form, R.id.ch_name)));
		// Submitting before any company or area is chosen is refused at once, so no wait is
		// needed.
		form.findViewById(R.id.btn_bld_sumbit).performClick();
		assertEquals("请选择快递公司及收派小区！", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.pkb_company).performClick();
		SelectMoreActivity companies = next(form, SelectMoreActivity.class);
		// An empty company choice is refused, and neither screen finishes.
		companies.findViewById(R.id.linearOk).performClick();
		waitFor("no company refused", () -> "请选择快递公司".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(companies.isFinishing() || form.isFinishing());
	}

	@Test
	public void batchNoticeRefusesBadNumbersAndMissingChoices() throws Exception {
		Map<String, String> dept = store(loggedInUser("13800000001", "123456"));
		template(dept, "正式模板", "2");
		KdGJActivity gj = batchScreen();
		EditText mobile = (EditText) gj.findViewById(R.id.pkst_mobile);
		// Seven digits are refused as not a full mobile.
		mobile.setText("1390000");
		tap(gj.findViewById(R.id.btn_kd_gj_commit));
		assertEquals("请先录入正确的收件人手机号", ShadowToast.getTextOfLatestToast());
		mobile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		mobile.setText("13900000001");
		tap(gj.findViewById(R.id.btn_kd_gj_commit));
		// The same number a second time is refused, leaving one row.
		mobile.setText("13900000001");
		tap(gj.findViewById(R.id.btn_kd_gj_commit));
		assertEquals("此手机号码已经添加", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((LinearLayout) gj.findViewById(R.id.mobile_list_layout)).getChildCount());
		// Sending checks the template first, then the company, then that the list is not empty.
		// The test meets each refusal in that order.
		tap(gj.findViewById(R.id.btn_kd_sms_send));
		assertEquals("请先选择发送的短信模板！", ShadowToast.getTextOfLatestToast());
		choose(gj, R.id.btn_select_sms, 0);
		tap(gj.findViewById(R.id.btn_kd_sms_send));
		assertEquals("请先选择发送的快递公司，如无法选择请先去业务设置中绑定快递公司！", ShadowToast.getTextOfLatestToast());
		choose(gj, R.id.btn_select_com, 0);
		// Clearing the list needs a confirm; the send confirm after it then meets the empty list.
		tap(gj.findViewById(R.id.btn_clear_pkst_mobile_list));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(gj.findViewById(R.id.btn_kd_sms_send));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("an empty list refused", () -> "请先录入收件人手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Backend.table("outbox").isEmpty());
	}

	@Test
	public void collectionRefusesAMissingARepeatedWaybillOrAMissingCount() throws Exception {
		Map<String, String> dept = store(loggedInUser("13800000001", "123456"));
		// A stored SF1001 for this store makes that waybill a repeat.
		Backend.table("pz_kd_shoujian").add(Backend.record("pksj_noid", "SF1001", "sbd_ref_uiid", dept.get("id"), "pkc_ref_uiid", SF));
		KdCollectionAddActivity add = start(KdCollectionAddActivity.class);
		choose(add, R.id.btn_select_com, 0);
		((EditText) add.findViewById(R.id.pksj_count)).setText("1");
		// With no waybill typed, the save shows no toast at all.
		tap(add.findViewById(R.id.btn_kd_collection_save));
		assertNull(ShadowToast.getTextOfLatestToast());
		EditText waybill = (EditText) add.findViewById(R.id.pksj_noid);
		// Round one repeats the stored waybill; round two has a new waybill but an empty count.
		for (String[] entry : new String[][] { { "SF1001", "1" }, { "SF2002", "" } }) {
			// Reset each round so the wait sees this round's refusal, not the one before.
			ShadowToast.reset();
			waybill.setText(entry[0]);
			((EditText) add.findViewById(R.id.pksj_count)).setText(entry[1]);
			tap(add.findViewById(R.id.btn_kd_collection_save));
			waitFor("the save refused", () -> "数据提交失败，请重启或联系管理员！".equals(ShadowToast.getTextOfLatestToast()));
		}
		// Only the seeded record remains in the table.
		assertEquals(1, Backend.table("pz_kd_shoujian").size());
	}

	// ---- helpers ----

	/** The user's store, serving two companies (SF and ZT). */
	Map<String, String> store(Map<String, String> user) {
		Map<String, String> dept = Backend.find("sys_base_dept", "id", user.get("sbd_ref_uiid"));
		// Ids are joined with "0x00" while names are joined with a comma, in the same order.
		dept.put("pkb_company", SF + "0x00" + ZT);
		dept.put("pkb_company_name", "顺丰速运,中通快递");
		return dept;
	}

	static Map<String, String> user(String mobile, String name) {
		// A new user with a fresh id and no store. The map returned is the same one added to
		// sys_base_user, so edits to it reach the table.
		Map<String, String> user = Backend.record("id", Backend.newId(), "mobile", mobile, "password", "123456", "name", name,
				"usertype", "0", "sbd_ref_uiid", "");
		Backend.table("sys_base_user").add(user);
		return user;
	}

	static Map<String, String> member(Map<String, String> user, String dept, String state) {
		// Links the user to the store with role "0" and the given sdru_state. In these tests "0"
		// shows as pending and "1" as enabled.
		Map<String, String> link = Backend.record("id", Backend.newId(), "user_uiid", user.get("id"), "bld_uiid", dept,
				"sdru_roles", "0", "sdru_state", state, "create_date", Backend.now());
		Backend.table("sys_dept_rel_user").add(link);
		return link;
	}

	static Map<String, String> template(Map<String, String> dept, String content, String state) {
		// pkm_state values as the asserts use them: "0" draft, "1" under review, "2" approved and
		// offered for sending.
		Map<String, String> t = Backend.record("pkm_uiid", Backend.newId(), "sbd_ref_uiid", dept.get("id"), "pkm_content", content, "pkm_state", state);
		Backend.table("pz_kd_messageinfotemp").add(t);
		return t;
	}

	static void nearArea(String title, String lat, String lon) {
		// pkr_x holds the latitude and pkr_y the longitude, matching the area added from the map.
		Backend.table("pz_kd_resident").add(Backend.record("pkr_uiid", Backend.newId(), "pkr_title", title,
				"pkr_address", title + "路", "pkr_x", lat, "pkr_y", lon));
	}

	static XiaoQuItem area(String title) {
		XiaoQuItem item = new XiaoQuItem();
		// A fresh id gives each area a distinct pkr_uiid in the joined field.
		item.setPkr_uiid(Backend.newId());
		item.setPkr_title(title);
		return item;
	}

	<T extends Activity> T start(Class<T> cls) {
		// Built with an explicit intent and run through setup, so the screen is created, started
		// and resumed before it returns.
		return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
	}

	/** The screen that the caller started last, built from the caller's intent. */
	static <T extends Activity> T next(Activity caller, Class<T> cls) throws Exception {
		// peek leaves the intent queued and getNextStartedActivity then removes it. A second next
		// from the same caller therefore needs a second start.
		waitFor(cls.getSimpleName(), () -> shadowOf(caller).peekNextStartedActivity() != null);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void back(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		// receiveResult matches the request by the callee's intent. That works because next built
		// the callee from the intent the caller started.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The batch notice screen, shown and focused, once the store's templates have come. */
	KdGJActivity batchScreen() throws Exception {
		// The wait reads the private smstitle array until the store's templates have filled it.
		KdGJActivity gj = Robolectric.buildActivity(KdGJActivity.class, new Intent(app, KdGJActivity.class)).setup().windowFocusChanged(true).get();
		waitFor("the templates", () -> ((String[]) ReflectionHelpers.getField(gj, "smstitle")).length > 0);
		return gj;
	}

	/** Opens the single choice that the opener starts and picks the item. */
	static void choose(Activity caller, int opener, int item) throws Exception {
		caller.findViewById(opener).performClick();
		// The item is then chosen by position, not by text.
		SelectActivity select = next(caller, SelectActivity.class);
		((ListView) select.findViewById(R.id.listViewSelectItems)).performItemClick(null, item, item);
		back(caller, select);
	}

	static Access_addressActivity openMap(KdBldSetActivity form) throws Exception {
		form.findViewById(R.id.pkr_ref_title).performClick();
		Access_addressActivity map = next(form, Access_addressActivity.class);
		// Waits for at least one near area, so it only fits a map opened where some area lies
		// near.
		waitFor("the areas near", () -> ((HorizontalListView) map.findViewById(R.id.listViewXiaoQu)).getAdapter().getCount() > 0);
		return map;
	}

	/** Clicks the opener and picks the titled item of the list dialog that its reply opens. */
	static void pick(View opener, String title) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		opener.performClick();
		// Compares against the dialog shown before the click, so an earlier dialog is not mistaken
		// for the reply.
		waitFor("the list for " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Items match by toString and the first equal one is clicked. If none matches, the
			// test fails.
			if (title.equals(items.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("no " + title);
	}

	/** Holds the voice button while the microphone hears the words. */
	static void speak(View button, String words) {
		// The recognizer is told what to hear before the long press, and the ACTION_UP then
		// releases the held button.
		SpeechRecognizer.setHeard(words);
		button.performLongClick();
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** A tap after the double-tap guard's wait. */
	static void tap(View button) {
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		button.performClick();
	}

	static String text(Activity activity, int id) {
		return text((TextView) activity.findViewById(id));
	}

	/** The texts of the view's text views, in order, joined by spaces. */
	static String texts(View view) {
		// A TextView returns its own text, and groups recurse in child order, dropping empty
		// results. A batch row thus reads "137-0000-0003 删除", while other views give an empty
		// string.
		if (view instanceof TextView) {
			return text((TextView) view);
		}
		List<String> texts = new ArrayList<String>();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String t = texts(((ViewGroup) view).getChildAt(i));
				if (!t.isEmpty()) {
					texts.add(t);
				}
			}
		}
		return String.join(" ", texts);
	}

	/** Ticks the box of the found user's row (the code numbers the boxes 100 + row). */
	static void tick(LinearLayout found, String name) {
		for (int i = 0; i < found.getChildCount(); i++) {
			// Rows match by the start of their joined text, so the name must be the row's first
			// text.
			if (texts(found.getChildAt(i)).startsWith(name)) {
				((CompoundButton) found.getChildAt(i).findViewById(100 + i)).setChecked(true);
				return;
			}
		}
		fail("no " + name);
	}
}
