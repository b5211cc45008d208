/*
 * Lets the user fill in a profile form, submit it, and see their uploaded certificates beneath it.
 * onCreate sets up the title bar, the form with default values and the certificate container. Each
 * onResume asks the server for the certificate list, rebuilds one row per certificate and appends
 * an add button that opens MineCerUploadActivity. Tapping a row opens a single-choice dialog for
 * sex, a date picker for birthday or a server-backed list for the title. The save button checks
 * the seven values and posts them to weihw.userInfo.save, closing the screen when the server
 * replies with success.
 */
package com.bratarel.whdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratarel.whdoctor.R;
import com.bratarel.whdoctor.base.BaseActivity;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.netprocessing.NetSendQuest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.DialogUtil;
import com.bratarel.whdoctor.utilall.LoadLocalGlideUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.TimeUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息界面
 */

public class MinePerfectInforActivity extends BaseActivity {
    //声明内容
    private EditText user_Sname_, hospital_, summary_, serv_area_;
    /**
     * Hold the chosen sex, birthday and title; the save handler reads their current text, so
     * whatever a dialog last wrote is what gets submitted.
     */
    private TextView sexright, birthdayrightbutton, titlesright;//性别,生日,职称
    /**
     * dataList caches the title choices that getParelist fetches on the first tap and reuses
     * afterwards; cerlist holds the parsed certificate records, one map per server entry.
     */
    private List<Map<String, Object>> dataList, cerlist;
    /**
     * Container that receives one inflated row per certificate plus a trailing add button.
     */
    private LinearLayout lin;
    /**
     * Only compared against 1 in the certificate handler, where it decides that the previous rows
     * are cleared before new ones are added.
     */
    private int page = 1;

    /**
     * initList creates cerlist and binds lin. Both must exist before onResume sends the
     * certificate request, because its handler clears and fills them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_mineperfectinfor);
        //初始化标题
        initTitle();
        //初始化控件
        initView();
        //初始化证书
        initList();
    }

    /**
     * Requesting here rather than in onCreate refetches the list whenever the screen returns from
     * MineCerUploadActivity, so a newly uploaded certificate shows up; a JSONException while
     * building the request is only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            //证书列表
            getCertificateList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // Shows the shared back button, which closes this screen, and sets the header text.
        ImageView btn_back = getViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = getViewById(R.id.txt_title);
        title.setText("完善信息");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Created empty here; getParelist checks its size to decide between a network fetch and
        // the cached choices.
        dataList = new ArrayList<>();
        // One listener instance serves the three selector rows and the save button, dispatching on
        // view id.
        PerfectInforOnClick perfectinforonclick = new PerfectInforOnClick();
        RelativeLayout perfectinfor_birthdayrl = getViewById(R.id.perfectinfor_birthdayrl);
        perfectinfor_birthdayrl.setOnClickListener(perfectinforonclick);

        //获取生日
        birthdayrightbutton = getViewById(R.id.perfectinfor_birthdayright);
        // Birthday starts as today's date in the format TimeUtils.getToday returns, so the field
        // already holds a value before the user picks one.
        birthdayrightbutton.setText(TimeUtils.getToday());

        RelativeLayout perfectinfor_sexrl = getViewById(R.id.perfectinfor_sexrl);
        perfectinfor_sexrl.setOnClickListener(perfectinforonclick);
        sexright = getViewById(R.id.perfectinfor_sexright);//性别
        // Sex and title also start with defaults, so a user who never opens those dialogs still
        // has values to submit.
        sexright.setText("男");

        RelativeLayout perfectinfor_titlesrl = getViewById(R.id.perfectinfor_titlesrl);
        perfectinfor_titlesrl.setOnClickListener(perfectinforonclick);
        titlesright = getViewById(R.id.perfectinfor_titlesright);//职称
        titlesright.setText("主任医师");
        Button perfectinfor_button = getViewById(R.id.perfectinfor_button);
        perfectinfor_button.setOnClickListener(perfectinforonclick);

        // Free-text inputs that the save handler reads directly.
        user_Sname_ = getViewById(R.id.perfectinfor_nameright);
        hospital_ = getViewById(R.id.perfectinfor_posthospitalright);
        summary_ = getViewById(R.id.perfectinfor_personalprofileright);
        serv_area_ = getViewById(R.id.perfectinfor_scopeofserviceright);
    }

    private void initList() {
        lin = getViewById(R.id.perfectinfor_lin);
        cerlist = new ArrayList<>();
    }

    /**
     * Routes clicks by view id; an id not listed in the switch falls through and does nothing.
     */
    private class PerfectInforOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //性别选择
                case R.id.perfectinfor_sexrl:
                    // The current text is passed as the preselected choice, and the chosen string
                    // is written back unchanged, which keeps it one of these two literals that
                    // getApply maps to a code.
                    DialogUtil.SingleSelectionDialog(getContext(),
                            new String[]{"男", "女"},
                            "请选择性别",
                            sexright.getText().toString().trim(),
                            new DialogUtil.DialogSelect() {
                                @Override
                                public void Select(String str) {
                                    sexright.setText(str);
                                }
                            });
                    break;

