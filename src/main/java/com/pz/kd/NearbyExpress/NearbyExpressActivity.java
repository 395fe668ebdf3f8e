/*
 * Shows a Baidu map centred on the device's position, fetches nearby pickup requests for the
 * current coordinates from the server and places a tappable marker for each request whose state is
 * "2". Control runs in a fixed order: the location listener (or a refresh or return from the
 * detail screen) calls refreshCollectionlist, which builds param_ and starts a background thread.
 * That thread hands the server reply to the handler on the UI thread, and the handler parses it
 * and calls initOverlay. Panning the map can move the coordinates used by the next query. The
 * shared fields type, param_, current_latitude/current_longitude, isRefush, locations and marker
 * tie these steps together.
 */
package com.pz.kd.NearbyExpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.activity.MyGetKdActivity;
import com.jalrera.activity.NearByExpressGroupTab;
import com.jalrera.activity.NearKdListActivity;
import com.jalrera.activity.UserKdMsgActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.alvodex.carmap.utils.LocationData;
import com.alvodex.carmap.utils.TagDrawable;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NearbyExpressActivity extends BaseActivity {
	private Context mContext;
	public MapView mapView = null;
	public BaiduMap baiduMap = null;
	public LocationClient locationClient = null;
	BitmapDescriptor mCurrentMarker = null;

	private Button buttonMySelf, buttonRefush;
	private TextView message;
	private LinearLayout buttonClose, buttonOk, linearSendKd, linearShowMap;
	private PopupWindow infoPopupWindow;

	/**
	 * Parallel to locations: marker[i] is set only when locations[i] has state "2", so the other
	 * slots stay null and never match a tapped marker.
	 */
	private Marker[] marker;
	/**
	 * One-shot flag that lets the next location fix trigger a server query; the listener clears it
	 * before querying.
	 */
	private boolean isRefush = true;
	/**
	 * Selects the handler branch for the next reply; the starting value 7 falls to the default
	 * case, and refreshCollectionlist sets it to 1 before each request.
	 */
	private int type = 7;
	/**
	 * Query string written by refreshCollectionlist and read by the background runnable, so it
	 * must be set before the thread starts.
	 */
	private String param_ = "";

	/**
	 * Reference point for server queries, replaced by a location fix or by the map centre when
	 * either moves more than 200 m away; it starts at 0,0 until the first fix.
	 */
	private double current_latitude;
	private double current_longitude;
	private String current_name;

	/**
	 * Both collections are rebuilt from the same server list in the same order, but only the array
	 * is used for markers and taps.
	 */
	private ArrayList<LocationData> locationDatas;
	LocationData[] locations;
	/**
	 * Request chosen by the last marker tap, read later by the popup's confirm button.
	 */
	LocationData locationData;

	/**
	 * Despite the x/y names, lx and rx hold latitudes and ly and ry hold longitudes of the
	 * screen's top-left and bottom-right corners.
	 */
	double lx, ly, rx, ry;

	/**
	 * Runs the blocking GET off the UI thread and passes the raw reply to the handler under the
	 * "value" key, so the handler does all UI work.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String return_data_ = ServerUtil.executeGet(param_,
					SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", return_data_);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed, so it processes replies on that thread, the UI
	 * thread, where views and the map may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String return_data_ = data.getString("value");
			// The branch is chosen from the shared type field rather than from the message, so it
			// reflects whatever was last requested.
			switch (type) {
			case 0:
				MessageUtil.showToastReturnSucess(return_data_, mContext);
				break;
			case 1:
				// 发快递取件数据
				cancelLoadingDialog();
				String result = MessageUtil.noShowToastAndReturnData(
						return_data_, mContext);
				Global.debug("发快递数据－快递员接收－－" + result);
				try {
					List<Map<String, String>> list = JsonHelper
							.toMapList(result);
					// The array is sized to the reply, so an empty list yields a zero-length array
					// and initOverlay then only clears the map.
					locations = new LocationData[list.size()];
					locationDatas = new ArrayList<LocationData>();
					for (int i = 0; i < list.size(); i++) {
						LocationData locationData = new LocationData();
						locationData.setPksk_content(list.get(i).get(
								"pksk_content"));
						locationData.setPksk_remark(list.get(i).get(
								"pksk_remark"));
						locationData.setPksk_sendaddress(list.get(i).get(
								"pksk_sendaddress"));
						locationData
								.setPksk_sendx(list.get(i).get("pksk_sendx"));
						locationData
								.setPksk_sendy(list.get(i).get("pksk_sendy"));
						locationData.setPksk_weight(list.get(i).get(
								"pksk_weight"));
						locationData.setPksk_size(list.get(i).get("pksk_size"));
						locationData.setName(list.get(i).get("name"));
						locationData.setMobile(list.get(i).get("mobile"));
						locationData.setPzbf_filepath(list.get(i).get(
								"pzbf_filepath"));

						locationData.setPksk_uiid(list.get(i).get("pksk_uiid"));
						locationData.setPksk_kduserid(list.get(i).get(
								"pksk_kduserid"));
						locationData.setPksk_state(list.get(i).get(
								"pksk_state"));

						locationDatas.add(locationData);

						Map<String, String> mydatamap = list.get(i);
						locations[i] = new LocationData(mydatamap
								.get("pksk_content"), mydatamap
								.get("pksk_remark"), mydatamap
								.get("pksk_sendaddress"), mydatamap
								.get("pksk_sendx"), mydatamap.get("pksk_sendy"),
								mydatamap.get("pksk_weight"), mydatamap
										.get("pksk_size"), mydatamap
										.get("name"), mydatamap.get("mobile"),
								mydatamap.get("pzbf_filepath"), mydatamap
										.get("pksk_uiid"), mydatamap
										.get("pksk_kduserid"), mydatamap
										.get("pksk_state"));
					}
					// A JSONException skips this call, leaving the previous markers cleared only
					// if initOverlay ran before.
					initOverlay(locations);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	// BDLocationListener定位结果回调
	private boolean isFirstLoc = true;
	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// On the very first fix the stored point is still 0,0, so the distance is large;
			// isFirstLoc also forces the update regardless.
			double distance = getDistance(location.getLatitude(),
					location.getLongitude(), current_latitude, current_longitude);
			// Small moves under 200 m keep the stored point, so routine fixes do not shift the
			// query centre.
			if (distance > 200 || isFirstLoc) {
				current_name = location.getAddrStr();
				current_latitude = location.getLatitude();
				current_longitude = location.getLongitude();
				Global.userLatitude = Double.toString(current_latitude);
				Global.userLongitude = Double.toString(current_longitude);
				if (isFirstLoc) {
					// 设定中心点坐标
					LatLng cenpt = new LatLng(location.getLatitude(),
							location.getLongitude());
					// 定义地图状态
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLngZoom(cenpt, 16.0f); // 16为地图缩放级别
					// 前移地图状态到设定好的地图状态
					baiduMap.animateMapStatus(u);
				}
				// Cleared after the first accepted fix, so later fixes never re-centre the camera
				// unless buttonMySelf sets it again.
				isFirstLoc = false;
			}
			// Receive Location
			if (location != null && mapView != null) {
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude())
						.build();
				// 设置定位数据
				baiduMap.setMyLocationData(locData);

				// 更新数据
				if (isRefush) {
					// Cleared before querying because the client keeps reporting every 60 s;
					// without this each periodic fix would send another request.
					isRefush = false;
					refreshCollectionlist();
				}
			}
		}
	};

	/**
	 * Computes the visible bounds once the map first renders, so the 200 m centre check has corner
	 * values to work from.
	 */
	OnMapLoadedCallback mapLoadedCallback = new OnMapLoadedCallback() {

		@Override
		public void onMapLoaded() {
			refreshLocationXY();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.view_kd_sendkd_map);

		mapView = (MapView) findViewById(R.id.mapView);
		// 自定义弹出
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupWindow = inflater.inflate(R.layout.style_map_pop, null);
		infoPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A focusable popup with a background drawable is dismissed by outside touches and the
		// back key.
		infoPopupWindow.setFocusable(true);
		infoPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		message = (TextView) popupWindow.findViewById(R.id.message);
		buttonClose = (LinearLayout) popupWindow.findViewById(R.id.buttonClose);
		buttonOk = (LinearLayout) popupWindow.findViewById(R.id.buttonOk);
		buttonClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoPopupWindow.dismiss();
			}
		});
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoPopupWindow.dismiss();
				// Nothing happens if no marker has been tapped yet.
				if (locationData != null) {
					// The state is checked again here because the selection came from an earlier
					// reply; any other state only shows a toast.
					if (locationData.getPksk_state() != null
							&& "2".equals(locationData.getPksk_state())) {
						Intent intent = new Intent(mContext,
								UserKdMsgActivity.class);
						intent.putExtra("userId", locationData.getPksk_uiid());
						intent.putExtra("userName", locationData.getName());
						intent.putExtra("userMbl", locationData.getMobile());
						intent.putExtra("userAdd",
								locationData.getPksk_sendaddress());
						// The result is handled in onActivityResult, which triggers a fresh query
						// when the detail screen returns RESULT_OK.
						startActivityForResult(intent,
								Global.REQ_FOR_REFUSH_MAP);
					} else {
						showToastText("该单已抢！");
					}
				}
			}
		});

		linearSendKd = (LinearLayout) findViewById(R.id.linearSendKd);
		linearShowMap = (LinearLayout) findViewById(R.id.linearShowMap);
		linearSendKd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyGetKdActivity.class);
				startActivity(intent);
			}
		});
		linearShowMap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Replaces the tab group's content with the list screen instead of starting a
				// separate activity.
				NearByExpressGroupTab.isCheck = true;
				Intent intent = new Intent(mContext, NearKdListActivity.class);
				Window w = NearByExpressGroupTab.group.getLocalActivityManager()
						.startActivity("NearKdListActivity", intent);
				View view = w.getDecorView();
				NearByExpressGroupTab.group.setContentView(view);
			}
		});

		// map
		baiduMap = mapView.getMap();
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 定位初始化
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myListener);
		// 设置定位参数
		setLocationOption();
		// 启动定位
		locationClient.start();

		baiduMap.setOnMapLoadedCallback(mapLoadedCallback);

		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status) {
			}

			public void onMapStatusChangeFinish(MapStatus status) {
			}

			public void onMapStatusChange(MapStatus status) {
				// Called on every camera change while panning or zooming, so the query centre
				// follows the visible map.
				refreshLocationXY();
			}
		});
		// 设置marker点击事件监听
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker m) {
				// Linear scan that maps the tapped marker back to its request by identity, relying
				// on marker and locations sharing indices.
				for (int i = 0; i < locations.length; i++) {
					if (m == marker[i]) {
						String mbl = locations[i].getMobile();
						String content = locations[i].getPksk_content();
						String address = locations[i].getPksk_sendaddress();
						String weight = locations[i].getPksk_weight();
						String size = locations[i].getPksk_size();

						if (mbl == null) {
							mbl = "";
						}
						if (content == null) {
							content = "";
						}
						if (address == null) {
							address = "";
						}
						// Missing weight or size, including the literal text "null", is shown as
						// blank padding before the unit.
						if (weight == null || "null".equals(weight)) {
							weight = "    ";
						}
						if (size == null || "null".equals(size)) {
							size = "    ";
						}
						message.setText("电话：" + mbl + "\n" + "货物：" + content
								+ "\n" + "取件地址：" + address + "\n" + "重量："
								+ weight + "kg" + "\n" + "体积：" + size + "m³");
						locationData = new LocationData();
						locationData = locations[i];
						infoPopupWindow.showAtLocation(mapView,
								Gravity.CENTER, 0, 0);
					}

				}
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});

		buttonRefush = (Button) findViewById(R.id.buttonRefush);
		buttonRefush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarting the client with the flag set makes the next fix send a new query
				// around the current point.
				isRefush = true;
				locationClient.start();
			}
		});

		buttonMySelf = (Button) findViewById(R.id.buttonMySelf);
		buttonMySelf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting isFirstLoc as well makes the next fix re-centre the camera at zoom 16 in
				// addition to querying.
				isFirstLoc = true;
				isRefush = true;
				locationClient.start();
			}
		});
	}

	/**
	 * 释放View组件
	 */
	@Override
	protected void onDestroy() {
		// Location updates are stopped before the MapView is destroyed and nulled; the listener
		// checks mapView for null before applying a fix.
		locationClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		super.onDestroy();
		mapView.onDestroy();
		mapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen started by the confirm button refreshes
		// the markers.
		if (Global.REQ_FOR_REFUSH_MAP == requestCode
				&& resultCode == Activity.RESULT_OK) {
			isRefush = true;
			locationClient.start();
		}
	}

	/**
	 * 设置定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		// The client repeats fixes every 60 s after start, which is why isRefush gates the server
		// query.
		option.setScanSpan(60 * 1000);// 设置发起定位请求的间隔时间为60000ms
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
	}

	private void refreshCollectionlist() {
		type = 1;
		// Latitude is sent as pko_location_x and longitude as pko_location_y.
		param_ = "&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction&method=getKdInfoLocation_ForClient"
				+ "&pko_location_x="
				+ current_latitude
				+ "&pko_location_y="
				+ current_longitude + ServerUtil.addparams(mContext);
		Global.debug("发快递数据－快递员请求－－" + param_);
		// The dialog is closed by the handler's case 1 when the reply arrives.
		showProgressDialog();
		new Thread(runnable).start();
	}

	/**
	 * 添加覆盖物
	 * 
	 * @param locations
	 */
	private void initOverlay(LocationData[] locations) {
		// Removes all overlays first, so markers from the previous reply never remain beside the
		// new ones.
		baiduMap.clear();

		if (locations != null && locations.length > 0) {
			int overlayNum = locations.length;
			marker = new Marker[overlayNum];
			for (int i = 0; i < overlayNum; i++) {
				// Entries with a null or different state are skipped and get no marker.
				if (locations[i] != null && locations[i].getPksk_state() != null
						&& "2".equals(locations[i].getPksk_state())) {
					LatLng latLngs = locations[i].getLocation();

					LinearLayout view = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.view_marker, null);
					TextView title = (TextView) view
							.findViewById(R.id.tv_maker_title);
					title.setText(locations[i].getPksk_content());
					// The inflated layout is turned into a bitmap so the request text appears
					// inside the marker icon.
					Bitmap bmp = getViewBitmap(view);

					// 构建MarkerOption对象
					MarkerOptions overlayOptions_marker = new MarkerOptions();
					// 设置Marker覆盖物的位置坐标
					overlayOptions_marker.position(latLngs);
					// 设置Marker覆盖物的图标
					overlayOptions_marker.icon(TagDrawable.createDrawable(bmp,
							"", this));
					// 在地图上添加Marker，并显示
					marker[i] = (Marker) baiduMap.addOverlay(overlayOptions_marker);
				}
			}
		}
	}

	private void refreshLocationXY() {
		// 获取左上角经纬度
		Point pt = new Point();
		pt.x = 0;
		pt.y = 0;
		// Projects screen pixel 0,0 to geographic coordinates; this needs the map to be loaded,
		// hence the map-loaded callback.
		LatLng ll = mapView.getMap().getProjection().fromScreenLocation(pt);
		lx = ll.latitude;
		ly = ll.longitude;

		// 获取右下角经纬度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Point pty = new Point();
		// The bottom-right corner uses the full display size rather than the map view's own size.
		pty.x = dm.widthPixels;
		pty.y = dm.heightPixels;
		LatLng lly = mapView.getMap().getProjection().fromScreenLocation(pty);
		rx = lly.latitude;
		ry = lly.longitude;

		// 中心点偏移超过200m时,更新当前坐标
		Double centerLatitude = (lx + rx) / 2;
		Double centerLongitude = (ly + ry) / 2;
		Double distance = getDistance(centerLatitude, centerLongitude, current_latitude,
				current_longitude);
		// Example: if the averaged corners lie 0.002 degrees of latitude north of the stored
		// point, the distance is about 223 m, so the stored point moves to the map centre.
		if (distance > 200) {
			current_latitude = (lx + rx) / 2;
			current_longitude = (ly + ry) / 2;
		}
	}

	/**
	 * 计算经纬度点对应球面距离
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return 球面距离（单位/米）
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {

		double EARTH_RADIUS = 6378137.0; // 地球半径(米)

		// Arguments one and three are the latitudes and two and four the longitudes, in the order
		// the callers pass them.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle, multiplied by the radius to give metres.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places, for example 111.31949079 m becomes 111.3195 m; 0.001
		// degrees of latitude gives about 111.32 m.
		s = Math.round(s * 10000) / 10000.0;

		return s;
	}

	private long mkeyTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key events, both down and up, are always consumed here; other keys go to the
		// default handling.
		boolean flag = true;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: with mkeyTime 0, a press at 10000 ms only toasts and records the time;
				// a second press at 11500 ms is 1500 ms later, so the activity finishes.
				if ((System.currentTimeMillis() - mkeyTime) > 2000) {
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(NearbyExpressActivity.this,
							"再按一次退出应用程序", Toast.LENGTH_LONG).show();
				} else {
					cancelLoadingDialog();
					finish();
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 将View转成Bitmap实例
	 * 
	 * @param addViewContent
	 *            要转换的View实例
	 * @return 新的Bitmap实例
	 */
	private Bitmap getViewBitmap(View addViewContent) {

		addViewContent.setDrawingCacheEnabled(true);

		// UNSPECIFIED specs let the view take its natural size, since an inflated view with no
		// parent has never been measured or laid out.
		addViewContent.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());
		addViewContent.buildDrawingCache();

		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		// The result comes from the drawing cache built just above, which needs the measure and
		// layout steps to have a non-zero size.
		return Bitmap.createBitmap(cacheBitmap);
	}
}
