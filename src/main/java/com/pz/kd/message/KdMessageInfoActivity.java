/*
 * Shows the chat thread for one group, shows the parcel linked to it, and sends text or picture
 * messages into the thread. Each server request sets param_ and type, then starts a thread from
 * runnable(). That thread does a blocking GET and posts the body back to handler with what -1, and
 * handler picks how to read the reply by type and often fires the next request. On create the
 * chain runs group data (2), then all messages (3), then parcel details (4). A sent text (0) or a
 * finished picture upload fetches new messages (13), which are appended.
 */
package com.pz.kd.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevio.xiaoshiqy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.MyPreference;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Chat screen for one group keyed by pzmgg_uiid, or by its parcel's pkst_noid. All server calls share one background runnable
 * and one handler; each request takes its kind from the field type and hands it on in the message.
 */
public class KdMessageInfoActivity extends Activity implements UploadUtil.OnUploadProcessListener{
	/**
	 * Set to this activity in onCreate, before any request can run, because both the worker
	 * threads and the view inflation read it.
	 */
	private Context mContext = null;
	private LinearLayout messagelist = null;
	private EditText message = null;
	
	/**
	 * Starts from the intent extra, and showGroupInfo may replace it with the value the server
	 * returns. Later requests and the upload use whichever value is current.
	 */
	private String pzmgg_uiid = "";
	private String pkst_noid = "";
	/**
	 * Query tail for the next GET. Each request method overwrites it just before calling
	 * runnable(), which copies it.
	 */
	private String param_;
	/**
	 * Takes param_ and type when the request starts. Results always come back as what == -1 with
	 * the body under "value" and the request's type under "type".
	 */
	private Runnable runnable() {
		// Both values are copied into finals here, so a request keeps its own query and kind even
		// if another request overwrites the fields before this thread runs.
		final int type = this.type;
		final String param_ = this.param_;
		return new Runnable() {

		@Override
		public void run() {
			// Runs on the new worker thread and blocks on the network. The work-mode preference is
			// passed along so ServerUtil can choose the server.
			String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value",return_data_);
			data.putInt("type", type);
			msg.setData(data);
			msg.what = -1;
			handler.sendMessage(msg);
		}
	};
	}
	/**
	 * Request kinds read by the handler: 0 is a sent text, 2 is group data, 3 is the full message
	 * list, 4 is parcel details and 13 is new messages. It defaults to 0 until a request sets it.
	 */
	private int type = 0;
	/**
	 * Runs on the main thread. Upload codes 11 to 15 are handled by the switch, and only -1
	 * reaches the block below. A -1 reply is read according to the type of the request that it
	 * answers.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) { 
				// The handler was created on the main thread, so these cases update views safely.
				// The upload callbacks only supply the numbers, in arg1.
				switch (msg.what) {
				case TO_UPLOAD_FILE:
					toUploadFile();
					break;
				case UPLOAD_FILE_DONE:
					// A finished picture upload fetches the new messages, so the sent picture
					// appears in the list.
					requestNewMessageDataWaitToRead();
					break;
				case UPLOAD_INIT_PROCESS:
					progressBar.setMax(msg.arg1);
					break;
				case UPLOAD_IN_PROCESS:
					progressBar.setProgress(msg.arg1);
					break;
				}
				// The -1 test below runs after the switch and is independent of it. No switch case
				// uses -1, so a message takes at most one of the two paths.
				super.handleMessage(msg);
				if (msg.what == -1) {
					 
					String return_data_ = msg.getData().getString("value");
					int type = msg.getData().getInt("type");
					Log.d("com.pz.kd", "return_data_===="+return_data_);
						if (type==0) {
							// The input box is cleared only when the reply reports success. The
							// new-message fetch runs either way, so nothing that reached the
							// server is missed.
							if (MessageUtil.showToastReturnSucess(return_data_,mContext)) {
								message.setText("");
							}
							requestNewMessageDataWaitToRead();
						} else if (type==2) {
							return_data_ = MessageUtil.noShowToastAndReturnData(return_data_,mContext);
							// showGroupInfo may update pzmgg_uiid first, and the full message
							// request that follows uses the updated value.
							showGroupInfo(return_data_);
							requestAllMessageData();
						} else if (type==3) {
							return_data_ = MessageUtil.noShowToastAndReturnData(return_data_,mContext);
							showMoreMessageInfo(return_data_);
							// Parcel details are fetched only while the phone field is still
							// empty, that is, not yet filled by an earlier type-4 reply. With no
							// usable pkst_noid the parcel panel is hidden instead.
							if ("".equals(((TextView)findViewById(R.id.pkst_mobile)).getText().toString())) {
								// The string "null" counts as missing too, since an absent value
								// may arrive as that text. The null check comes last, but
								// "".equals(null) and "null".equals(null) are both false, so a
								// null still ends in the else.
								if (!"".equals(pkst_noid) && !"null".equals(pkst_noid) && pkst_noid!=null) {
									requestKdData(pkst_noid);
								}else{
									findViewById(R.id.view_message_kd).setVisibility(View.GONE);
								}
							}
						} else if (type==4) {
							return_data_ = MessageUtil.noShowToastAndReturnData(return_data_,mContext);
							showKdInfo(return_data_);
						} else if (type==13) {
							return_data_ = MessageUtil.noShowToastAndReturnData(return_data_,mContext);
							// New messages are appended to the list and not rebuilt, unlike type
							// 3.
							showAddMessageInfo(return_data_);
						}
				}
		} 
	};
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mContext = this;
	    setContentView(R.layout.view_message_info);

	    Intent intent = getIntent();
	    // Either extra may be null. The request URLs then carry the text "null", because string
	    // concatenation prints it that way.
	    pzmgg_uiid = intent.getStringExtra("pzmgg_uiid");
	    pkst_noid = intent.getStringExtra("pkst_noid");
	    Log.d("com.pz.kd", "pkst_noid="+pkst_noid);
	    Log.d("com.pz.kd", "pzmgg_uiid="+pzmgg_uiid);
	    initview();
	    initkdview();
	    inituploads();
	    // Starts the request chain described above. Everything after this point happens in handler
	    // replies.
	    requestGroupData();
	    // The thread policy only logs disk and network use on the main thread. The VM policy logs
	    // leaked SQLite or closeable objects and then kills the process.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
		        .penaltyLog()
		        .build();
	    	StrictMode.setThreadPolicy(policy);
	    	
	    	StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
	        .detectLeakedSqlLiteObjects()
	        .detectLeakedClosableObjects()
	        .penaltyLog()
	        .penaltyDeath()
	        .build();
	    	StrictMode.setVmPolicy(vmPolicy);  
	}

	private void initview() {
		messagelist = (LinearLayout)findViewById(R.id.messagelist);
		message = (EditText)findViewById(R.id.message);
		
		findViewById(R.id.sendmessage).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendmessage();
			}
		});
		findViewById(R.id.sendpic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SelectPicActivity.class);
				// SelectPicActivity returns the chosen file path, which onActivityResult then
				// uploads.
				startActivityForResult(intent, TO_SELECT_PHOTO);
			}
		});
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	private void sendmessage() {
		// Sends a text message (pzm_type 1) to the group. The typed text is URL-encoded so
		// characters such as & or spaces cannot break the query.
		param_ = "&class=com.pz.pzmg_message.PzmgMessageAction&method=SendOneMessageToGroupOrUser"+"&pzmgg_uiid="+pzmgg_uiid+"&pzm_type="+1+"&pzm_content="+encodeParam(message.getText().toString())+
		ServerUtil.addparams(mContext);
		type = 0;
		new Thread(runnable()).start();
	}

	/**
	 * URL-encodes a query value as UTF-8, so "a b&c" becomes "a+b%26c". UTF-8 is always supported,
	 * so the exception branch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void requestNewMessageDataWaitToRead() {
		// Asks the server only for messages not yet read, and the handler appends the reply (type
		// 13) to the existing list.
		param_ = "&class=com.pz.pzmg_message.PzmgMessageAction&method=requestNewMessageDataWaitToRead&pzmgg_uiid="+pzmgg_uiid+
		ServerUtil.addparams(mContext);
		type = 13;
		new Thread(runnable()).start();
	}
	
	/**
	 * type must be set before runnable() is called, which takes it along to the handler.
	 */
	private void requestGroupData(){
		param_ = "&class=com.pz.pzmg_group.PzmgGroupAction&method=requestGroupData&pzmgg_uiid="+pzmgg_uiid+"&pkst_noid="+pkst_noid+ServerUtil.addparams(mContext);
		type = 2;
		new Thread(runnable()).start();
	}
	private List<Map<String,String>> list = null;
	
