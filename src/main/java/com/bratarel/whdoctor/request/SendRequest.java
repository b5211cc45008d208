/*
 * Sends the app's JSON requests to the server and reports each outcome to the caller's Handler as
 * a Message. Plain requests wrap sid and biz with RequestUtil.RequestProtocol and post the result
 * to /iWeih/services, while image requests first upload files to /iWeih/uploadServices.
 * getRequestImage chains the two: after a successful upload it copies the returned file names and
 * paths into biz and then sends the plain request. A Message's what is the reply's sts parsed as
 * an integer, or 0 when no reply object arrives, and its obj carries the reply JSON.
 */
package com.bratarel.whdoctor.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratarel.whdoctor.network.HttpFileRequest;
import com.bratarel.whdoctor.network.HttpRequest;
import com.bratarel.whdoctor.network.HttpSetting;
import com.bratarel.whdoctor.network.RequestUtil;
import com.bratarel.whdoctor.utilall.StringUtils;
import com.bratarel.whdoctor.utilall.ToastUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRequest {
    /** 服务器地址：系统属性 whdoctor.server，未设置时为正式地址 */
    public static String server() {
        // Read on every call, so setting the whdoctor.server system property changes the host for
        // all later requests. Each endpoint path starting with a slash is appended to this value
        // directly.
        return System.getProperty("whdoctor.server", "http://203.0.113.10:8080");
    }

    /**
     * 封装返回接口的一些操作
     * @param sid
     * @param biz
     */

    public static void getRequestData(String sid, JSONObject biz, final Handler handler, final Context ctx, final HttpSetting httpSetting) {
        try {
            // The envelope built from the PLAIN mode, sid and biz is what is posted, not biz on
            // its own.
            JSONObject object = RequestUtil.RequestProtocol(RequestUtil.PLAIN,sid,  biz);
            HttpRequest.execute(object, server() + "/iWeih/services",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject json) {
                            // A new Message is built for each reply. For example, a reply with sts
                            // "1" gives what 1, and a null reply gives what 0, so handlers can
                            // read 0 as no response.
                            Message message = new Message();
                            if (json != null) {
                                message.obj = json;
                                message.what = Integer.valueOf(json.optString
                                        ("sts"));
                                handler.sendMessage(message);
                            } else {
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    }, ctx, httpSetting);
        } catch (Exception e) {
            // A failure while building or starting the request is only printed, and the handler
            // then receives no message at all.
            e.printStackTrace();
        }
    }

    // 有图的请求都传这个
    public static void getImageData( File[] files, final Handler handler,
                                    final Context ctx, final HttpSetting httpSetting) {
        // Created before the upload and captured by the listener, so each call sends at most one
        // message.
        final Message message = new Message();
        if (files != null && files.length > 0) {
            // No form fields are added beyond an empty JSONObject, so only the files are uploaded.
            HttpFileRequest.uploadFile(new JSONObject(), files,
                    server() + "/iWeih/uploadServices", new HttpFileRequest.FileRequestListener() {

                        @Override
                        public void onComplete(JSONObject json) {
                            // A reply is forwarded (what 1, obj the reply) only when its sts is
                            // "1" and it has a biz member. Any other non-blank reply shows the
                            // 图片上传失败 toast, and the handler gets no message in that case.
                            if (StringUtils.isNotNull(json.toString())) {
                                if (json.optString("sts").equals("1")) {
                                    if (json.has("biz")) {
                                        message.what = Integer.valueOf(json.optString("sts"));
                                        message.obj = json;
                                        handler.sendMessage(message);
                                    } else {
                                        ToastUtil.showShort(ctx, "图片上传失败");
                                    }
                                } else {
                                    ToastUtil.showShort(ctx, "图片上传失败");
                                }

                            } else {
                                // Reached when the reply's string form is blank, so the handler
                                // still hears 0.
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    }, ctx, httpSetting);
        } else {
            // With no files, 0 is reported at once and no network call is made, so callers see the
            // same code as for an empty reply.
            message.what = 0;
            handler.sendMessage(message);
        }
    }

    //有图的请求都传这个
    public static void getRequestImage(File[] files,String sid, final JSONObject biz, final Handler handler,
                                       final Context ctx, final HttpSetting httpSetting) throws JSONException {
        // With files, the plain request is only sent from inside the upload callback, so biz
        // carries the paths the upload returned.
        if (files != null && files.length > 0) {
            HttpFileRequest.uploadFile(new JSONObject(), files,
                    server() + "/iWeih/uploadServices", new HttpFileRequest.FileRequestListener() {

                        @Override
                        public void onComplete(JSONObject json) {
                            // This Message is captured by the nested request listener below, which
                            // fills it in and sends it.
                            Message message = new Message();
                            if (StringUtils.isNotNull(json.toString())) {
                                try {
                                    if (json.optString("sts").equals("1")) {
                                        if (json.has("biz")) {
                                            JSONObject pathbiz = json.optJSONObject
                                                    ("biz");
                                            JSONArray fileNameList = pathbiz.optJSONArray
                                                    ("fileNameList");
                                            JSONArray filePathList = pathbiz.optJSONArray
                                                    ("filePathList");
                                            // Both arrays are checked together. If both hold more
                                            // than one entry, the whole arrays go into biz;
                                            // otherwise, if both are non-empty, only the first
                                            // name and path go in as scalars. For example, 3 files
                                            // give fileNameList and filePathList, 1 file gives
                                            // fileName and filePath, and 0 files add nothing.
                                            if(fileNameList.length()>1&&filePathList.length()
                                                    >1) {
                                                // biz is the caller's own object, so these keys
                                                // remain on it after the call.
                                                biz.put("fileNameList", fileNameList);
                                                biz.put("filePathList", filePathList);
                                            }else{
                                                if (fileNameList.length()>0&&filePathList
                                                        .length()>0) {
                                                    String fileName = fileNameList
                                                            .optString(0);
                                                    String filePath = filePathList.optString
                                                            (0);
                                                    biz.put("fileName", fileName);
                                                    biz.put("filePath", filePath);
                                                }
                                            }
                                            // The second request is made only after the upload
                                            // reply has been checked, and it reuses the caller's
                                            // sid.
                                            JSONObject object = RequestUtil
                                                    .RequestProtocol(RequestUtil.PLAIN,
                                                            sid, biz);
                                            HttpRequest.execute(object, server() + "/iWeih/services",
                                                    new HttpRequest.RequestListener() {
                                                        @Override
                                                        public void onComplete(JSONObject
                                                                                       json) {
                                                            if (json != null) {
                                                                message.obj = json;
                                                                message.what = Integer.valueOf(json.optString
                                                                        ("sts"));
                                                                handler.sendMessage(message);
                                                            } else {
                                                                message.what = 0;
                                                                handler.sendMessage(message);
                                                            }
                                                        }
                                                    }, ctx, httpSetting);
                                        } else {
                                            ToastUtil.showShort(ctx, "图片上传失败");
                                        }
                                    } else {
                                        ToastUtil.showShort(ctx, "图片上传失败");
                                    }
                                } catch (JSONException e) {
                                    // A JSONException from biz.put ends the chain here, and no
                                    // message is sent.
                                    e.printStackTrace();
                                }
                            } else {
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    }, ctx, httpSetting);
        } else {
            // Without files, this sends biz unchanged to /iWeih/services, the same way
            // getRequestData does.
            JSONObject object = RequestUtil.RequestProtocol(RequestUtil.PLAIN,sid,  biz);
            HttpRequest.execute(object, server() + "/iWeih/services",
                    new HttpRequest.RequestListener() {
                        @Override
                        public void onComplete(JSONObject json) {
                            Message message = new Message();
                            if (json != null) {
                                message.obj = json;
                                message.what = Integer.valueOf(json.optString
                                        ("sts"));
                                handler.sendMessage(message);
                            } else {
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    }, ctx, httpSetting);
        }
    }
}