                //日期选择
                case R.id.perfectinfor_birthdayrl:
                    // The picker opens at today's date rather than at the birthday currently
                    // shown, and the callback replaces the shown text with the picked time string.
                    TimeUtils.showDatePickerDialog(getContext(),
                            "",
                            TimeUtils.getToday(),
                            new TimeUtils.MyTimeOnCick() {
                                @Override
                                public void setTimeClick(String time) {
                                    birthdayrightbutton.setText(time);
                                }
                            });
                    break;

                //职称选择
                case R.id.perfectinfor_titlesrl:
                    try {
                        // The first argument is the request type handed to
                        // NetSendQuest.getParelist; it only matters while dataList is still empty.
                        getParelist("06d1e79b425f45acb7975f5d917b94d4", "请选择职称", titlesright);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                //保存
                case R.id.perfectinfor_button:
                    //姓名
                    String user_Sname = user_Sname_.getText().toString().trim();
                    //性别
                    String sex = sexright.getText().toString().trim();
                    //生日
                    String birthday = birthdayrightbutton.getText().toString().trim();
                    //职称
                    String position = titlesright.getText().toString().trim();
                    //任职医院
                    String hospital = hospital_.getText().toString().trim();
                    //个人简介
                    String summary = summary_.getText().toString().trim();
                    //服务范围
                    String serv_area = serv_area_.getText().toString().trim();
                    //判断是否能正常提交
                    if (isTrue(user_Sname, sex, birthday, position, hospital, summary, serv_area)) {
                        //开始提交
                        try {
                            // Runs only after isTrue found all seven values non-empty; the
                            // server's reply, not this call, decides whether the screen closes.
                            getApply(user_Sname, sex, birthday, position, hospital, summary, serv_area);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

    }

    //校验输入是否完整
    private boolean isTrue(String user_sname, String sex, String birthday, String position, String hospital,
                           String summary, String serv_area) {
        // Checks the fields in form order and toasts only the first empty one, so the user sees
        // one problem at a time; valid stays false unless every check passes.
        boolean valid = false;
        //姓名
        if (!StringUtils.isNotNull(user_sname)) {
            ToastUtil.showShort(getContext(), "名称不能为空");
        } else if (!StringUtils.isNotNull(sex)) {
            ToastUtil.showShort(getContext(), "性别不能为空");
        } else if (!StringUtils.isNotNull(birthday)) {
            ToastUtil.showShort(getContext(), "生日不能为空");
        } else if (!StringUtils.isNotNull(position)) {
            ToastUtil.showShort(getContext(), "职称不能为空");
        } else if (!StringUtils.isNotNull(hospital)) {
            ToastUtil.showShort(getContext(), "任职医院不能为空");
        } else if (!StringUtils.isNotNull(summary)) {
            ToastUtil.showShort(getContext(), "个人简介不能为空");
        } else if (!StringUtils.isNotNull(serv_area)) {
            ToastUtil.showShort(getContext(), "服务范围不能为空");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 获取证书列表
     *
     * @throws JSONException
     */
    private void getCertificateList() throws JSONException {
        // Sends the stored user id. The no-argument Handler binds to the looper of the calling
        // thread, the UI thread here because onResume calls this, so the handler can add views
        // directly.
        JSONObject biz = new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.personal.certificateMng.certificateList", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // what == 1 is treated as success; any other value, and a reply without a biz
                    // array, is passed to NetSendQuest.jsonError.
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            // Clearing first keeps repeated onResume calls from stacking duplicate
                            // rows and a second add button.
                            if (page == 1) {
                                cerlist.clear();
                                lin.removeAllViews();
                            }

                                for (int i = 0; i < biz.length(); i++) {
                                    JSONObject oneJson = biz.optJSONObject(i);
                                    Map<String, Object> map = new HashMap<>();
                                    // Each key named here is copied from the entry into the map by
                                    // NetSendQuest.jsonChangelist; only cerName, cerFilePath and
                                    // cerState are read below.
                                    String[] keys = {"cId", "cerFileName", "cerFilePath", "cerHandleDesc",
                                                    "cerHandleIp", "cerHandleTime", "cerHandlerId", "cerName",
                                                    "cerState", "cerUid", "cerUploadIp", "cerUploadTime",};
                                    NetSendQuest.jsonChangelist(map, keys, oneJson);
                                    cerlist.add(map);
                                }

                                // Walks the whole cerlist rather than only the entries just
                                // parsed, so every stored certificate gets a row.
                                for (Map<String, Object> map : cerlist) {
                                    View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_cerhonor, null);
                                    ImageView cerhonor_image = view.findViewById(R.id.cerhonor_image);
                                    TextView cerhonor_title = view.findViewById(R.id.cerhonor_title);
                                    TextView cermanage_examine = view.findViewById(R.id.cermanage_examine);

                                    String cerName = map.get("cerName").toString().trim();
                                    String cerFilePath = map.get("cerFilePath").toString().trim();

                                    //0=待审核 1=审核中 2=审核通过 -1＝审核不通过
                                    String cerState = map.get("cerState").toString();

                                    cerhonor_title.setText(cerName);
                                    LoadLocalGlideUtil.displayFromNetwork(getContext(), cerFilePath, cerhonor_image, 2);
                                    // Only the passed state is shown in green; the other three
                                    // listed states are red, and any unlisted state leaves the
                                    // layout's own label and color.
                                    if (cerState.equals("0")) {
                                        cermanage_examine.setText("待审核");
                                        cermanage_examine.setTextColor(getContext().getResources().getColor(R.color.red));
                                    } else if (cerState.equals("2")) {
                                        cermanage_examine.setText("已通过");
                                        cermanage_examine.setTextColor(getContext().getResources().getColor(R.color.gree_wh));
                                    } else if (cerState.equals("1")) {
                                        cermanage_examine.setText("审核中");
                                        cermanage_examine.setTextColor(getContext().getResources().getColor(R.color.red));
                                    } else if (cerState.equals("-1")) {
                                        cermanage_examine.setText("不通过");
                                        cermanage_examine.setTextColor(getContext().getResources().getColor(R.color.red));
                                    }
                                    lin.addView(view);
                                }

                                //添加添加项
                                View viewbutton = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_button, null);
                                ImageButton button = viewbutton.findViewById(R.id.perfectinfor_button);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(getContext(), MineCerUploadActivity.class));
                                    }
                                });
                                lin.addView(viewbutton);
                        } else {
                            NetSendQuest.jsonError(msg, getContext());
                        }
                    } else {
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(false));
    }

    /**
     * 提交信息
     *
     * @throws JSONException
     */
    private void getApply(String user_Sname, String sex, String birthday, String position, String hospital,
                          String summary, String serv_area) throws JSONException {
        // Maps the label to the server code: 男 becomes 1, while 女 and any other text stay 0.
        String user_sex = "0";
        if (sex.equals("女")) {
            user_sex = "0";
        } else if (sex.equals("男")) {
            user_sex = "1";
        }
        // Fields this form does not collect are sent as empty strings, alongside the stored user
        // id and the seven entered values.
        JSONObject biz = new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        biz.put("user_Sname", user_Sname);
        biz.put("pet_name", "");
        biz.put("user_sex", user_sex);
        biz.put("birthday", birthday);
        biz.put("area", "");
        biz.put("position", position);
        biz.put("hospital", hospital);
        biz.put("summary", summary);
        biz.put("serv_area", serv_area);
        biz.put("address", "");
        biz.put("relation_ship", "");
        biz.put("zaok_type", "");
        biz.put("after_treatment", "");
        biz.put("quez_date", "");
        biz.put("zhengz_desc", "");
        biz.put("past_history", "");
        // On success the server's rmk text is toasted and the screen finishes; on failure it stays
        // open with the entered values intact.
        SendRequest.getRequestData("weihw.userInfo.save", biz, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();
                        JSONObject jsonObject = new JSONObject(result);
                        String rmk = jsonObject.optString("rmk");
                        ToastUtil.showShort(getContext(), rmk);
                        finish();
                    } else {
                        NetSendQuest.jsonError(msg, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, getContext(), new HttpSetting(true));
    }

    /**
     * 获取不同类型的数据
     *
     * @param item    请求类型
     * @param title   title 标题
     * @param texts   填入位置
     * @throws JSONException
     */
    private void getParelist(String item, final String title, final TextView texts) throws JSONException {
        // After one successful fetch the cached list is shown with no network call, so later taps
        // reuse the same choices for the rest of the screen's life.
        if (dataList.size() > 0) {
            // itemName is displayed and written back to texts. The itemValue passed as value is not
            // used.
            DialogUtil.SingleSelectionDialog(getContext(), dataList, title, texts.getText().toString(), "itemValue", "itemName",
                    new DialogUtil.DialogSelectTwn() {
                        @Override
                        public void Select(String value, String name) {
                            texts.setText(name);
                        }
                    });
        } else {
            // On the first tap the list is fetched, parsed into itemName/itemValue maps and shown
            // from the callback; if the reply has no biz array no dialog appears and dataList
            // stays empty, so the next tap fetches again.
            NetSendQuest.getParelist(getContext(), new NetSendQuest.NetSendInface() {
                @Override
                public void resultSend(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("biz")) {
                            // Clearing before filling keeps two overlapping replies from doubling
                            // the choices.
                            dataList.clear();
                            JSONArray biz = jsonObject.optJSONArray("biz");
                            for (int i = 0; i < biz.length(); i++) {
                                JSONObject oneJson = biz.optJSONObject(i);
                                Map<String, Object> itemMap = new HashMap<>();
                                String[] keys = {"itemName", "itemValue"};
                                NetSendQuest.jsonChangelist(itemMap, keys, oneJson);
                                dataList.add(itemMap);
                            }

                            DialogUtil.SingleSelectionDialog(getContext(), dataList, title, texts.getText().toString(), "itemValue", "itemName",
                                    new DialogUtil.DialogSelectTwn() {
                                        @Override
                                        public void Select(String value, String name) {
                                            texts.setText(name);
                                        }
                                    });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, item);
        }

    }
}