	/**
	 * Parses the group reply into rows. For each row it overwrites pkst_noid and pzmgg_uiid, so
	 * with several rows the last one wins. An empty list leaves the intent values and the title
	 * untouched.
	 */
	private void showGroupInfo(String dataString) {
		try {
			Log.d("com.pz.kd", "dataString===="+dataString);
			list = JsonHelper.toMapList(dataString);
			Log.d("com.pz.kd", "list.size()===="+list.size());
			for (int i = 0; i < list.size(); i++) {
				Map<String,String> mydatamap = list.get(i);
				// The group's pzmgg_param_value is taken as the parcel number used later by
				// requestKdData.
				pkst_noid = mydatamap.get("pzmgg_param_value");
				pzmgg_uiid = mydatamap.get("pzmgg_uiid");
				Log.d("com.pz.kd", "pkst_noid="+pkst_noid);
				Log.d("com.pz.kd", "pzmgg_uiid="+pzmgg_uiid);

				Log.d("com.pz.kd", "mydatamap.get(pzmgg_param_value)===="+mydatamap.get("pzmgg_param_value"));
				TextView pzm_title = (TextView)findViewById(R.id.pzm_title);
				TextView pzm_content = (TextView)findViewById(R.id.pzm_content);
				pzm_title.setText(mydatamap.get("pzmgg_title"));
				pzm_content.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the group's whole history. The reply (type 3) replaces every message view.
	 */
	private void requestAllMessageData() {
		param_ = "&class=com.pz.pzmg_message.PzmgMessageAction&method=requestAllMessageData&pzmgg_uiid="+pzmgg_uiid+ServerUtil.addparams(mContext);
		type = 3;
		new Thread(runnable()).start();
	}
	
	private List<Map<String,String>> messlist = null;
	private List<Map<String,String>> addMesslist = null;
	private ScrollView scrollviewlist = null;
	private void showMoreMessageInfo(String dataString) {
		try {
			// The list is cleared first, so a repeated full load does not duplicate messages.
			messagelist.removeAllViews();
			messlist = JsonHelper.toMapList(dataString);
			if (scrollviewlist==null) {
				scrollviewlist = (ScrollView)findViewById(R.id.scrollviewlist);
			}
			for (int i = 0; i < messlist.size(); i++) {
				Map<String,String> mydatamap = messlist.get(i);
				addMessageInfo(mydatamap,i);
			}
			if (messlist.size()>0) {
				// The scroll is posted so it runs after the new views are laid out. Scrolling at
				// once would stop short of the last message.
				scrollviewlist.post(new Runnable() {  
				    
					@Override  
				     public void run() {  
						scrollviewlist.fullScroll(ScrollView.FOCUS_DOWN);  
				       }  
				   });  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as showMoreMessageInfo but without clearing, so rows are added below the messages
	 * already shown.
	 */
	private void showAddMessageInfo(String dataString) {
		try {
			if (scrollviewlist==null) {
				scrollviewlist = (ScrollView)findViewById(R.id.scrollviewlist);
			}
			addMesslist = JsonHelper.toMapList(dataString);
			for (int i = 0; i < addMesslist.size(); i++) {
				Map<String,String> mydatamap = addMesslist.get(i);
				addMessageInfo(mydatamap,i);
			}
			if (addMesslist.size()>0) {
				scrollviewlist.post(new Runnable() {  
				    
					@Override  
				     public void run() {  
						scrollviewlist.fullScroll(ScrollView.FOCUS_DOWN);  
				       }  
				   });  
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Builds one message row, using the right-hand layout when the sender equals the current user
	 * ID and the left-hand layout otherwise. It silently skips a null row or one without a sender.
	 */
	private void addMessageInfo(Map<String, String> mydatamap,int i) {
		if (mydatamap==null || mydatamap.get("pzm_senduser")==null) {
			return;
		}
		View view = null;
		if (mydatamap.get("pzm_senduser").equals(MyPreference.getInstance(mContext).getCurrentUserID())) {
			view = View.inflate(mContext, R.layout.view_message_info_item_right, null);
		}else{
			view = View.inflate(mContext, R.layout.view_message_info_item_left, null);
		}
		// i is the index within the current batch, so the first row of every batch, full or
		// appended, gets id 3000.
		view.setId(i+3000);
		TextView pzm_title = (TextView)view.findViewById(R.id.pzm_title);
		TextView pzm_senduser = (TextView)view.findViewById(R.id.pzm_senduser);
		TextView pzm_content = (TextView)view.findViewById(R.id.pzm_content);
		final ImageView pzm_content_image = (ImageView)view.findViewById(R.id.pzm_content_image);
		TextView pzm_time = (TextView)view.findViewById(R.id.pzm_time);

		pzm_title.setText(mydatamap.get("name"));
		// Type 1 shows text and type 2 shows a picture. Any other type is shown as text as well.
		if ("1".equals(mydatamap.get("pzm_type"))) {
			pzm_content.setText(mydatamap.get("pzm_content"));
			pzm_content.setVisibility(View.VISIBLE);
			pzm_content_image.setVisibility(View.GONE);
		}else if ("2".equals(mydatamap.get("pzm_type"))) {
			pzm_content.setVisibility(View.GONE);
			pzm_content_image.setVisibility(View.VISIBLE);
			final String imageUrl;
			String pzm_content1 = mydatamap.get("pzm_content").replaceAll("\\\\", "/");
			if (SysPreference.getInstance(mContext).isWorkTestModel()!=null && "1".equals(SysPreference.getInstance(mContext).isWorkTestModel()) ) {
				imageUrl = "http://www.courier-app.example"+pzm_content1;
			}else if (SysPreference.getInstance(mContext).isWorkTestModel()!=null && "2".equals(SysPreference.getInstance(mContext).isWorkTestModel()) ) {
				imageUrl = "http://www.courier-app.example"+pzm_content1;
			}else{
				imageUrl = "http://www.courier-app.example"+pzm_content1;
			}
			// Uses the shared options built in inituploads, so this relies on inituploads having
			// run in onCreate.
			ImageLoader.getInstance().displayImage(imageUrl, pzm_content_image, options);
			pzm_content_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PictureViewFra.class);
					Bundle bundle = new Bundle();
					bundle.putString("imageUrl", imageUrl);
					intent.putExtras(bundle);
					// Tapping the picture opens PictureViewFra with the same URL for a full view.
					startActivityForResult(intent, 0);
				}
			});
		}else{
			pzm_content.setText(mydatamap.get("pzm_content"));
			pzm_content.setVisibility(View.VISIBLE);
			pzm_content_image.setVisibility(View.GONE);
		}
		pzm_time.setText(mydatamap.get("pzm_time"));
		messagelist.addView(view);
	}
 
	private void requestKdData(String pkst_noid) {
		// The parameter shadows the field. It is the value taken from the caller.
		param_ = "&class=com.pz.pz_kd_something.Pz_kd_somethingA&method=findKdSomethingForClient&pkst_noid="+pkst_noid;
		type = 4;
		// The thread starts only for a usable number. Otherwise type is still set to 4, but no
		// request runs.
		if (!"".equals(pkst_noid) && pkst_noid!=null && !"null".equals(pkst_noid)) {
			new Thread(runnable()).start();
		}
	}
	
	private void initkdview() {
		findViewById(R.id.pkst_noid).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The parcel details rows rl_2 to rl_5 toggle together, and rl_2's visibility
				// decides which way.
				if (findViewById(R.id.rl_2).getVisibility()==View.GONE) {
					showkdinfo();
				}else{
					hiddenkdinfo();
				}
			}
		});
	}
	
	/**
	 * Fills the parcel panel from a single JSON object. The numeric state codes 1 to 4 choose
	 * fixed labels, and any other code shows a fallback label.
	 */
	private void showKdInfo(String dataString) {
		try {
			Map<String, String> datamap_ = JsonHelper.toMap(dataString);

			((TextView)findViewById(R.id.pkst_noid)).setText(datamap_.get("pkst_noid"));
			((TextView)findViewById(R.id.pkst_mobile)).setText(datamap_.get("pkst_mobile"));
			((TextView)findViewById(R.id.pkst_mobile)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts a phone call to the number currently shown, read when tapped and not
					// when bound. This needs the call permission.
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+((TextView)findViewById(R.id.pkst_mobile)).getText().toString()));
	                mContext.startActivity(i);
				}
			});
			((TextView)findViewById(R.id.pkst_time)).setText(datamap_.get("pkst_time"));
			if ("1".equals(datamap_.get("pkst_state"))) {
				((TextView)findViewById(R.id.pkst_state)).setText("正常派件中");
			}else if ("2".equals(datamap_.get("pkst_state"))) {
				((TextView)findViewById(R.id.pkst_state)).setText("标记滞留");
			}else if ("3".equals(datamap_.get("pkst_state"))) {
				((TextView)findViewById(R.id.pkst_state)).setText("问题件退回");
			}else if ("4".equals(datamap_.get("pkst_state"))) {
				((TextView)findViewById(R.id.pkst_state)).setText("派件完成");
			}else{
				((TextView)findViewById(R.id.pkst_state)).setText("未知状态");
			}
			
