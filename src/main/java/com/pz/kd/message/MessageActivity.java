/*
 * Shows a message screen that fetches lists from a server on background threads and fills three
 * LinearLayouts: top, ad and bottom. Each request sets param_ and type, then starts a thread built
 * by runnable(). That thread calls ServerUtil.executeGet and posts the reply to handler with what
 * equal to type. Replies are routed by that code: 3 stores the category list and then asks for
 * questions, 12 draws questions and then asks for ads, 13 draws ads, and 2 draws messages for the
 * chosen category. onResume resets the selection to a fixed resource string and starts the 3, 12,
 * 13 chain. A popup built from typelist switches category, and clicked rows find their data by
 * subtracting a base offset from their view id.
 */
package com.pz.kd.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevio.xiaoshiqy.R;
import com.pz.kd.question.QuestionInfoAddActivity;
import com.pz.kd.util.AsyncBitmapLoader;
import com.pz.kd.util.AsyncBitmapLoaderHttpUtils;
import com.pz.kd.util.JsonHelper;
import com.pz.kd.util.MessageUtil;
import com.pz.kd.util.ServerUtil;
import com.pz.kd.util.SysPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// 消息通知
public class MessageActivity extends Activity implements OnClickListener {

    /**
     * Request code for the message detail screen; onActivityResult matches it and shows the
     * returned "result" extra as a toast.
     */
    private static final int KD_USER_DEAL = 0x001;
    /**
     * Reply code for the next request: 2 messages, 3 categories, 12 questions, 13 ads, and 0 for
     * the browse log, which no handler case matches, so that reply is dropped.
     */
    private int type = 0;
    /**
     * Built anew by each showpopview call; stays null until the first one, so every check tests
     * null before isShowing.
     */
    private PopupWindow popupwindow;
    private RelativeLayout button;
    /**
     * Overlay made visible while the popup is up and set to GONE when the popup is dismissed.
     */
    private FrameLayout frame;
    private ImageView imageView2;
    EditText searchvalue = null;
    private AsyncBitmapLoader asyncBitmapLoader;
    LinearLayout messagetoplist = null;
    LinearLayout messageguanggaolist = null;
    LinearLayout messagebottonlist = null;
    /**
     * The field values are copied into finals when the Runnable is built, so a later request that
     * overwrites param_ or type cannot change what an already created thread sends or how its
     * reply is routed; callers must set both fields before calling this.
     */
    Runnable runnable() {
        final int type = this.type;
        final String param_ = this.param_;
        return new Runnable() {

        @Override
        public void run() {
            // Runs off the main thread; the reply string goes to the handler unchanged under the
            // key "value".
            String return_data_ = ServerUtil.executeGet(param_, SysPreference.getInstance(mContext).isWorkTestModel());
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", return_data_);
            msg.setData(data);
            // what carries the copied type, and the handler's switch uses it to pick how the reply
            // is drawn.
            msg.what = type;
            handler.sendMessage(msg);
        }
    };
    }
    /**
     * Created during field initialisation with no Looper argument, so it is bound to the thread
     * that builds the activity; handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String return_data_ = data.getString("value");
            switch (msg.what) {
                case 2:
                    // Each case passes the raw reply through MessageUtil.noShowToastAndReturnData
                    // before parsing or drawing it.
                    return_data_ = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
                    showSearchData(return_data_);
                    break;
                case 3:
                    return_data_ = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
                    try {
                        // If parsing throws, typelist keeps its earlier contents, and the question
                        // request below still runs.
                        typelist = JsonHelper.toMapList(return_data_);
                        typelist.size();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The question list loads right after the categories, because the selection
                    // reset in onResume is the default entry.
                    refreshQuestionlist();
                    break;
                case 12: //小时吐槽
                    return_data_ = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
                    show_tucao_xiaoshi(return_data_);
                    // Ads are requested only after questions have been drawn, which gives the
                    // order categories, then questions, then ads.
                    get_guanggao_info();
                    break;
                case 13:// 广告位
                    return_data_ = MessageUtil.noShowToastAndReturnData(return_data_, mContext);
                    showguanggao(return_data_);
                    break;
            }
        }

    };
    private Context mContext;
    /**
     * Holds either a pzmgt_uiid from typelist or the default resource string; the add button and
     * the popup highlight compare it against that string to tell whether the default entry is
     * selected.
     */
    private String currenttypeuiid = "";
    private String currenttypetitle = "";
    private TextView typetitle = null;
    private LinearLayout _LinearLayout = null;
    private ArrayList<String> typedataList = new ArrayList<String>();
    /**
     * Server categories in popup row order; row ids 5000+index index into this list.
     */
    private List<Map<String, String>> typelist = new ArrayList<Map<String, String>>();
    /**
     * pzmgg_uiid of each drawn message in row order; a row with id 2000+index reads its entry
     * here.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private List<Map<String, String>> list = null;
    private String param_;
    /**
     * Last parsed question reply; it is drawn again as it stands if a later parse fails.
     */
    private List<Map<String, String>> questionlist = new ArrayList<Map<String, String>>();
    /**
     * Parsed ads; ad rows with id 1000+index index into this list.
     */
    private List<Map<String, String>> guanggaolist = new ArrayList<Map<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only binds views and listeners; data is fetched in onResume, so each return to the
        // screen reloads it.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.view_message_list);
        searchvalue = (EditText) findViewById(R.id.searchvalue);
        messagetoplist = (LinearLayout) findViewById(R.id.messagetoplist);
        messageguanggaolist = (LinearLayout) findViewById(R.id.messageguanggaolist);
        messagebottonlist = (LinearLayout) findViewById(R.id.messagebottonlist);
        button = (RelativeLayout) findViewById(R.id.message_more);
        button.setOnClickListener(this);
        frame = (FrameLayout) findViewById(R.id.frame_1);

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        View imageView1 = findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);
        View btn_add_new_message = findViewById(R.id.btn_add_new_message);
        btn_add_new_message.setOnClickListener(this);
        View btn_message_search = findViewById(R.id.btn_message_search);
        btn_message_search.setOnClickListener(this);
        typetitle = (TextView) findViewById(R.id.typetitle);
        // One loader serves the whole activity and is used only for ad images.
        asyncBitmapLoader = new AsyncBitmapLoader();
    }

    public void onResume() {
        super.onResume();

        // The default entry uses the same resource string as both id and title; every resume
        // discards a category picked earlier.
        currenttypeuiid = getResources().getString(R.string.message_type_title_xiaoshi);
        currenttypetitle = getResources().getString(R.string.message_type_title_xiaoshi);
        typetitle.setText(currenttypetitle);
        // Starts the request chain.
        refreshTypeData();

    }

    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Any exception here, for example from reading extras, is printed and dropped.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case KD_USER_DEAL:
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        Toast.makeText(mContext, bundle.getString("result"), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the popup layout and shows it near the top centre; row contents are filled only
     * after the window exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initmPopupWindowView() {
        // 获取自定义布局的视图
        View customView = getLayoutInflater().inflate(R.layout.view_message_popupview, button,
                false);
        // Fixed size of 430 by 520 pixels.
        popupwindow = new PopupWindow(customView, 430, 520);// 创建PopupWindow实例
        // 在顶部居中的指定位置显示
        popupwindow.showAtLocation(button, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);

        // The row container is kept in a field so showMessTypeData can refill it.
        _LinearLayout = (LinearLayout) customView.findViewById(R.id.popuprelativelayout);
        showMessTypeData();

    }

    /**
     * Requests active categories (pzmgt_state=1, ordered by pzmgt_order), filtered by the encoded
     * search text; ServerUtil.addparams appends the shared parameters.
     */
    private void refreshTypeData() {

        param_ = "&class=com.pz.bplat.service.DataServices&method=getDataList&searchvalue=" + ServerUtil.encodeParam(searchvalue.getText().toString()) + "&tablename=pzmg_type&searchfield=pzmgt_uiid,pzmgt_title&wherefield0=pzmgt_state&wherevalue0=1&orderfield0=pzmgt_order" + ServerUtil.addparams(mContext);
        type = 3;
        // param_ and type are already set, so runnable() copies the category request with code 3.
        new Thread(runnable()).start();
    }

    private void showMessTypeData() {
        // Clears old rows so that reopening the popup does not repeat them.
        _LinearLayout.removeAllViews();


        // The default entry is always the first row, ahead of the server categories.
        initxiaoshitucao(_LinearLayout);

        for (int index = 0; index < typelist.size(); index++) {
            final Map<String, String> mydatamap = typelist.get(index);

            typedataList.add(mydatamap.get("pzmgt_uiid"));

            View popitemview = View.inflate(mContext, R.layout.view_message_popupview_item, null);
            ImageView pzmt_iv = (ImageView) popitemview.findViewById(R.id.pzmt_iv);
            // A red icon marks the row whose uiid matches the current selection; all other rows
            // get grey.
            if (TextUtils.equals(mydatamap.get("pzmgt_uiid"), currenttypeuiid)) {
                pzmt_iv.setImageResource(R.drawable.view_message_popupview_red);
            } else {
                pzmt_iv.setImageResource(R.drawable.view_message_popupview_grey);
            }
            TextView pzmgt_title = (TextView) popitemview.findViewById(R.id.pzmgt_title);

            pzmgt_title.setText(mydatamap.get("pzmgt_title"));
            // The id encodes the row position. For example, the third category gets 5002, and a
            // click reads typelist.get(5002 - 5000) = typelist.get(2).
            pzmgt_title.setId(5000 + index);
            pzmgt_title.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    currenttypeuiid = typelist.get(v.getId() - 5000).get("pzmgt_uiid");
                    currenttypetitle = typelist.get(v.getId() - 5000).get("pzmgt_title");
                    typetitle.setText(currenttypetitle);
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                        frame.setVisibility(View.GONE);
                    }
                    // A server category loads messages with code 2, whereas the default entry
                    // loads questions.
                    refreshMessageData();
                }
            });
            _LinearLayout.addView(popitemview);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_add_new_message:

                // Posting opens QuestionInfoAddActivity only while the default entry is selected;
                // other categories get a toast.
                if (getResources().getString(R.string.message_type_title_xiaoshi).equals(currenttypeuiid)) {
                    Intent intent = new Intent(this, QuestionInfoAddActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "暂不支持发帖！", Toast.LENGTH_SHORT)
                            .show();
                }

                break;
            case R.id.imageView1:
                Toast.makeText(mContext, "客服联系电话：********", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.message_more:
                // 判断弹出窗口显示操作
                frame.setVisibility(View.INVISIBLE);
                if (popupwindow != null && popupwindow.isShowing()) {

                    hiddenpopview();
                } else {


                    showpopview();

                }

                break;
            case R.id.btn_message_search:

                // Searching re-queries messages for the current category; with the default entry
                // selected, the resource string is sent as pzmgt_ref_uiid.
                refreshMessageData();
                break;
            default:
                hiddenpopview();
                break;
        }
    }

    private void refreshMessageData() {


        // Requests messages whose category matches currenttypeuiid, filtered by the encoded search
        // text.
        param_ = "&class=com.pz.pzmg_group.PzmgGroupAction&method=requestmymessage&searchvalue=" + ServerUtil.encodeParam(searchvalue.getText().toString()) + "&pzmgt_ref_uiid=" + currenttypeuiid + ServerUtil.addparams(mContext);
        type = 2;
        new Thread(runnable()).start();

    }

    private void showSearchData(String return_data_) {
        try {
            // The old rows are cleared only after parsing succeeds, so a failed parse leaves the
            // previous messages on screen.
            list = JsonHelper.toMapList(return_data_);
            messagetoplist.removeAllViews();
            messagebottonlist.removeAllViews();
            dataList.clear();
            for (int index = 0; index < list.size(); index++) {
                final Map<String, String> mydatamap = list.get(index);
                dataList.add(mydatamap.get("pzmgg_uiid"));
                View view = View.inflate(mContext, R.layout.view_message_list_item, null);
                // 2000+index lets the shared click handler map the row back to dataList.
                view.setId(2000 + index);
                TextView pzm_title = (TextView) view.findViewById(R.id.pzm_title);
                TextView pzm_content = (TextView) view.findViewById(R.id.pzm_content);
                TextView pzm_senduser = (TextView) view.findViewById(R.id.pzm_senduser);
                TextView pzm_time = (TextView) view.findViewById(R.id.pzm_time);
                pzm_title.setText(mydatamap.get("pzmgg_title"));
                pzm_senduser.setText(mydatamap.get("name"));
                pzm_time.setText(mydatamap.get("pzmgg_create_time"));
                // The list shows fixed placeholder text; the full content is fetched by
                // KdMessageInfoActivity using pzmgg_uiid.
                pzm_content.setText("点击查看通知详细内容");
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageActivity.this, KdMessageInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pzmgg_uiid", dataList.get(v.getId() - 2000) + "");
                        intent.putExtras(bundle);
                        // Its result comes back through onActivityResult under KD_USER_DEAL.
                        startActivityForResult(intent, KD_USER_DEAL);

                    }
                });
                // The first item goes to the top list and the rest to the bottom list; with three
                // items, item 0 is on top and items 1 and 2 are below.
                if (index == 0) {
                    messagetoplist.addView(view);
                } else {
                    messagebottonlist.addView(view);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing unless the popup is showing; otherwise it dismisses it, hides the frame and
     * restores the "more" icon.
     */
    private void hiddenpopview() {
        if (popupwindow != null && popupwindow.isShowing()) {
            popupwindow.dismiss();
            frame.setVisibility(View.GONE);
            imageView2.setImageResource(R.drawable.view_message_icon_more);
        }
    }

    /**
     * Builds a fresh popup each time, so its rows reflect the current typelist and selection.
     */
    private void showpopview() {
        initmPopupWindowView();
        popupwindow.showAsDropDown(button, 0, 5);
        frame.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter shadows the field of the same name; rows are added to the container passed in.
     */
    private void initxiaoshitucao(LinearLayout _LinearLayout) {
        View popitemview1 = View.inflate(mContext, R.layout.view_message_popupview_item, null);
        TextView pzmgt_title1 = (TextView) popitemview1.findViewById(R.id.pzmgt_title);
        ImageView pzmt_iv1 = (ImageView) popitemview1.findViewById(R.id.pzmt_iv);
        // Highlighted when the default entry is selected, using the same comparison as onClick.
        if (getResources().getString(R.string.message_type_title_xiaoshi).equals(currenttypeuiid)) {
            pzmt_iv1.setImageResource(R.drawable.view_message_popupview_red);
        } else {
            pzmt_iv1.setImageResource(R.drawable.view_message_popupview_grey);
        }

        pzmgt_title1.setText(getResources().getString(R.string.message_type_title_xiaoshi));
        pzmgt_title1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                // Selecting the default entry stores the resource string as both id and title.
                currenttypeuiid = getResources().getString(R.string.message_type_title_xiaoshi);
                currenttypetitle = getResources().getString(R.string.message_type_title_xiaoshi);
                typetitle.setText(getResources().getString(R.string.message_type_title_xiaoshi));
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    frame.setVisibility(View.GONE);
                }
                // Reloads questions with code 12, which in turn requests ads again.
                refreshQuestionlist();
            }
        });
        _LinearLayout.addView(popitemview1);
    }

    /**
     * Requests the question list with pqt_type=2; the search text is not sent.
     */
    private void refreshQuestionlist() {

        type = 12;
        param_ = "&class=com.pz.pz_question_info.PzQuestionInfoAction&method=getQuestionInfoList_ForClient&pqt_type=2" + ServerUtil.addparams(mContext);
        new Thread(runnable()).start();
    }

    private void show_tucao_xiaoshi(String return_data_) {
        // Rows are cleared before parsing, so if parsing throws, the previous questionlist is
        // drawn again.
        messagetoplist.removeAllViews();
        messagebottonlist.removeAllViews();
        try {
            questionlist = JsonHelper.toMapList(return_data_);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int index = 0; index < questionlist.size(); index++) {
            final Map<String, String> mydatamap = questionlist.get(index);
            View view = View.inflate(mContext, R.layout.view_kd_question_list_item, null);
            // Without a mobile value the label shows only the name; otherwise it adds characters 7
            // to 10, which are the last four of an 11-character string.
            if (mydatamap.get("mobile") == null) {
                ((TextView) view.findViewById(R.id.textView1)).setText("用户：" + mydatamap.get("name") + "吐槽");
            } else {
                ((TextView) view.findViewById(R.id.textView1)).setText("用户：" + mydatamap.get("name") + " 手机尾号：" + mydatamap.get("mobile").substring(7, 11) + "吐槽");
            }
            ((TextView) view.findViewById(R.id.pqt_title)).setText(mydatamap.get("pqt_title") + " " + mydatamap.get("pqi_suggest"));
            ((TextView) view.findViewById(R.id.pqt_time)).setText(mydatamap.get("pqt_time"));

            ((TextView) view.findViewById(R.id.pqi_answer_time)).setText(mydatamap.get("pqi_answer_time"));
            ((TextView) view.findViewById(R.id.pqi_answer_content)).setText(mydatamap.get("pqi_answer_content"));


            // Uses the same split as messages: the first question goes to the top list and the
            // rest go to the bottom.
            if (index == 0) {
                messagetoplist.addView(view);
            } else {
                messagebottonlist.addView(view);
            }

        }

    }

    /**
     * Requests ads with pad_type=3 and reply code 13.
     */
    private void get_guanggao_info() {
        type = 13;
        param_ = "&class=com.pz.pz_advertisement.PzAdvertisementAction&method=getAdvertisementList_ForClient&pad_type=3" + ServerUtil.addparams(mContext);
        new Thread(runnable()).start();
    }

    private void showguanggao(String return_data_) {
        try {
            // Writes the raw reply to standard output before parsing.
            System.out.println("dataString................." + return_data_);
            guanggaolist = JsonHelper.toMapList(return_data_);
            // Cleared only after a successful parse, so a failed parse keeps the old ads.
            messageguanggaolist.removeAllViews();
            // The first pass draws only entries whose pad_type_guanggao is "1", using the large
            // layout and pad_content_logo, so these always appear above the others whatever the
            // server order.
            for (int index = 0; index < guanggaolist.size(); index++) {
                if ("1".equals((guanggaolist.get(index).get("pad_type_guanggao")))) {
                    View view = View.inflate(mContext, R.layout.view_mguanggao_list_item, null);
                    // The index is the position in the full guanggaolist, not among the drawn
                    // rows, so a click still finds the right entry when some entries are skipped
                    // in this pass.
                    view.setId(1000 + index);// 存储位置信息
                    ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
                    // The image URL is the server base from ServerUtil.getRequeString plus the
                    // logo path; the callback later sets the loaded image passed through
                    // AsyncBitmapLoaderHttpUtils.small with factor 0.5.
                    Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView1, ServerUtil.getRequeString(SysPreference.getInstance(mContext).isWorkTestModel()) + guanggaolist.get(index).get("pad_content_logo"),
                            new AsyncBitmapLoader.ImageCallBack() {
                                @Override
                                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                                    imageView.setImageBitmap(AsyncBitmapLoaderHttpUtils.small(bitmap, 0.5f));
                                }
                            });
                    // When loadBitmap returns null, the default picture is shown until the
                    // callback replaces it.
                    if (bitmap == null) {
                        imageView1.setImageResource(R.drawable.default_picture);
                    } else {
                        imageView1.setImageBitmap(bitmap);
                    }
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Logs the view through a request with code 0, whose reply the handler
                            // ignores; the Runnable copies param_ before a later request can
                            // change it.
                            type = 0;
                            param_ = "&class=com.pz.pz_browse_log.PzBrowseLogAction&method=saveBrowseLogForClient&pad_ref_uiid=" + guanggaolist.get(v.getId() - 1000).get("pad_uiid") + ServerUtil.addparams(mContext);
                            new Thread(runnable()).start();
                            // A non-empty pad_http_url opens through ACTION_VIEW; otherwise
                            // GuanggaoInfoActivity is opened with pad_uiid.
                            if (guanggaolist.get(v.getId() - 1000).get("pad_http_url") != null && !"".equals(guanggaolist.get(v.getId() - 1000).get("pad_http_url"))) {
                                Uri uri = Uri.parse(guanggaolist.get(v.getId() - 1000).get("pad_http_url"));
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            } else {
                                Intent intent = new Intent(MessageActivity.this, GuanggaoInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("pad_uiid", guanggaolist.get(v.getId() - 1000).get("pad_uiid"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                    messageguanggaolist.addView(view);
                }

            }


            // The second pass draws every entry whose pad_type_guanggao is not "1", including
            // entries where it is missing, using the small layout with pad_title and pad_logo.
            for (int index = 0; index < guanggaolist.size(); index++) {
                final Map<String, String> mydatamap = guanggaolist.get(index);
                if(!"1".equals(mydatamap.get("pad_type_guanggao"))) {
                    View view = View.inflate(mContext, R.layout.view_mguanggao_list_item_item, null);
                    // Same 1000+index scheme as the first pass; ids do not clash because each
                    // index is drawn in at most one pass.
                    view.setId(1000 + index);// 存储位置信息
                    TextView pzm_content = (TextView) view.findViewById(R.id.pzm_content);
                    pzm_content.setText(mydatamap.get("pad_title"));
                    ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
                    Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView1, ServerUtil.getRequeString(SysPreference.getInstance(mContext).isWorkTestModel()) + guanggaolist.get(index).get("pad_logo"),
                            new AsyncBitmapLoader.ImageCallBack() {
                                @Override
                                public void imageLoad(ImageView imageView, Bitmap bitmap) {
                                    imageView.setImageBitmap(AsyncBitmapLoaderHttpUtils.small(bitmap, 0.5f));
                                }
                            });
                    // Same fallback as above: the placeholder is shown until the asynchronous load
                    // finishes.
                    if (bitmap == null) {
                        imageView1.setImageResource(R.drawable.default_picture);
                    } else {
                        imageView1.setImageBitmap(bitmap);
                    }
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Click handling matches the first pass: log the view, then open the
                            // URL or the detail screen.
                            type = 0;
                            param_ = "&class=com.pz.pz_browse_log.PzBrowseLogAction&method=saveBrowseLogForClient&pad_ref_uiid=" + guanggaolist.get(v.getId() - 1000).get("pad_uiid") + ServerUtil.addparams(mContext);
                            new Thread(runnable()).start();
                            // A null or empty pad_http_url falls back to the in-app detail screen.
                            if (guanggaolist.get(v.getId() - 1000).get("pad_http_url") != null && !"".equals(guanggaolist.get(v.getId() - 1000).get("pad_http_url"))) {
                                Uri uri = Uri.parse(guanggaolist.get(v.getId() - 1000).get("pad_http_url"));
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            } else {
                                Intent intent = new Intent(MessageActivity.this, GuanggaoInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("pad_uiid", guanggaolist.get(v.getId() - 1000).get("pad_uiid"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    });
                    messageguanggaolist.addView(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
