/*
 * Lists LocationData entries as rows with name, mobile, message and address, and forwards two
 * kinds of tap to the hosting BaseActivity. A tap on a whole row reaches the adapter's own
 * onClick, which reads the row's LocationData from the holder in the view tag. A tap on the call
 * icon sends that entry's mobile number. getView inflates a new row on every call, so the holder,
 * tag and listeners are set fresh each time.
 */
package com.jalrera.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrera.BaseActivity;
import com.jalrera.Global;
import com.alvodex.carmap.utils.LocationData;
import com.fenrevio.xiaoshiqy.R;

import java.util.ArrayList;

/**
 * Implementing OnClickListener lets one adapter instance serve as the row-tap handler for every
 * row.
 */
public class NearKdListAdapter extends BaseAdapter implements View.OnClickListener{
    private ArrayList<LocationData> locationDatas;
    LayoutInflater layoutInflater;
    private Context context;
    public NearKdListAdapter(Context context) {
        layoutInflater=LayoutInflater.from(context);
        this.context =context;
    }
    @Override
    public int getCount() {
        return locationDatas==null?0:locationDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position; row data is reached
        // through the view tag instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        view=layoutInflater.inflate(R.layout.item_near_kd_list,null);

        viewHolder.textViewKdUserName=(TextView)view.findViewById(R.id.textViewKdUserName);
        viewHolder.textViewUserMbl=(TextView)view.findViewById(R.id.textViewUserMbl);
        viewHolder.textViewUserMsg=(TextView)view.findViewById(R.id.textViewUserMsg);
        viewHolder.textViewUserAdd=(TextView)view.findViewById(R.id.textViewUserAdd);
        viewHolder.imageCallMbl =(ImageView)view.findViewById(R.id.imageCallMbl);

        view.setTag(viewHolder);
        // The adapter itself handles row taps, and its onClick depends on the tag set just above
        // being this ViewHolder.
        view.setOnClickListener(NearKdListAdapter.this);
        final LocationData locationData=locationDatas.get(i);

        viewHolder.locationData=locationData;

        // Each field gets its value only if that value is non-null, non-empty and not the literal
        // text "null". Otherwise only the label prefix remains, so a name of "null" yields "姓名："
        // with nothing after it.
        if(locationData.getName()!=null && !"".equals(locationData.getName())&& !"null".equals(locationData.getName())){
            viewHolder.textViewKdUserName.setText("姓名："+locationData.getName());
        }else{
            viewHolder.textViewKdUserName.setText("姓名：");
        }
        if(locationData.getMobile()!=null && !"".equals(locationData.getMobile())&& !"null".equals(locationData.getMobile())){
            viewHolder.textViewUserMbl.setText("电话："+locationData.getMobile());
        }else{
            viewHolder.textViewUserMbl.setText("电话：");
        }
        if(locationData.getPksk_content()!=null && !"".equals(locationData.getPksk_content())&& !"null".equals(locationData.getPksk_content())){
            viewHolder.textViewUserMsg.setText("信息："+locationData.getPksk_content());
        }else{
            viewHolder.textViewUserMsg.setText("信息：");
        }
        if(locationData.getPksk_sendaddress()!=null && !"".equals(locationData.getPksk_sendaddress())&& !"null".equals(locationData.getPksk_sendaddress())){
            viewHolder.textViewUserAdd.setText("地址："+locationData.getPksk_sendaddress());
        }else{
            viewHolder.textViewUserAdd.setText("地址：");
        }
        // The listener captures this position's final locationData, so each icon sends the mobile
        // number of its own row.
        viewHolder.imageCallMbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity)context).runCallFunctionInHandler(Global.CALL_CALL_USER_MLBL_ONCLICK, locationData.getMobile());
            }
        });

        return view;
    }
    public ArrayList<LocationData> getLocationDatas() {
        return locationDatas;
    }
    public void setLocationDatas(ArrayList<LocationData> locationDatas) {
        this.locationDatas = locationDatas;
    }
    public static class ViewHolder{
        public LocationData locationData;
        public TextView textViewKdUserName;
        public TextView textViewUserMbl;
        public TextView textViewUserMsg;
        public TextView textViewUserAdd;
        public ImageView imageCallMbl;
    }
    @Override
    public void onClick(View v) {
        // Each row view built by getView carries a ViewHolder tag, so this cast holds for rows
        // from this adapter, and the Context must be a BaseActivity for the call that follows.
        ViewHolder vh = (ViewHolder) v.getTag();
        ((BaseActivity)context).runCallFunctionInHandler(Global.CALL_NEAR_KD_ITEM_ONCLICK, vh.locationData);
    }
}