			// Freight and cash-on-delivery rows are hidden when their value is "0". Any other
			// value, including a missing one, shows the row.
			if ("0".equals(datamap_.get("pkst_pay_freight"))) {
				findViewById(R.id.rl_6).setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.pkst_pay_freight)).setText(datamap_.get("pkst_pay_freight"));
				findViewById(R.id.rl_6).setVisibility(View.VISIBLE);
			}
			if ("0".equals(datamap_.get("pkst_collection_delivery"))) {
				findViewById(R.id.rl_7).setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.pkst_collection_delivery)).setText(datamap_.get("pkst_collection_delivery"));
				findViewById(R.id.rl_7).setVisibility(View.VISIBLE);
			}
			
			TextView pkst_if_readed = ((TextView)findViewById(R.id.pkst_if_readed));
			// An unconfirmed parcel ("0") gets red text and the details expanded. "1" or anything
			// else collapses them.
			if ("0".equals(datamap_.get("pkst_if_readed"))) {
				pkst_if_readed.setTextColor(Color.rgb(255, 0, 0));
				pkst_if_readed.setText("快递信息未确认");
				showkdinfo();
			}else if ("1".equals(datamap_.get("pkst_if_readed"))) {
				pkst_if_readed.setText("快递信息已确认");
				hiddenkdinfo();
			}else{
				pkst_if_readed.setText("未知信息确认状态");
				hiddenkdinfo();
			}
			((TextView)findViewById(R.id.pkst_stay_hours)).setText("0天");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void hiddenkdinfo() {
		findViewById(R.id.rl_2).setVisibility(View.GONE);
		findViewById(R.id.rl_3).setVisibility(View.GONE);
		findViewById(R.id.rl_4).setVisibility(View.GONE);
		findViewById(R.id.rl_5).setVisibility(View.GONE);
	}
	private void showkdinfo() {
		findViewById(R.id.rl_2).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_3).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_4).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_5).setVisibility(View.VISIBLE);
	}
 
	/**
	 * Handler codes for the upload flow, kept apart from the -1 request replies. TO_SELECT_PHOTO
	 * is instead the request code for the photo picker.
	 */
	protected static final int TO_UPLOAD_FILE = 11;
	protected static final int UPLOAD_FILE_DONE = 12;
	public static final int TO_SELECT_PHOTO = 13;
	private static final int UPLOAD_INIT_PROCESS = 14;
	private static final int UPLOAD_IN_PROCESS = 15;
	  /**
	   * Path and query appended to the server base in toUploadFile. The server method is the same
	   * one a text message uses.
	   */
	  private static  String requestURL = "/bplat/serviceEntrance.pz?1=1&class=com.pz.pzmg_message.PzmgMessageAction&method=SendOneMessageToGroupOrUser";
	    private ProgressDialog progressDialog;
	    private ProgressBar progressBar;
	    private String picPath = null;
	    private DisplayImageOptions options = null;
	    protected ImageLoader imageLoader = null;
	    /**
	     * Sets up the upload progress widgets and the image options used for every picture
	     * message: a placeholder image for loading, empty or failed loads, memory and disk
	     * caching, and RGB_565 to halve bitmap memory.
	     */
	    private void inituploads() {
	    	progressDialog = new ProgressDialog(this);
	    	progressBar = (ProgressBar)findViewById(R.id.progressBar1);
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_picture)
			.showImageForEmptyUri(R.drawable.default_picture).showImageOnFail(R.drawable.default_picture)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(20)).displayer(new FadeInBitmapDisplayer(100)).build();

	        imageLoader = ImageLoader.getInstance();
		}

		@Override
	    protected void onActivityResult(int requestCode, int resultCode,
	            Intent data) {
	        // Only a successful photo pick is handled. A cancelled pick leaves picPath as it was
	        // and uploads nothing.
	        if (resultCode == RESULT_OK) {
	            switch (requestCode) {
	            case TO_SELECT_PHOTO:
	                picPath = data.getStringExtra("photo_path");
	                // The upload is started through the handler, so toUploadFile and its progress
	                // dialog run on the main thread.
	                handler.sendEmptyMessage(TO_UPLOAD_FILE);
	                break;
	            default:
	                break;
	            }
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
		
		/**
		 * Inserts bitmap as an image span over iconStr at the cursor. For a 100x50 bitmap the
		 * bounds are (2, 0, 120, 70), so the image is drawn with 20 pixels of padding.
		 */
		private void insetImage(String iconStr, Bitmap bitmap ){
	        Editable et = message.getEditableText();
	        int start = message.getSelectionStart();
	        SpannableString spanStr = new SpannableString(iconStr);
	        Drawable drawable = new BitmapDrawable(bitmap);
	        ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE); 
	        spanStr.setSpan(span, 0, spanStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        drawable.setBounds(2, 0,drawable.getIntrinsicWidth()+20, drawable.getIntrinsicHeight()+20); 
	        	et.insert(start, spanStr);
	    }
		
		/**
		 * Posts the picture as a type-2 message to requestURL on the work mode's server, with user and department
		 * fields. Progress and completion come back through the listener callbacks below.
		 */
		private void toUploadFile() {
			progressDialog.setMessage("正在上传文件...");
			progressDialog.show();
			String fileKey = "img";
			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil.setOnUploadProcessListener(this);
    		Map<String, String> params = new HashMap<String, String>();
			params.put("currentuserid", MyPreference.getInstance(mContext).getCurrentUserID());
			params.put("sbd_ref_uiid", MyPreference.getInstance(mContext).getCurrentUserDept());
			params.put("current_select_dept_uiid", MyPreference.getInstance(mContext).getCurrentSelectDeptId());
			params.put("pzmgg_uiid", pzmgg_uiid);
			params.put("pzm_content", "");
			params.put("pzm_type", "2");

            // The target is the server base chosen by work mode plus requestURL. The file goes
            // under the form field "img", with the params as the other fields.
            uploadUtil.uploadFile( picPath,fileKey, ServerUtil.getRequeString(SysPreference.getInstance(mContext).isWorkTestModel())+requestURL, params);
		}
		
	    /**
	     * Hand-built multipart POST of a single file under form field "file1", named newName, with
	     * boundary "*****". The server's reply, or the exception, is shown in a dialog.
	     */
	    private void uploadFile( String uploadFile,String actionUrl,String newName) 
	    { 
		        String end = "\r\n"; 
		        String twoHyphens = "--"; 
		        String boundary = "*****"; 
		        try 
		        { 
		            URL url = new URL(actionUrl); 
		            HttpURLConnection con=(HttpURLConnection)url.openConnection(); 
		            con.setDoInput(true); 
		            con.setDoOutput(true); 
		            con.setUseCaches(false); 
		            con.setRequestMethod("POST"); 
		            con.setRequestProperty("Connection", "Keep-Alive"); 
		            con.setRequestProperty("Charset", "UTF-8"); 
		            con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary); 
		            DataOutputStream ds = 
		              new DataOutputStream(con.getOutputStream()); 
		            ds.writeBytes(twoHyphens + boundary + end); 
		            ds.writeBytes("Content-Disposition: form-data; " + 
		                          "name=\"file1\";filename=\"" + 
		                          newName +"\"" + end); 
		            ds.writeBytes(end);   
		            FileInputStream fStream = new FileInputStream(uploadFile); 
		            int bufferSize = 1024; 
		            byte[] buffer = new byte[bufferSize]; 
		            int length = -1; 
		            // Copies the file in 1024-byte chunks, and the last chunk writes only the
		            // bytes actually read.
		            while((length = fStream.read(buffer)) != -1) 
		            { 
		              ds.write(buffer, 0, length); 
		            } 
		            ds.writeBytes(end); 
		            // The closing boundary carries two trailing hyphens, which marks the end of
		            // the multipart body.
		            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);  
		            fStream.close(); 
		            ds.flush();  
		            InputStream is = con.getInputStream(); 
		            int ch; 
		            StringBuffer b =new StringBuffer(); 
		            while( ( ch = is.read() ) != -1 ) b.append( (char)ch ); 
		           showDialog("上传成功"+b.toString().trim());
		            ds.close(); 
		        } 
		        catch(Exception e) 
		        { 
		        	showDialog("上传失败"+e);
		        } 
		    } 

		@Override
		public void onUploadDone(int responseCode, String message) {
			progressDialog.dismiss();
			Message msg = Message.obtain();
			msg.what = UPLOAD_FILE_DONE;
			msg.arg1 = responseCode;
			msg.obj = message;
			handler.sendMessage(msg);
		}

		@Override
		public void onUploadProcess(int uploadSize) {
			Message msg = Message.obtain();
			msg.what = UPLOAD_IN_PROCESS;
			msg.arg1 = uploadSize;
			handler.sendMessage(msg);
		}

		@Override
		public void initUpload(int fileSize) {
			Message msg = Message.obtain();
			msg.what = UPLOAD_INIT_PROCESS;
			msg.arg1 = fileSize;
			
			handler.sendMessage(msg);
		}
		
		/**
		 * Shows mess in a simple alert. The button's listener is empty, and the dialog closes on
		 * the tap.
		 */
		private void showDialog(String mess) {  
			new AlertDialog.Builder(mContext).setTitle("Message")   
			.setMessage(mess)   
			  .setNegativeButton("确定", new DialogInterface.OnClickListener() {   
        
        public void onClick(DialogInterface dialog, int which) {   
        	 }   
  }).show(); 
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

}
