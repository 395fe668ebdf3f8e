/*
 * Hosts a bottom tab bar where a radio group drives a TabHost whose tab tags, labels and activity
 * classes come from the MainConfigModel.ConValue arrays. onCreate checks for an app update, builds
 * the tabs in initView, and wires the radio group in initData, which needs the views initView
 * looked up, so that order matters. It then registers a per-minute receiver that starts
 * AutoRunService when it is not found running, and starts an offline map download. Each radio
 * selection repaints the buttons through changeButton and then switches the tab by tag, while each
 * resume starts JallarixService unless the application reports it is closing.
 */
package com.fenrevio.xiaoshiqy;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jallarix.data.MyApplication;
import cn.jallarix.service.JallarixService;

import com.jalrera.util.UpdateManager;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.pz.kd.service.AutoRunService;
import com.pz.set.MainConfigModel;

import java.util.List;

public class MainActivity extends TabActivity {
   private  TabHost tabHost;
   private  RadioGroup radioGroup;
   private  RadioButton RadioButton0,RadioButton1,RadioButton2,RadioButton4;
   private Context mContext;
   /**
    * Created in onCreate and used by the listener passed to its own init call.
    */
   private MKOfflineMap mOffline = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mContext=this;
      setContentView(R.layout.activity_main);
      UpdateManager.getUpdateManager().checkAppUpdate(mContext,false);
      initView();
      initData();
      autostartserver();
      //*********************************离线地图部分********************************************
      mOffline = new MKOfflineMap();
      // The listener is registered through init before start is called below, so state callbacks
      // for that download reach it; only TYPE_DOWNLOAD_UPDATE is handled, and the update info it
      // fetches is not kept.
      mOffline.init(new MKOfflineMapListener() {
         @Override
         public void onGetOfflineMapState(int type, int state) {
            switch (type) {
               case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                  mOffline.getUpdateInfo(state);
                  break;
               }
            }
         }
      });

      // Begins the offline download for the id passed; its progress arrives through the listener
      // above.
      mOffline.start(158);
   }


   private void initView(){
      RadioButton0 = (RadioButton) findViewById(R.id.RadioButton0);
      RadioButton1 = (RadioButton) findViewById(R.id.RadioButton1);
      RadioButton2 = (RadioButton) findViewById(R.id.RadioButton2);
      RadioButton4 = (RadioButton) findViewById(R.id.RadioButton4);
      tabHost=getTabHost();
      // The tab count comes from the class array, but the tag and label use the same index in
      // mTextviewArray, so that array must be at least as long.
      int tabNum = MainConfigModel.ConValue.mTabClassArray.length;
      for (int i = 0; i < tabNum; i++) {
         // The label also serves as the tag, which is what initData passes to setCurrentTabByTag,
         // so labels must be distinct for each tab to be reachable.
         TabHost.TabSpec tabSpec = tabHost.newTabSpec(MainConfigModel.ConValue
                 .mTextviewArray[i]).setIndicator(MainConfigModel.ConValue.mTextviewArray[i]).setContent(getTabItemIntent(i));
         tabHost.addTab(tabSpec);
      }
      radioGroup=(RadioGroup) findViewById(R.id.main_radiogroup);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // While the application reports it is closing, the service is not started again on resume.
      if(!MyApplication.getInstance().isClosing()) {
         try {
            this.startService(JallarixService.createIntent(
                    this.getApplicationContext()));
         } catch (ClassNotFoundException e) {
            // The checked exception is rethrown unchecked, so a service class that cannot be found
            // crashes the activity on resume.
            throw new RuntimeException(
                    "The SERVICE_NAME  in the manifest is not find");
         }
      }
   }

   private void initData(){
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            changeButton(checkedId);
            // Button ids map to tag indices 0, 1, 2 and 3; for example, checking R.id.RadioButton4
            // shows the tab tagged mTextviewArray[3].
            if (checkedId == R.id.RadioButton0) {
               tabHost.setCurrentTabByTag(MainConfigModel.ConValue.mTextviewArray[0]);
            } else if (checkedId == R.id.RadioButton1) {
               tabHost.setCurrentTabByTag(MainConfigModel.ConValue.mTextviewArray[1]);
            } else if (checkedId == R.id.RadioButton2) {
               tabHost.setCurrentTabByTag(MainConfigModel.ConValue.mTextviewArray[2]);
            } else if (checkedId == R.id.RadioButton4) {
               tabHost.setCurrentTabByTag(MainConfigModel.ConValue.mTextviewArray[3]);
            }
         }
      });
      ((RadioButton) radioGroup.getChildAt(0)).toggle();
   }

   private Intent getTabItemIntent(int index) {
      Intent intent = new Intent(this, MainConfigModel.ConValue.mTabClassArray[index]);
      return intent;
   }
   /**
    * Returns true only when a running service's class name equals serviceName exactly, so a fully
    * qualified class name is required.
    */
   private boolean isWorked(String serviceName) {
      ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(
              Context.ACTIVITY_SERVICE);
      // At most 30 running services are returned, so a matching service outside that list counts
      // as not running.
      List<ActivityManager.RunningServiceInfo> runningService = myManager
              .getRunningServices(30);
      for (int i = 0; i < runningService.size(); i++) {
         if (runningService.get(i).service.getClassName().toString()
                 .equals(serviceName)) {
            return true;
         }
      }
      return false;
   }

   // Receiver that restarts AutoRunService on each time tick if it is not running
   private void autostartserver(){
      BroadcastReceiver mBootReceiver= new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK is broadcast once a minute and reaches only receivers registered at
            // run time, hence registerReceiver below rather than a manifest entry.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
               if (isWorked("com.pz.kd.service.AutoRunService")){


               }
               else{
                  Intent mBootIntent = new Intent(context, AutoRunService.class);
                  context.startService(mBootIntent);
               }
            }
         }
      };
      // The receiver is registered on this activity's context, so its checks run only while that
      // registration exists.
      registerReceiver(mBootReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
   }
   public void onDestroy(){
      super.onDestroy();
   }
   /**
    * Resets all four buttons to their off icon and second_color, then marks only the button whose
    * id matches as on in main_color; an id that matches none leaves every button off.
    */
   public void changeButton(int buttonid){
      Resources res=getResources();
      Drawable img_off = res.getDrawable(R.drawable.btn_tab_one_off_icon);
      // setCompoundDrawables draws with the drawable's own bounds, which start empty, so the
      // bounds are set to its minimum size first or the icon would not show.
      img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
      RadioButton0.setCompoundDrawables(null, img_off, null, null);
      RadioButton0.setTextColor(getResources().getColor(R.color.second_color));
      img_off = res.getDrawable(R.drawable.btn_tab_two_off_icon);
      img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
      RadioButton1.setCompoundDrawables(null, img_off, null, null);
      RadioButton1.setTextColor(getResources().getColor(R.color.second_color));
      img_off = res.getDrawable(R.drawable.btn_tab_three_off_icon);
      img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
      RadioButton2.setCompoundDrawables(null, img_off, null, null);
      RadioButton2.setTextColor(getResources().getColor(R.color.second_color));
      img_off = res.getDrawable(R.drawable.btn_tab_five_off_icon);
      img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
      RadioButton4.setCompoundDrawables(null, img_off, null, null);
      RadioButton4.setTextColor(getResources().getColor(R.color.second_color));
      // Runs after the reset above, so only one button ends up highlighted at a time.
      if(buttonid==R.id.RadioButton0){
         Drawable img_on = res.getDrawable(R.drawable.btn_tab_one_on_icon);
         img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
         RadioButton0.setCompoundDrawables(null, img_on, null, null);
         RadioButton0.setTextColor(getResources().getColor(R.color.main_color));
      }else if(buttonid==R.id.RadioButton1){
         Drawable img_on = res.getDrawable(R.drawable.btn_tab_two_on_icon);
         img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
         RadioButton1.setCompoundDrawables(null, img_on, null, null);
         RadioButton1.setTextColor(getResources().getColor(R.color.main_color));
      }else if(buttonid==R.id.RadioButton2){
         Drawable img_on = res.getDrawable(R.drawable.btn_tab_three_on_icon);
         img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
         RadioButton2.setCompoundDrawables(null, img_on, null, null);
         RadioButton2.setTextColor(getResources().getColor(R.color.main_color));
      }else if(buttonid==R.id.RadioButton4){
         Drawable img_on = res.getDrawable(R.drawable.btn_tab_five_on_icon);
         img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
         RadioButton4.setCompoundDrawables(null, img_on, null, null);
         RadioButton4.setTextColor(getResources().getColor(R.color.main_color));
      }
   }


}
