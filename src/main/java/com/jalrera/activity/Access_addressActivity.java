/*
 * Lets the user fix a point on a map and pick nearby neighbourhood entries from a server, then
 * returns the choice to the calling screen. onCreate sets up the map SDK, the POI, suggestion and
 * reverse-geocode searches, and a location client. The first location fix centres the map, and
 * each finished pan or zoom stores the map centre in mylatitude and mylongitude. A pan or zoom
 * also reverse-geocodes that point into myad and mapRoadName and queues a server request for
 * entries near it. The request runs on a worker thread whose reply reaches the handler, which
 * parses it into xiaoQuItems and refreshes the horizontal list. Taps toggle each entry's state,
 * and buttonOK, buttonAdd or goBack hand the selection, city or coordinates back through
 * setResult.
 */
package com.jalrera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.jalrera.adapter1.XiaoQuAdapter;
import com.jalrera.bean.XiaoQuItem;
import com.jalrera.view.HorizontalListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.alvodex.carmap.adapter.PoiSearchAdapter;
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

public class Access_addressActivity extends BaseActivity implements OnGetPoiSearchResultListener,
        OnGetSuggestionResultListener, OnGetGeoCoderResultListener{
    /**
     * Tells the handler how to treat a server reply; getNearXiaoQuMsg sets it to 1, the only case
     * the handler acts on.
     */
    private int type = 0;
    private Context mContext;

    private LinearLayout search;

    private LinearLayout viewBack;

    private HorizontalListView listView;

    private Button buttonOK;
    private Button buttonAdd;

    /**
     * Holds the entry tapped last in the horizontal list, or the single entry sent back by
     * AddXiaoQuActivity.
     */
    private XiaoQuItem resultXiaoQuItem;

    /**
     * Set from each location fix; it limits the POI keyword search and goes back to the caller
     * with the chosen entries.
     */
    private String city;
    /**
     * Overwritten by each location fix and each reverse-geocode result; buttonAdd needs it to be
     * non-null.
     */
    private String mapRoadName;

    private XiaoQuAdapter xiaoQuAdapter;
    private ArrayList<XiaoQuItem> xiaoQuItems;

    String from;
    Button map_back;

    String myad;
    /**
     * Boxed Double so that null can mean no point chosen yet; buttonAdd checks for that before
     * opening the add screen.
     */
    Double mylongitude;
    Double mylatitude;
    ListView PoList;
    /**
     * Results of the last successful POI search; a row position in PoList is an index into this
     * list.
     */
    List<PoiInfo> poiinfo;
    // 搜索相关
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    private BaiduMap mBaiduMap = null;
    /**
     * 搜索关键字输入窗口
     */
    private AutoCompleteTextView keyWorldsView = null;
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Never changed here, so every keyword search asks for the first page of results.
     */
    private int load_Index = 0;

    GeoCoder mSearch = null; // 反地理编码搜索模块

    // 定位相关
    public LocationClient locationClient = null;
    BitmapDescriptor mCurrentMarker = null;
    /**
     * Later fixes, one every 60 s, only move the location dot, so the user's own panning is not
     * undone.
     */
    boolean isFirstLoc = true;// 是否首次定位

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before setContentView so the map fragment inflated by the layout finds the SDK
        // ready.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.main);
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        map_back = (Button) findViewById(R.id.map_back);
                keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);

                sugAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
                keyWorldsView.setAdapter(sugAdapter);

                // 初始化地图
                mBaiduMap = ((SupportMapFragment) (getSupportFragmentManager().findFragmentById(R.id.map)))
                        .getBaiduMap();
                // 地图状态变化监听
                mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    public void onMapStatusChangeStart(MapStatus status) {
                    }

                    // When a gesture ends, the map centre becomes the chosen point. The reverse
                    // geocode fills in the address later, in its own callback. The nearby request
                    // is queued right away with the new coordinates, without waiting for that
                    // address.
                    public void onMapStatusChangeFinish(MapStatus status) {
                        // 获取经纬度
                        mylongitude = status.target.longitude;
                        mylatitude = status.target.latitude;
                        // 反Geo搜索
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(status.target));
                        // call() handles this ID by sending the server request for entries near
                        // mylatitude/mylongitude.
                        runCallFunctionInHandler(Global.CALL_GET_XIAOQU_MSG);
                    }

                    public void onMapStatusChange(MapStatus status) {
                    }
                });


            //列表
                PoList = (ListView) findViewById(R.id.PoList);
                // Starts locating now; city stays null until the first fix comes in.
                getPo();
            PoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Picking a search result removes every earlier pin, drops one at the place,
                    // makes it the chosen point and hides the result list.
                    mBaiduMap.clear();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.map_pin);
                    OverlayOptions option = new MarkerOptions().icon(bitmap)
                            .position(poiinfo.get(position).location);
                    // Address and name are joined with no separator, so address "5 Main Rd" and
                    // name "Park" give "5 Main RdPark".
                    myad = poiinfo.get(position).address +poiinfo.get(position).name;
                    // 获取经纬度
                    mylongitude = poiinfo.get(position).location.longitude;
                    mylatitude = poiinfo.get(position).location.latitude;
                    mBaiduMap.addOverlay(option);
                    MapStatus mMapStatus = new MapStatus.Builder()
                            .target(poiinfo.get(position).location).zoom(13).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                            .newMapStatus(mMapStatus);
                    mBaiduMap.setMapStatus(mMapStatusUpdate);
                    // Enables the button and changes its label, the same as a successful reverse
                    // geocode does.
                    map_back.setEnabled(true);
                    map_back.setText("确认选择");
                    PoList.setVisibility(View.GONE);
                    runCallFunctionInHandler(Global.CALL_GET_XIAOQU_MSG);
                }

            });

        findViews();
		addAction();
    }

    private void getPo() {
        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());
        // The listener is registered before start() so that no fix arrives before anything can
        // receive it.
        locationClient.registerLocationListener(myListener);
        setLocationOption();
        locationClient.start();
    }
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 加上下面这句话才能启用 gps
        option.setOpenGps(true);
        // 高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 返回坐标类型
        option.setCoorType("bd09ll");

        // 定位间隔 60 秒
        option.setScanSpan(60000);
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 需要设备方向
        option.setNeedDeviceDirect(true);

        Log.i("地址", option.getLocationMode().toString());
        locationClient.setLocOption(option);
    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位和搜索模块
        locationClient.stop();
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        mSearch.destroy();
        super.onDestroy();
    }






    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 发起检索
     *
     * @param v
     */
    public void searchButtonProcess(View v) {
        // Reads the same searchkey view that the suggestion dropdown is bound to, taking its text
        // at the moment of the click.
        EditText editSearchKey = (EditText) findViewById(R.id.searchkey);
        // The search is asynchronous; its results come back in onGetPoiResult.
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(editSearchKey.getText().toString()).pageNum(load_Index));
    }

    /**
     * 响应返回按钮
     *
     * @param v
     */
    public void goBack(View v) {
        // Returns the chosen point under two sets of keys, so a caller reading either set gets the
        // same values. The coordinates are concatenated into strings, so a point never set becomes
        // the text "null".
        Intent intent = new Intent();
        Log.i("from1", from);
        Bundle bundle = new Bundle();
        bundle.putString("recipient_ads", myad);
        bundle.putString("recipient_longitude", mylongitude + "");
        bundle.putString("recipient_latitude", mylatitude + "");
        bundle.putString("User_address",myad);
        bundle.putString("longitude",mylongitude + "");
        bundle.putString("latitude",mylatitude + "");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    /*********************POI搜索回调*************************/

    @Override
    public void onGetPoiResult(PoiResult result) {
        // When nothing is found it returns quietly and the previous list stays as it was. Only
        // NO_ERROR replaces poiinfo and shows the list again.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            poiinfo=result.getAllPoi();
            PoiSearchAdapter adapter=new PoiSearchAdapter(poiinfo,this);
            PoList.setAdapter(adapter);
            PoList.setVisibility(View.VISIBLE);

            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Shows a short toast when the detail lookup fails; a successful detail is ignored.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(Access_addressActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        // Each suggestion result replaces the whole dropdown, and entries with a null key are
        // skipped.
        sugAdapter.clear();
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null)
                sugAdapter.add(info.key);
        }
        sugAdapter.notifyDataSetChanged();
    }


    /**
     * 定位SDK监听函数
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A fix that comes before the map exists is dropped, and so are its city and address.
            if (location == null || mBaiduMap == null) {
                return;
            }
            city = location.getCity();
            mapRoadName = location.getAddrStr();
            // The accuracy radius comes from the fix, but the heading is fixed at 100 and not
            // taken from the device.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100)
                    // 方向暂时设置为100
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix animates the map to the user's position, at zoom level 16.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
                mBaiduMap.animateMapStatus(u);
            }
        }
    };

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure the previous marker, address and button state stay unchanged.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            // 未能获取结果
            Toast.makeText(Access_addressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        //获得结果
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(TagDrawable.createDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.map_pin),
                        "", Access_addressActivity.this)));
        mapRoadName = result.getAddress();
        map_back.setText("确认选择");
        map_back.setEnabled(true);
        // Both address fields take the geocoded text, so goBack and buttonAdd both use the newest
        // address.
        myad = result.getAddress();
    }

    @Override
    public void call(int callID, Object... args) {
        // CALL_GET_XIAOQU_MSG starts the network request, and CALL_GET_XIAOQU_SUCCESS, which
        // showXiaoqu raises after parsing, pushes the new list to the adapter.
        if (callID == Global.CALL_GET_XIAOQU_MSG) { // 跟据当前所在地址，跟据条件获取它周围的小区信息
            getNearXiaoQuMsg();
        } else if (callID == Global.CALL_GET_XIAOQU_SUCCESS) {
            // Every parsed list is pushed to the adapter, so a result with zero neighbourhoods
            // clears the previous ones together with xiaoQuItems.
            if (xiaoQuItems != null && !"".equals(xiaoQuItems)) {
                xiaoQuAdapter.setXiaoQuItems(xiaoQuItems);
                xiaoQuAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void findViews() {
        search = (LinearLayout) findViewById(R.id.search);
        viewBack = (LinearLayout) findViewById(R.id.viewBack);
        buttonOK = (Button) findViewById(R.id.buttonOK);
        buttonAdd = (Button) findViewById(R.id.buttonAdd);
        listView = (HorizontalListView) findViewById(R.id.listViewXiaoQu);
        // The adapter starts empty and is filled only after the first server reply has been
        // parsed.
        xiaoQuAdapter = new XiaoQuAdapter(mContext);
        listView.setAdapter(xiaoQuAdapter);
    }

    @Override
    public void addAction() {
        // The four views share this activity as click listener, and onClick tells them apart by
        // identity.
        search.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        buttonOK.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the tapped row changes: state "1" becomes "0", and anything else (null,
                // empty or "0") becomes "1". Other rows keep their state, so several entries can
                // be selected at once.
                for(int i=0;i<xiaoQuItems.size();i++) {
                    if(i==position) {
                        if(xiaoQuItems.get(i).getState() != null && !"".equals(xiaoQuItems.get(i).getState())
                                && "1".equals(xiaoQuItems.get(i).getState())) {
                            xiaoQuItems.get(i).setState("0");
                        } else {
                            xiaoQuItems.get(i).setState("1");
                        }
                    }
                }
                // Set even when the tap clears the selection, so it holds the last tapped entry
                // and not necessarily a selected one.
                resultXiaoQuItem = xiaoQuItems.get(position);
                xiaoQuAdapter.setXiaoQuItems(xiaoQuItems);
                xiaoQuAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == search) {
            //确认发起检索
            searchButtonProcess(null);

        } else if(v == viewBack) {
            finish();
        } else if(v == buttonAdd) {
            // All three values must exist; mapRoadName comes from a location fix or a reverse
            // geocode.
            if(mylatitude != null && mylongitude != null && mapRoadName != null) {
                Intent intent = new Intent(mContext, AddXiaoQuActivity.class);
                intent.putExtra("lat", Double.toString(mylatitude));
                intent.putExtra("long", Double.toString(mylongitude));
                intent.putExtra("road", mapRoadName);
                // onActivityResult handles the reply for this request code.
                startActivityForResult(intent, Global.REQ_FOR_SET_MY_XIAOQU);
            } else {
                showToastText("地理信息不完整！");
            }

        } else if(v == buttonOK) {
            // Gathers every entry in state "1". If xiaoQuItems is null or empty, the click does
            // nothing and shows no toast.
            ArrayList<XiaoQuItem> items = new ArrayList<XiaoQuItem>();
            if(xiaoQuItems != null && xiaoQuItems.size() > 0) {
                for(int i=0; i < xiaoQuItems.size(); i++) {
                    if(xiaoQuItems.get(i).getState() != null && "1".equals(xiaoQuItems.get(i).getState())) {
                        // Removes every space from title and address in place in the shared list,
                        // for example "Green Park" becomes "GreenPark". These values then also
                        // show in the adapter's list.
                        xiaoQuItems.get(i).setPkr_title(xiaoQuItems.get(i).getPkr_title().replaceAll(" ",""));
                        xiaoQuItems.get(i).setPkr_address(xiaoQuItems.get(i).getPkr_address().replaceAll(" ",""));
                        items.add(xiaoQuItems.get(i));
                    }
                }
                if(items != null && items.size() >0) {
                    // Puts the result on the intent that started this activity instead of on a new
                    // one.
                    Intent intent = getIntent();
                    intent.putExtra("userXiaoQu", items);
                    intent.putExtra("userCity", city);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToastText("请先选择你所在的小区！");
                }
            }
        }
    }

    /**
     * Written on the UI thread before the worker thread starts, then read by that thread in
     * runnable.
     */
    private String param_;
    public void getNearXiaoQuMsg() {
        // pkr_x holds the latitude and pkr_y the longitude, for example lat 31.2 and lon 121.5
        // give "&pkr_x=31.2&pkr_y=121.5". An unset coordinate is sent as "null".
        param_ = "&class=" + "com.pz.pz_kd_resident.PzKdResidentAction" + "&method="
                + "findAreaRedistForClient"
                + "&pkr_x=" + mylatitude + "&pkr_y=" + mylongitude
                + ServerUtil.addparams(mContext);
        // Set before the thread starts so the handler takes case 1 and closes the progress dialog.
        type = 1;
        showProgressDialog();
        // Each map gesture starts its own thread, and every reply that parses replaces the list,
        // so the last reply to arrive wins.
        new Thread(runnable).start();
    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The blocking GET runs off the main thread, and its reply goes to the handler inside
            // a Bundle under "value".
            String return_data_ = ServerUtil.executeGet(param_, SysPreference
                    .getInstance(mContext).isWorkTestModel());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", return_data_);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and can
     * update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String return_data_ = msg.getData().getString("value");
            switch (type) {
                case 1:
                    cancelLoadingDialog();
                    // The text returned here goes to showXiaoqu, which ignores a null or empty
                    // value.
                    String dataString = MessageUtil.noShowToastAndReturnData(return_data_,mContext);
                    showXiaoqu(dataString);
                    break;
                default:
                    break;
            }
        }

    };
    public void showXiaoqu(String data) {
        // An empty reply keeps the entries shown before.
        if(data == null || "".equals(data)) {
            return;
        }
        try {
            // xiaoQuItems is replaced only after this parse succeeds, so a JSONException leaves
            // the old list and triggers no refresh.
            List<Map<String, String>> list = JsonHelper.toMapList(data);
            xiaoQuItems = new ArrayList<XiaoQuItem>();
            for(int i=0; i< list.size(); i++) {
                XiaoQuItem xiaoQuItem = new XiaoQuItem();
                // Each JSON object gives one entry; a key missing from an entry leaves that field
                // null.
                xiaoQuItem.setPkr_uiid(list.get(i).get("pkr_uiid"));
                xiaoQuItem.setPkr_title(list.get(i).get("pkr_title"));
                xiaoQuItem.setPkr_address(list.get(i).get("pkr_address"));
                xiaoQuItem.setD(list.get(i).get("d"));
                xiaoQuItem.setStateCheck("0");
                xiaoQuItems.add(xiaoQuItem);
            }
            runCallFunctionInHandler(Global.CALL_GET_XIAOQU_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Global.REQ_FOR_SET_MY_XIAOQU && resultCode == RESULT_OK) {
            // The add screen returns one entry under "userXiaoQu". It is wrapped in a one-item
            // list so the caller gets the same kind of result as from buttonOK.
            resultXiaoQuItem = (XiaoQuItem)data.getSerializableExtra("userXiaoQu");
            if(resultXiaoQuItem == null || "".equals(resultXiaoQuItem)) {
                showToastText("请先选择你所在的小区！");
            } else {
                ArrayList<XiaoQuItem> items = new ArrayList<XiaoQuItem>();
                items.add(resultXiaoQuItem);
                Intent intent = getIntent();
                intent.putExtra("userXiaoQu", items);
                intent.putExtra("userCity", city);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
