/*
 * Shows the user's position on a Baidu map and places a pin for each nearby send request the
 * server returns. Control runs as a chain. The first location fix stores the coordinates in Global
 * and raises CALL_GET_NEAR_KD_MSG, which starts a background GET. The handler parses the reply
 * into nearKdItems and raises CALL_UPDATA_MAP_MARK, which draws the markers. nearKdItems and
 * markers share index positions, so a tapped marker can be matched back to its item.
 */
package com.jalrera.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.bean.NearKdItem;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NearKdMapActivity extends BaseActivity {
	private Context mContext;
	MapView mMapView;
	BaiduMap mBaiduMap;
	int type;
	
	/**
	 * Makes the listener center the map, store the coordinates and request nearby parcels on the
	 * first fix only.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with mLocClient in getNowLocation; its first callback starts the whole data
	 * chain.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	private PopupWindow infoPopupWindow;
	private View popupView;
	private TextView textView2;
	private TextView textView4;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;
	private TextView pksk_uiid;
	private InfoWindow mInfoWindow;
	/**
	 * Assigned only in handler, so it stays null until the first reply is parsed; the marker click
	 * listener and initOverlay both index into it.
	 */
	private ArrayList<NearKdItem> nearKdItems;
	private String param_ ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised with the application context before the layout
		// containing the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext()); 
		
		setContentView(R.layout.activity_near_kd_map);
		mContext=this;
		// findViews sets mMapView, getNowLocation takes mBaiduMap from it, and addAction installs
		// a listener on mBaiduMap, so these three calls must keep this order.
		findViews();
		getNowLocation();
		addAction();
	}

	@Override
	public void findViews() {
		super.findViews();
		mMapView = (MapView) findViewById(R.id.mapView);
		
		//收货地标注点弹出框
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused: each marker tap renders this view into a bitmap for the info
		// window, so its text views are filled before the window is built.
		popupView = inflater.inflate(R.layout.view_kd_sendkd_map_popupwindow, null);
		
		textView2 = (TextView)popupView.findViewById(R.id.textView2);
        textView4 = (TextView)popupView.findViewById(R.id.textView4);
        textView6 = (TextView)popupView.findViewById(R.id.textView6);
        textView7 = (TextView)popupView.findViewById(R.id.textView7);
        textView8 = (TextView)popupView.findViewById(R.id.textView8);
        pksk_uiid = (TextView)popupView.findViewById(R.id.pksk_uiid);
	}

	@Override
	public void addAction() {
		super.addAction();
        
        // A tap is matched by identity against the entry of markers that has the same index as the
        // nearKdItems entry; the listener returns true for every tap, whether or not it matched.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
		    public boolean onMarkerClick(final Marker marker){
		    	
		    	for (int i = 0; i < nearKdItems.size(); i++) {
		    		if(marker == markers.get(i))
		    		{
		    			showToastText("11111111");
		    			textView2.setText("111111");
				        textView4.setText("111111");
				        textView6.setText("111111");
				        textView7.setText("111111");
				        textView8.setText("111111");
			    		
				        // Tapping the info window moves the marker 0.005 degrees north and 0.005
				        // degrees east, then hides the window.
				        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
				            public void onInfoWindowClick(){
				                LatLng ll = marker.getPosition();
				                LatLng llNew = new LatLng(ll.latitude + 0.005, ll.longitude + 0.005);
				                marker.setPosition(llNew);
				                mBaiduMap.hideInfoWindow();
				            }
				        };
						LatLng ll = marker.getPosition();
				        // The window is built from a bitmap of popupView, placed at the marker's
				        // position with a y offset of -47.
				        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popupView), ll, -47, listener);
				        mBaiduMap.showInfoWindow(mInfoWindow);
		    		}	
				 }
				
		    return true;
		    }
		});
	}
	
	@Override
	public void call(int callID, Object... object) {
		super.call(callID, object);
		if(Global.CALL_GET_NEAR_KD_MSG==callID) {
			getNearKdMsg();
		}
		else if (Global.CALL_UPDATA_MAP_MARK==callID) {
			initOverlay();
		}
	}
	
	private void getNearKdMsg() {
		// Marks the reply for the case-1 branch of handler; param_ must be set before the thread
		// below reads it.
		type = 1;
		// Same query as the list screen, except that ServerUtil.addparams2 is appended instead of
		// addparams.
		param_ = ("&class=com.pz.pz_kd_sendkuaidi.PzKdSendkuaidiAction"+
				 "&method=getKdInfoLocation_ForClient"+
				 "&pko_location_x="+Global.userLatitude+
				 "&pko_location_y="+Global.userLongitude)+
				ServerUtil.addparams2(mContext);
		new Thread(runnable).start();
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String returnData = ServerUtil
					.executeGet(
							param_,
							SysPreference.getInstance(mContext)
									.isWorkTestModel());

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", returnData);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String returnData = msg.getData().getString("value");
			switch (type) {

			case 1:
				String data = MessageUtil.showToastAndReturnData(returnData, mContext);
				try {
					List<Map<String, String>> list = JsonHelper.toMapList(data);
					// Each reply replaces the previous list; the marker update below is raised
					// only when parsing succeeds.
					nearKdItems = new ArrayList<NearKdItem>();
					for (int i = 0; i < list.size(); i++) {
						NearKdItem item = new NearKdItem();
						item.setPksk_sendx(list.get(i).get("pksk_sendx"));
						item.setPksk_sendy(list.get(i).get("pksk_sendy"));
						item.setId(list.get(i).get("id"));
						item.setPksk_uiid(list.get(i).get("d"));
						item.setName(list.get(i).get("name"));
						item.setPksk_sendaddress(list.get(i).get("pksk_sendaddress"));
						item.setMobile(list.get(i).get("mobile"));
						item.setPksk_content(list.get(i).get("pksk_content"));
						nearKdItems.add(item);
					}
					runCallFunctionInHandler(Global.CALL_UPDATA_MAP_MARK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}
		}
	};
	
	private ArrayList<LatLng> lats = new ArrayList<LatLng>();

	private ArrayList<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	private ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * Adds one marker for each item whose coordinates parse, reading pksk_sendx as latitude and
	 * pksk_sendy as longitude; for example, "30.5" and " 114.3 " give LatLng(30.5, 114.3) after
	 * trimming.
	 */
	public void initOverlay() {


		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
	
		for (int i = 0; i < nearKdItems.size(); i++) {

			// An item with a null or non-numeric coordinate gets no marker; its slot in markers stays
			// null, so marker i still belongs to nearKdItems index i.
			double x, y;
			try {
				x = Double.parseDouble(nearKdItems.get(i).getPksk_sendx().trim());
				y = Double.parseDouble(nearKdItems.get(i).getPksk_sendy().trim());
			} catch (NumberFormatException | NullPointerException e) {
				markers.add(null);
				continue;
			}
			
					LatLng lat = new LatLng(x, y);
					lats.add(lat);
					OverlayOptions overlay = new MarkerOptions().position(lat).icon(BitmapDescriptorFactory
							.fromResource(R.drawable.kd_map_pin)).zIndex(9).draggable(true);
					overlays.add(overlay);
					// Because the options are MarkerOptions, the returned overlay can be cast to
					// Marker; keeping it lets a click be compared by identity.
					Marker marker = (Marker) (mBaiduMap.addOverlay(overlay));

					markers.add(marker);
					BitmapDescriptor icon = BitmapDescriptorFactory
							.fromResource(R.drawable.kd_map_pin);
					giflist.add(icon);
		}

	}

	
	
	/**
	 * The location client is stopped first, so no further fix is delivered while the map is being
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	//当前地图位置
	public void getNowLocation() {
		// 地图初始化
		mBaiduMap = mMapView.getMap();
		// Enables the my-location layer that the listener later draws on through
		// setMyLocationData.
		mBaiduMap.setMyLocationEnabled(true);
		// 开启定位图层
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's latitude/longitude system, so fixes go onto the map without
		// conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A span of 0 requests a single fix instead of periodic updates; isFirstLoc still guards
		// the follow-up work.
		option.setScanSpan(0);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy comes from the fix's radius, while the heading is fixed at 100 instead of
			// being read from a sensor.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())//
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				// Stored as strings in Global, where getNearKdMsg and NearKdListActivity read them
				// to build their requests, so they must be set before CALL_GET_NEAR_KD_MSG is
				// raised below.
				Global.userLatitude=Double.toString(location.getLatitude());
				Global.userLongitude=Double.toString(location.getLongitude());
				Global.debug("百度地图－－－附近快递－－当前位置坐标纬度x："+Global.userLatitude);
				Global.debug("百度地图－－－附近快递－－当前位置坐标经度y："+Global.userLongitude);
				runCallFunctionInHandler(Global.CALL_GET_NEAR_KD_MSG);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
