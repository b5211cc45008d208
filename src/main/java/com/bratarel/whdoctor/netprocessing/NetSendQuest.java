/*
 * Static helpers send app requests and update list-refresh widgets. Each request method builds a
 * JSON "biz" object, usually including the user id stored in SPUtil, and passes it with a service
 * name, a fresh Handler, the context and an HttpSetting to SendRequest.getRequestData. The Handler
 * treats msg.what == 1 as success, trims msg.obj to a string and hands it to
 * NetSendInface.resultSend. On failure, jsonError or an inline copy of it shows the server's rmk
 * text or a fallback toast. The remaining helpers schedule a SpringView refresh, pick its pull
 * directions from page size, and copy chosen JSON keys into a map.
 */
package com.bratarel.whdoctor.netprocessing;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.request.SendRequest;
import com.bratarel.whdoctor.utilall.OtherUtil;
import com.bratarel.whdoctor.utilall.SPUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.TimeUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;
import com.liaoinstan.springview.widget.SpringView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and every member is static. The only shared state is what SPUtil holds
 * and the final parameters each anonymous Handler captures.
 */
public class NetSendQuest {
    /**
     * 收藏
     */
    public static void getCollection(final Context context, String COLL_TYPE, String COLL_FILE_ID, final NetSendInface netSendInface) throws JSONException {
        // When the login check fails, nothing is sent and the callback is never invoked, so the
        // caller gets no signal from this method.
        if (OtherUtil.isLogined(context)) {
            JSONObject biz = new JSONObject();
            // The user id is read from SPUtil when the call is made, so the request carries
            // whatever is stored under Constants.SP_USEREID at that moment.
            biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));
            biz.put("COLL_TYPE", COLL_TYPE);
            biz.put("COLL_FILE_ID", COLL_FILE_ID);
            // The anonymous Handler is built with the no-argument constructor, so it binds to the
            // calling thread's Looper. These methods must run on a thread that has one, such as
            // the main thread, and the reply is handled there.
            SendRequest.getRequestData("weihw.collection.collections", biz, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 1) {
                            String result = msg.obj.toString().trim();//得到请求返回的字符串
                            // Parsing here acts as a format check: a body that is not a JSON
                            // object throws, goes to the catch below, and resultSend is skipped.
                            JSONObject resjson = new JSONObject(result);
                            netSendInface.resultSend(result);
                        } else {
                            // Any msg.what other than 1 is a failure. jsonError turns it into a
                            // toast, and the callback is not called.
                            jsonError(msg, context);
                        }
                    } catch (JSONException e) {
                        // A JSON parse failure is only printed. The user sees no toast and the
                        // callback never fires, so a caller waiting on resultSend can wait
                        // forever.
                        e.printStackTrace();
                    }
                }

            }, context, new HttpSetting(true));
        }
    }

    /**
     * 判断是否是收藏
     */
    public static void getIsCollection(final Context context, String COLL_TYPE, String COLL_FILE_ID, final NetSendInface netSendInface) throws JSONException {
        if (OtherUtil.isLogined(context)) {
            JSONObject biz = new JSONObject();
            biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));
            biz.put("COLL_TYPE", COLL_TYPE);
            biz.put("COLL_FILE_ID", COLL_FILE_ID);
            // This follows the same flow as getCollection but sends to a different service and
            // passes false to HttpSetting instead of true.
            SendRequest.getRequestData("weihw.collection.isCollection", biz, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 1) {
                            String result = msg.obj.toString().trim();//得到请求返回的字符串
                            JSONObject resjson = new JSONObject(result);
                            // The raw string is forwarded unchanged, so reading the collection
                            // state from the JSON is left to the callback.
                            netSendInface.resultSend(result);
                        } else {
                            jsonError(msg, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, context, new HttpSetting(false));
        }
    }

    /**
     * 评论
     * contentId 文章id
     * userCode 用户code
     * commentText  回复内容
     * upUserCode id1曾经发言者usercode为空间的title
     * upCommentId  根评论id
     * upCommentText 回复的内容
     */
    public static void getComment(final Context context, String contentId
            , String userCode, String commentText, String upUserCode
            , String upCommentId, String upCommentText, final NetSendInface netSendInface) throws JSONException {
        if (OtherUtil.isLogined(context)) {
            // Empty comment text is rejected locally with a toast, and no request is made.
            if (StringUtils.isNotNull(commentText)) {
                JSONObject biz = new JSONObject();
                // The keys are camelCase here, unlike the upper-case USER_ID keys elsewhere. The
                // server reads them exactly as written.
                biz.put("contentId", contentId);//文章id
                biz.put("userCode", userCode);//用户code
                biz.put("commentText", commentText);//回复内容
                biz.put("upUserCode", upUserCode);//id1曾经发言者usercode为空间的title
                biz.put("upCommentId", upCommentId);//根评论id
                biz.put("upCommentText", upCommentText);//回复的内容
                SendRequest.getRequestData("weihw.CMSComment.comment", biz, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 1) {
                                String result = msg.obj.toString().trim();//得到请求返回的字符串
                                JSONObject resjson = new JSONObject(result);
                                // optString returns an empty string when rmk is absent, so a
                                // success reply without rmk shows an empty toast.
                                String rmk = resjson.optString("rmk");
                                // The toast is shown before the callback runs, so the user sees
                                // the server message even if the callback then changes the screen.
                                ToastUtil.showShort(context, rmk);
                                netSendInface.resultSend(result);
                            } else {
                                jsonError(msg, context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, context, new HttpSetting(true));
            } else {
                ToastUtil.showShort(context, "内容不能为空");
            }
        }
    }

    /**
     * 消息留言
     * user_id 用户id
     */
    public static void getNote(final Context context, final NetSendInface netsend) throws JSONException {
        // There is no login check here. The request goes out with whatever user id SPUtil returns,
        // possibly an empty value.
        JSONObject biz = new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));//用户id
        SendRequest.getRequestData("weihw.login.note", biz, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();//得到请求返回的字符串
                        JSONObject resjson = new JSONObject(result);
                        String rmk = resjson.optString("rmk");
                        ToastUtil.showShort(context, rmk);
                        netsend.resultSend(result);
                    } else {
                        // This repeats jsonError's logic inline: a non-null body is parsed for
                        // rmk, and a null body gives the fixed server-error toast.
                        if (msg.obj != null) {
                            String result = msg.obj.toString().trim();//得到请求返回的字符串
                            // A non-JSON failure body throws here and lands in the catch below, so
                            // no toast is shown.
                            JSONObject resjson = new JSONObject(result);
                            String rmk = resjson.optString("rmk");
                            ToastUtil.showShort(context, rmk);
                        } else {
                            ToastUtil.showShort(context, "服务器异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, context, new HttpSetting(true));
    }

    /**
     * 意见反馈
     * user_id 用户id
     */
    public static void getFeedback(final Context context, String que_desc, final NetSendInface netSendInface) throws JSONException {
        // Feedback is sent without a login check or an empty-text check, so an empty que_desc is
        // still submitted.
        JSONObject biz = new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));//用户id
        biz.put("que_desc", que_desc);
        // Replies are handled the same way as in getNote: the rmk toast comes first, then the
        // callback runs on success only.
        SendRequest.getRequestData("weihw.assist.recommend", biz, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();//得到请求返回的字符串
                        JSONObject resjson = new JSONObject(result);
                        String rmk = resjson.optString("rmk");
                        ToastUtil.showShort(context, rmk);
                        netSendInface.resultSend(result);
                    } else {
                        if (msg.obj != null) {
                            String result = msg.obj.toString().trim();//得到请求返回的字符串
                            JSONObject resjson = new JSONObject(result);
                            String rmk = resjson.optString("rmk");
                            ToastUtil.showShort(context, rmk);
                        } else {
                            ToastUtil.showShort(context, "服务器异常");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, context, new HttpSetting(true));
    }

    /**
     * 是否签到
     * user_id 用户id
     */
    public static void isSignin(final Context context, final NetSendInface netsend) throws JSONException {
        // The sign-in state is queried without a login check, and the result is cached locally
        // before the caller is told.
        JSONObject biz = new JSONObject();
        biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
        SendRequest.getRequestData("weihw.personal.isSignin", biz, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();//得到请求返回的字符串
                        JSONObject resjson = new JSONObject(result);
                        // getJSONObject throws to the catch below when biz is missing or not an
                        // object.
                        JSONObject jsonobjbiz = resjson.getJSONObject("biz");
                        // The flag is compared as text. A JSON boolean true or the string "true"
                        // both match, and a missing flag gives an empty string and takes the else
                        // branch.
                        String isSignin = jsonobjbiz.optString("isSignin");
                        if (isSignin.equals("true")) {
                            // Today's date is stored under SIGNIN so other code can compare it
                            // with the current day. Any non-"true" reply clears it to an empty
                            // string.
                            SPUtil.putString("SIGNIN", TimeUtils.getToday());
                        } else {
                            SPUtil.putString("SIGNIN", "");
                        }
                        // The cache is updated before resultSend, so the callback already sees the
                        // new SIGNIN value.
                        netsend.resultSend(result);
                    } else {
                        // On failure the cached SIGNIN value is left as it was.
                        jsonError(msg, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, context, new HttpSetting(false));
    }

    /**
     * 系统设置
     * user_id 用户id
     */
    public static void getSet(final Context context, boolean istrue, final NetSendInface netSendInface) throws JSONException {
        // The caller's istrue flag is passed straight through to HttpSetting, unlike the fixed
        // values used by the other methods.
        if (OtherUtil.isLogined(context)) {
            JSONObject biz = new JSONObject();
            biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));//用户id
            SendRequest.getRequestData("weihw.mySetWei.mySet", biz, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 1) {
                            // The body is not parsed here, so a non-JSON success reply still
                            // reaches the callback without any exception.
                            String result = msg.obj.toString().trim();//得到请求返回的字符串
                            netSendInface.resultSend(result);
                        } else {
                            jsonError(msg, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, context, new HttpSetting(istrue));
        }
    }

    /**
     * 提交反馈
     * id 医生id
     * content 发送的意见内容
     */
    public static void getSendMsg(final Context context, String id, String content, final NetSendInface netSendInface) throws JSONException {
        if (OtherUtil.isLogined(context)) {
            // Blank content stops the request and shows the empty-content toast, matching the
            // comment methods.
            if (StringUtils.isNotNull(content)) {
                JSONObject biz = new JSONObject();
                // This endpoint takes lower-case user_id while content and id are added after it.
                // Key names must match the server exactly.
                biz.put("user_id", SPUtil.getString(Constants.SP_USEREID));
                biz.put("content", content);//内容
                biz.put("id", id);//医生id
                SendRequest.getRequestData("weihw.onlineConsultant.sendMsg", biz, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 1) {
                                String result = msg.obj.toString().trim();//得到请求返回的字符串
                                JSONObject resjson = new JSONObject(result);
                                String rmk = resjson.optString("rmk");
                                ToastUtil.showShort(context, rmk);
                                netSendInface.resultSend(result);
                            } else {
                                jsonError(msg, context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, context, new HttpSetting(true));
            } else {
                ToastUtil.showShort(context, "内容不能为空");
            }
        }
    }

    /**
     * 视频评论
     * CID 视频的id
     * COM_DESC 内容
     */
    public static void getCommentVideo(final Context context, String COM_DESC, String CID, final NetSendInface netSendInface) throws JSONException {
        if (OtherUtil.isLogined(context)) {
            // The video comment is checked for emptiness the same way as text comments before
            // anything is built.
            if (StringUtils.isNotNull(COM_DESC)) {
                JSONObject biz = new JSONObject();
                // Video endpoints use upper-case keys (USER_ID, COM_DESC, CID), unlike the article
                // comment payload.
                biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));//用户id
                biz.put("COM_DESC", COM_DESC);//评论的描述
                biz.put("CID", CID);//视频的id
                SendRequest.getRequestData("weihw.video.comment", biz, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 1) {
                                String result = msg.obj.toString().trim();//得到请求返回的字符串
                                JSONObject resjson = new JSONObject(result);
                                String rmk = resjson.optString("rmk");
                                ToastUtil.showShort(context, rmk);
                                netSendInface.resultSend(result);
                            } else {
                                jsonError(msg, context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, context, new HttpSetting(true));
            } else {
                ToastUtil.showShort(context, "内容不能为空");
            }
        }
    }

    /**
     * 话题内部的评论
     * contentId 话题的id
     * userCode  用户id
     * commentText 评论内容
     * upUserCode title 用户名
     * upCommentId  根评论id
     * upCommentText  父评论文本
     */
    public static void getSaveTopic(final Context context, String contentId
            , String userCode, String commentText
            , String upUserCode, String upCommentId
            , String upCommentText, final NetSendInface netSendInface) throws JSONException {
        if (OtherUtil.isLogined(context)) {
            if (StringUtils.isNotNull(commentText)) {
                JSONObject biz = new JSONObject();
                // The contentId parameter is sent under the key topicId and userCode under
                // user_code. Callers pass a topic id through a parameter named for articles.
                biz.put("topicId", contentId);//话题的id
                biz.put("user_code", userCode);//用户id
                biz.put("commentText", commentText);//评论内容
                biz.put("upUserCode", upUserCode);//title 用户名
                biz.put("upCommentId", upCommentId);//根评论id
                biz.put("upCommentText", upCommentText);//父评论文本
                // Success and failure follow getComment: the rmk toast, then the callback on
                // success only.
                SendRequest.getRequestData("weihw.commentTopic.saveCommentTopic", biz, new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            if (msg.what == 1) {
                                String result = msg.obj.toString().trim();//得到请求返回的字符串
                                JSONObject resjson = new JSONObject(result);
                                String rmk = resjson.optString("rmk");
                                ToastUtil.showShort(context, rmk);
                                netSendInface.resultSend(result);
                            } else {
                                jsonError(msg, context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }, context, new HttpSetting(true));
            } else {
                ToastUtil.showShort(context, "内容不能为空");
            }
        }
    }

    /**
     * 视频点赞
     * CID 视频的id
     */
    public static void getUpsVideo(final Context context, String CID, final NetSendInface netSendInface) throws JSONException {
        if (OtherUtil.isLogined(context)) {
            JSONObject biz = new JSONObject();
            // MODULAR is fixed to the video module, so this method can only like videos.
            biz.put("MODULAR", "weihu_video");//所属模块
            biz.put("CID", CID);//视频的id
            biz.put("USER_ID", SPUtil.getString(Constants.SP_USEREID));//用户id
            SendRequest.getRequestData("weihw.NC.toP", biz, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what == 1) {
                            String result = msg.obj.toString().trim();//得到请求返回的字符串
                            JSONObject resjson = new JSONObject(result);
                            String rmk = resjson.optString("rmk");
                            // The success toast uses fixed text rather than the server's rmk,
                            // which is read and then not shown.
                            ToastUtil.showShort(context, "点赞成功");
                            netSendInface.resultSend(result);
                        } else {
                            jsonError(msg, context);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, context, new HttpSetting(true));
        }
    }

    /***
     * 首页——导航
     * itemValue 首页标签模块
     */
    public static void getParelist(final Context context, final NetSendInface netSendInface, String itemValue) throws JSONException {
        // There is no login check, so navigation data loads for guests as well. itemValue picks
        // the home-page tab module.
        JSONObject biz = new JSONObject();
        biz.put("itemValue", itemValue);//首页标签模块
        SendRequest.getRequestData("weihw.data.getParelist", biz, new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        String result = msg.obj.toString().trim();//得到请求返回的字符串
                        JSONObject resjson = new JSONObject(result);
                        // The raw reply is forwarded once it parses as a JSON object, and no toast
                        // is shown.
                        netSendInface.resultSend(result);
                    } else {
                        jsonError(msg, context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, context, new HttpSetting(true));
    }

    /*********
     * Springview 刷新调用
     */
    public static void CallFresh(final SpringView springView) {//刷新
        // A null SpringView is ignored, so callers may pass a view that has not been bound yet.
        if (springView != null) {
            // The refresh is posted through a new Handler on the calling thread's Looper.
            // callFresh runs about 1000 ms later, after the caller has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    springView.callFresh();
                }
            }, 1000);
        }
    }

    /*************
     * 设置是否有底部刷新
     */
    public static void ifLastlength(Context context, JSONArray biz, int pagesize, SpringView refresh, int page) throws JSONException {
        // For example, with pagesize 10: a 7-item page disables pull-up (TOP only), a 10-item page
        // enables both directions, and a 12-item page shows the server-error toast and leaves Give
        // unchanged.
        if (biz.length() < pagesize) {
            refresh.setGive(SpringView.Give.TOP);
            // The end-of-list toast appears only after page 1. A short first page just means the
            // list is small.
            if (page != 1) {
                ToastUtil.showShort(context, "已经是最后一页了");
            }
        } else if (biz.length() == pagesize) {
            // A full page suggests more data may exist, so pull-up loading is turned back on.
            refresh.setGive(SpringView.Give.BOTH);
        } else {
            // More items than pagesize is treated as a server fault rather than a valid page.
            ToastUtil.showShort(context, "服务器异常");
        }
    }

    /**********
     * 把json数据放入集合中
     */
    public static void jsonChangelist(Map<String, Object> map, String[] keys, JSONObject onejson) {
        // Only the listed top-level keys are copied. Keys the JSON lacks leave any existing
        // map entry untouched.
        for (int i = 0; i < keys.length; i++) {//取出一级json
            // Values are stored as strings through optString, so numbers and nested objects arrive
            // as their text form, and a JSON null is written under its key as well.
            if (onejson.has(keys[i])) {
                map.put(keys[i], onejson.optString(keys[i]));
            }
        }
    }

    /********
     * json异常
     */
    public static void jsonError(Message msg, Context context) throws JSONException {
        // A null msg.obj gives the fixed server-error toast. Otherwise the body is expected to be
        // a JSON object.
        if (msg.obj != null) {
            String result = msg.obj.toString().trim();//得到请求返回的字符串
            // A non-JSON body throws JSONException to the caller. In this class every caller
            // catches it inside its Handler, so no toast follows.
            JSONObject resjson = new JSONObject(result);
            String rmk = resjson.optString("rmk");
            // The server's rmk text is shown as is, or as an empty toast when the key is missing.
            ToastUtil.showShort(context, rmk);
        } else {
            ToastUtil.showShort(context, "服务器异常");
        }
    }

    /**
     * The callback receives the trimmed raw response string and runs on the Handler's thread. It
     * is called only on success, never on failure or parse errors.
     */
    public interface NetSendInface {
        //定义网络请求结果接口
        void resultSend(String result);
    }
}
