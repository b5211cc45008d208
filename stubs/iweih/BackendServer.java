/*
 * Stands in for the app's backend (POST /iWeih/services and /iWeih/uploadServices), which cannot be
 * had: an in-memory server on 127.0.0.1 that speaks the client's wire protocol, keeps what the app
 * writes and reads its seed data from the classpath resource /iweih/seed.json.
 *
 * Seeded accounts, all with password 123456:
 *   13800000001  doctor 张卫华 (userId d01, userType "C"): owns the seeded patients, applications,
 *                questions, bookings, topics, cases, certificate, invitations and spending records;
 *   13800000002 .. 13800000012  other doctors (d02..d12, userType "C"), for the rankings;
 *   13900000001 .. 13900000024  patients (p01..p24, userType "A"): refused by the doctor app's login.
 *
 * Requests: form fields pdata (the RequestUtil JSON, sid in pdata.sid, arguments in pdata.biz) and
 * e=PLAIN; uploads: multipart parts imageFile0..n. Files and images are served back by GET.
 */
package iweih;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

    private static final String[] PROFILE = {"address", "age", "area", "backup", "cId", "birthday", "email",
            "friendsInviteCode", "headPic", "hospital", "integralVal", "lastLoginIp", "lastLoginTime", "level",
            "orderNum", "ownerCode", "petName", "position", "praiseVal", "relaOwnerCode", "servArea", "summary",
            "userEname", "userId", "userSex", "userSname", "userType", "averageVal", "postureVal", "professionalVal"};
    /** Pairs (request key, stored key) that userInfo.save and userInfo.update may change. */
    private static final String[] USER_FIELDS = {"user_Sname", "userSname", "pet_name", "petName", "user_sex",
            "userSex", "birthday", "birthday", "area", "area", "position", "position", "hospital", "hospital",
            "summary", "summary", "serv_area", "servArea", "address", "address", "relation_ship", "relation_ship",
            "zaok_type", "zaok_type", "after_treatment", "after_treatment", "quez_date", "quez_date",
            "zhengz_desc", "zhengz_desc", "past_history", "past_history"};
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-ENDLIST\n";

    private final String base;
    private final File uploads;
    private final JSONObject seed;
    /**
     * All tables live only in this map, filled from seed.json at start; nothing the app writes is
     * saved, so each new server begins from the seed again.
     */
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /**
     * Every table shares one counter for ids. The first call to id("f") gives "f1001". Ids are
     * unique within one run, but they differ between runs.
     */
    private int seq = 1000;
    private String rmk;
    private String ip;

    private interface Row {
        JSONObject map(JSONObject o) throws Exception;
    }

    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend failed to start", e);
        }
    }

    private BackendServer(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        uploads = Files.createTempDirectory("iweih").toFile();
        String text = new String(readAll(BackendServer.class.getResourceAsStream("/iweih/seed.json")), StandardCharsets.UTF_8);
        // Every "{base}" in the seed becomes this server's own URL plus "/iWeih". Seeded picture,
        // file and video links then point at the random loopback port chosen at start, rather than
        // at a fixed host.
        seed = new JSONObject(text.replace("{base}", base + "/iWeih"));
        JSONObject tables = seed.getJSONObject("tables");
        for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
            String table = it.next();
            JSONArray rows = tables.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                insert(table, rows.getJSONObject(i));
            }
        }
        http.createContext("/iWeih/", this::handle);
        http.start();
    }

    public String getBaseUrl() {
        return base;
    }

    /**
     * Requests are handled one at a time. The shared fields rmk and ip, set while one request
     * runs, are not overwritten by another request before its response is built.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/iWeih/services")) {
                send(ex, 200, "application/json;charset=UTF-8", respond(() -> service(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/iWeih/uploadServices")) {
                send(ex, 200, "application/json;charset=UTF-8", respond(() -> upload(ex.getRequestHeaders().getFirst("Content-Type"), body)));
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain;charset=UTF-8", e.toString());
        } finally {
            ex.close();
        }
    }

    /**
     * Every service and upload answer is wrapped as {sts, rmk, biz}. A Fail from require() gives
     * sts "0" with its message as rmk. Any other exception also gives sts "0", with "请求无法处理：" and
     * the exception text. Both cases still go out as HTTP 200 with an empty biz object.
     */
    private String respond(Callable<Object> call) throws Exception {
        rmk = "成功";
        String sts = "1";
        Object biz;
        try {
            biz = call.call();
        } catch (Fail e) {
            sts = "0";
            rmk = e.getMessage();
            biz = new JSONObject();
        } catch (Exception e) {
            sts = "0";
            rmk = "请求无法处理：" + e;
            biz = new JSONObject();
        }
        return new JSONObject().put("sts", sts).put("rmk", rmk).put("biz", biz).toString();
    }

    private Object service(String form) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        // Only the plain form is accepted: e must be "PLAIN" and pdata present. Any other e value
        // ends in sts "0" rather than being decoded.
        require("PLAIN".equals(fields.get("e")) && fields.get("pdata") != null, "只支持 e=PLAIN 的 pdata 请求");
        JSONObject pdata = new JSONObject(fields.get("pdata"));
        JSONObject biz = pdata.optJSONObject("biz");
        // Only pdata.sid and pdata.biz are read. Other fields of pdata, such as uid, cid or token,
        // and any session cookie are never checked, so every request is answered without a login
        // check.
        return call(pdata.optString("sid"), biz == null ? new JSONObject() : biz);
    }

    private Object call(String sid, JSONObject b) throws Exception {
        switch (sid) {
            case "weihw.security.login": {
                JSONObject u = find("users", "user_code", s(b, "user_code"));
                // The password is compared as plain text against the seeded or stored value. Any
                // userType may log in here; the patient accounts are turned away by the app's
                // login screen, not by this check.
                require(u != null && u.optString("password").equals(s(b, "password")), "账号或密码错误");
                u.put("lastLoginTime", now()).put("lastLoginIp", ip);
                rmk = "登录成功";
                return profile(u);
            }
            case "weihw.register.register": {
                require(!s(b, "user_code").isEmpty() && !s(b, "password").isEmpty(), "请输入手机号和密码");
                require(find("users", "user_code", s(b, "user_code")) == null, "该手机号已注册");
                String userId = id("u");
                JSONObject u = insert("users", obj("userId", userId, "user_code", s(b, "user_code"), "password", s(b, "password"),
                        "userType", or(s(b, "user_type"), "A"), "friendsInviteCode", "WH" + userId.substring(1),
                        "lastLoginTime", now(), "lastLoginIp", ip));
                rmk = "注册成功";
                return profile(u);
            }
            case "weihw.security.resetpwd": {
                JSONObject u = need("该账号未注册", "users", "user_code", s(b, "user_code"));
                require(!s(b, "password").isEmpty(), "请输入新密码");
                u.put("password", s(b, "password"));
                rmk = "密码重置成功";
                return new JSONObject();
            }
            case "weihw.security.updatepwd": {
                JSONObject u = need("用户不存在", "users", "user_code", s(b, "user_code"));
                require(u.optString("password").equals(s(b, "old_password")), "原密码错误");
                require(!s(b, "new_password").isEmpty(), "请输入新密码");
                u.put("password", s(b, "new_password"));
                rmk = "密码修改成功";
                return new JSONObject();
            }
            case "weihw.userInfo.save":
            case "weihw.userInfo.update": {
                JSONObject u = user(b, "user_id");
                for (int i = 0; i < USER_FIELDS.length; i += 2) {
                    if (!s(b, USER_FIELDS[i]).isEmpty()) {
                        u.put(USER_FIELDS[i + 1], s(b, USER_FIELDS[i]));
                    }
                }
                if (!file(b, "filePath").isEmpty()) {
                    u.put("headPic", file(b, "filePath"));
                }
                rmk = "保存成功";
                return profile(u);
            }
            case "weihw.personal.certificateMng.upload": {
                JSONObject u = user(b, "user_id");
                require(!file(b, "filePath").isEmpty(), "请上传证书附件");
                rmk = "证书上传成功，等待审核";
                return insert("certs", obj("cId", id("cer"), "cerUid", u.optString("userId"), "cerName", s(b, "certificate_name"),
                        "cerFileName", file(b, "fileName"), "cerFilePath", file(b, "filePath"), "cerUploadTime", now(), "cerUploadIp", ip));
            }
            case "weihw.personal.certificateMng.certificateList":
                return new JSONArray(sorted(where("certs", "cerUid", s(b, "user_id")), "cerUploadTime", true));
            case "weihw.mySetWei.mySet":
                return obj("aboutUs", base + "/iWeih/about.html", "customService", seed.getJSONObject("config").optString("customService"));
            case "weihw.data.getParelist": {
                JSONArray names = seed.getJSONObject("dicts").optJSONArray(s(b, "itemValue"));
                JSONArray items = new JSONArray();
                for (int i = 0; names != null && i < names.length(); i++) {
                    items.put(obj("itemName", names.getString(i), "itemValue", String.valueOf(i + 1)));
                }
                return items;
            }
            case "weihw.mySearch.searchType":
                return seed.getJSONArray("searchTypes");
            case "weihw.mySearch.search": {
                boolean video = "video".equals(s(b, "SEARCH_TYPE"));
                String word = s(b, "SEARCH_TEXT").toLowerCase(Locale.ROOT);
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject o : t(video ? "videos" : "articles")) {
                    String text = video ? o.optString("VIDEO_NAME") + "\n" + o.optString("VIDEO_DESC") + "\n" + o.optString("VIDEO_TAG")
                            : o.optString("title") + "\n" + o.optString("description") + "\n" + o.optString("author");
                    if (text.toLowerCase(Locale.ROOT).contains(word)) {
                        hits.add(o);
                    }
                }
                return page(sorted(hits, video ? "UPLOAD_DATE" : "releaseDate", true), b, video ? this::video : null);
            }
            case "weihw.assist.recommend": {
                JSONObject u = user(b, "user_id");
                require(!s(b, "que_desc").isEmpty(), "请输入反馈内容");
                insert("feedback", obj("userId", u.optString("userId"), "que_desc", s(b, "que_desc"), "time", now()));
                rmk = "感谢您的反馈";
                return new JSONObject();
            }
            case "weihw.share.share": {
                require(!s(b, "CID").isEmpty(), "分享内容不存在");
                JSONObject u = find("users", "userId", s(b, "CID"));
                if (u != null) {
                    award(u, "share");
                }
                rmk = "分享成功";
                return base + "/iWeih/share/" + or(s(b, "TYPE"), "article") + "/" + s(b, "CID");
            }
            case "weihw.login.note": {
                JSONObject u = user(b, "user_id");
                rmk = done(u.optString("userId"), "signin") > 0 ? "今天已经签到过了" : "签到成功，积分+" + award(u, "signin");
                return obj("points", u.optString("integralVal"));
            }
            case "weihw.personal.isSignin":
                return obj("isSignin", String.valueOf(done(s(b, "user_id"), "signin") > 0));
            case "weihw.personal.todaysTask": {
                JSONObject u = user(b, "user_id");
                JSONArray list = new JSONArray();
                for (JSONObject task : t("tasks")) {
                    int completed = Math.min(done(u.optString("userId"), task.optString("taskType")), num(task, "effectiveTimes"));
                    list.put(new JSONObject(task.toString()).put("completed", String.valueOf(completed)));
                }
                return obj("points", u.optString("integralVal"), "list", list);
            }
            case "weihw.personal.integralRankList":
            case "weihw.personal.popularRankList": {
                List<JSONObject> doctors = ranking(sid.contains("integral") ? "integralVal" : "praiseVal");
                int mine = doctors.indexOf(find("users", "userId", s(b, "user_id"))) + 1;
                return obj("rank_num", mine > 0 ? String.valueOf(mine) : "", "rank_list", page(doctors, b,
                        u -> pick(u, "img_url=headPic", "integral_val=integralVal", "level", "praise_val=praiseVal")
                                .put("pet_name", or(u.optString("petName"), u.optString("userSname")))
                                .put("rank_num", String.valueOf(doctors.indexOf(u) + 1))));
            }
            case "weihw.personal.myInviteCode": {
                JSONObject u = user(b, "user_id");
                return obj("userId", u.optString("userId"), "inviteCode", u.optString("friendsInviteCode"), "inviteCodeImg", "");
            }
            case "weihw.personal.inviteRecord": {
                List<JSONObject> invites = sorted(where("invites", "inviter", s(b, "user_id")), "creaTime", true);
                int points = 0;
                for (JSONObject o : invites) {
                    points += num(o, "POINTS");
                }
                return obj("invite_total", String.valueOf(invites.size()), "integral_total", String.valueOf(points),
                        "invite_record", page(invites, b, null));
            }
            case "weihw.personal.integralCostRecord":
                return page(sorted(where("costs", "userId", s(b, "user_id")), "payTime", true), b, null);
            case "weihw.myPatient.count": {
                String me = user(b, "user_id").optString("userId");
                int apply = where("relations", "RUSER_ID", me, "REQ_STATE", "0").size();
                int consult = 0;
                for (JSONObject q : where("questions", "doctorId", me)) {
                    consult += where("answers", "queId", q.optString("queId"), "userId", me).isEmpty() ? 1 : 0;
                }
                return obj("patientAmount", String.valueOf(apply + consult), "patientApply", String.valueOf(apply),
                        "patientConsult", String.valueOf(consult));
            }
            case "weihw.personal.myPatient":
            case "weihw.personal.requRecord":
                return page(sorted(where("relations", "RUSER_ID", s(b, "user_id"), "REQ_STATE", "1"), "handleTime", true), b, this::relation);
            case "weihw.myPatientApply.getApplyPatientList":
                return page(sorted(where("relations", "RUSER_ID", s(b, "USER_ID"), "REQ_STATE", "0"), "creaTime", true), b, this::relation);
            case "weihw.personal.applyHandle": {
                JSONObject r = need("申请不存在", "relations", "CID", s(b, "cid"));
                require("0".equals(r.optString("REQ_STATE")), "该申请已处理");
                boolean accept = "1".equals(s(b, "handle_type"));
                r.put("REQ_STATE", accept ? "1" : "-1").put("handleTime", now());
                rmk = accept ? "已同意" : "已拒绝";
                return new JSONObject();
            }
            case "weihw.randomPatients.myRandomPatients": {
                List<JSONObject> asked = new ArrayList<>();
                for (JSONObject a : sorted(where("answers", "userId", s(b, "USER_ID")), "ansTime", true)) {
                    JSONObject q = find("questions", "queId", a.optString("queId"));
                    if (q != null && !asked.contains(q)) {
                        asked.add(q);
                    }
                }
                return page(asked, b, q -> person(pick(q, "CREA_USER=creaUser", "QUE_ID=queId", "QUE_TITLE=queTitle"), q.optString("creaUser")));
            }
            case "weihw.onlineConsultant.questionList":
                return page(sorted(t("questions"), "creaTime", true), b, this::question);
            case "weihw.personal.questionDetail": {
                JSONObject q = need("问题不存在", "questions", "queId", s(b, "que_id"));
                return obj("question", question(q), "questionAnswers", page(answers(q), b, this::answer));
            }
            case "weihw.personal.answerQuestion":
                return addAnswer(b, "que_id", "ans_desc", "回复成功");
            case "weihw.onlineConsultant.sendMsg":
                return addAnswer(b, "id", "content", "发送成功");
            case "weihw.patientConsult.reply":
                return addAnswer(b, "que_id", "reply_content", "回复成功");
            case "weihw.patientConsult.list": {
                String me = user(b, "user_id").optString("userId");
                return page(sorted(where("questions", "doctorId", me), "creaTime", true), b, q -> question(q)
                        .put("answered", String.valueOf(!where("answers", "queId", q.optString("queId"), "userId", me).isEmpty())));
            }
            case "weihw.onlineConsultant.doctorCounselingDetail": {
                JSONObject q = need("咨询不存在", "questions", "queId", s(b, "que_id"));
                List<JSONObject> answers = answers(q);
                String doctor = or(q.optString("doctorId"), answers.isEmpty() ? "" : answers.get(0).optString("userId"));
                JSONArray rows = new JSONArray();
                for (JSONObject a : answers) {
                    rows.put(answer(a));
                }
                return obj("queInfo", question(q), "docterInfo", profile(userOrBlank(doctor)), "anwInfo", rows);
            }
            case "weihw.onlineConsultant.myDoctorConsultant": {
                String doctor = s(b, "doctor_id");
                List<JSONObject> talk = new ArrayList<>();
                for (JSONObject q : where("questions", "doctorId", doctor, "creaUser", s(b, "user_id"))) {
                    talk.add(pick(q, "content=queTitle", "id=queId", "sendIp=creaIp", "sendTime=creaTime", "userId=creaUser"));
                    for (JSONObject a : answers(q)) {
                        talk.add(pick(a, "content=ansDesc", "id=queId", "sendIp=creaIp", "sendTime=ansTime", "userId"));
                    }
                }
                // Page 1 holds the latest entries, in time order on the page.
                JSONArray newest = page(sorted(talk, "sendTime", true), b,
                        m -> m.put("headPicUrl", userOrBlank(m.optString("userId")).optString("headPic")));
                JSONArray rows = new JSONArray();
                for (int i = newest.length() - 1; i >= 0; i--) {
                    rows.put(newest.get(i));
                }
                return obj("talkContents", rows, "doctorInfo", who(new JSONObject(), doctor));
            }
            case "weihw.onlineConsultant.telCounseling.listByDoctorId":
                return page(sorted(where("bookings", "doctorId", s(b, "doctor_id"), "state", s(b, "state")), "createTime", true), b,
                        o -> booking(o));
            case "weihw.onlineConsultant.telCounseling.detail":
                return booking(need("预约不存在", "bookings", "cid", s(b, "cid")));
            case "weihw.onlineConsultant.telCounseling.handleApply": {
                JSONObject o = need("预约不存在", "bookings", "cid", s(b, "cid"));
                require(o.optString("doctorId").equals(s(b, "doctor_id")), "无权处理该预约");
                require("0".equals(o.optString("state")), "该预约已处理");
                boolean accept = "1".equals(s(b, "state"));
                o.put("state", accept ? "1" : "-1").put("acceptTime", now()).put("acceptUid", s(b, "doctor_id"));
                rmk = accept ? "已接受预约" : "已拒绝预约";
                return new JSONObject();
            }
            case "weihw.caseMng.save": {
                JSONObject u = user(b, "user_id");
                require(!s(b, "case_title").isEmpty(), "请填写病例标题");
                String time = now();
                JSONObject c = insert("cases", obj("CID", id("c"), "USER_ID", u.optString("userId"), "CASE_TITLE", s(b, "case_title"),
                        "CASE_TYPE", s(b, "case_type"), "CASE_BODY", s(b, "case_body"), "CASE_DESC", s(b, "case_desc"),
                        "CASE_PROCES", s(b, "case_process_desc"), "CASE_RES_DESC", s(b, "case_res_desc"), "CREA_IP", ip,
                        "CREA_TIME", time, "list_desc", images(b, "case_img"), "list_process_desc", images(b, "case_process_img"),
                        "list_res_desc", images(b, "case_res_img")));
                award(u, "case");
                rmk = "上传成功";
                return obj("CID", c.optString("CID"));
            }
            case "weihw.caseMng.list":
                return page(sorted(where("cases", "USER_ID", s(b, "user_id")), "CREA_TIME", true), b, null);
            case "weihw.NC.getNC":
                return page(sorted(t("cases"), "CREA_TIME", true), b, null);
            case "weihw.NC.getD":
                return inc(need("病例不存在", "cases", "CID", s(b, "CID")), "CASE_VIEW_VAL", 1);
            case "weihw.NC.toP": {
                String me = user(b, "USER_ID").optString("userId");
                boolean video = "weihu_video".equals(s(b, "MODULAR"));
                JSONObject o = need("内容不存在", video ? "videos" : "cases", "CID", s(b, "CID"));
                require(where("praises", "USER_ID", me, "MODULAR", s(b, "MODULAR"), "CID", s(b, "CID")).isEmpty(), "已经点过赞了");
                insert("praises", pick(b, "MODULAR", "CID").put("USER_ID", me).put("time", now()));
                String key = video ? "PRAISE_VAL" : "CASE_PRAISE_VAL";
                inc(o, key, 1);
                if (!video) {
                    inc(userOrBlank(o.optString("USER_ID")), "praiseVal", 1);
                }
                rmk = "点赞成功";
                return obj("praise", o.optString(key));
            }
            case "weihw.isPraise.isPraise":
                return obj("isPraise", s(b, "CONTENT_ID").isEmpty() ? "-1"
                        : where("praises", "USER_ID", s(b, "USER_ID"), "MODULAR", s(b, "MODULAR"), "CID", s(b, "CONTENT_ID")).isEmpty() ? "0" : "1");
            case "weihw.information.getListMessage": {
                List<JSONObject> list = sorted(where("articles", "channelId", s(b, "channel_id")), "releaseDate", true);
                list.sort((x, y) -> num(y, "v_top_level") - num(x, "v_top_level"));
                return page(list, b, null);
            }
            case "weihw.CMSDetail.getDetail":
                return pick(inc(need("文章不存在", "articles", "contentId", s(b, "content_id")), "v_views", 1), "v_author=author",
                        "v_channel_id=channelId", "v_comments", "v_content_id=contentId", "v_description=description", "v_origin=origin",
                        "v_origin_url=originUrl", "v_release_date=releaseDate", "v_short_title=shortTitle", "v_title=title",
                        "v_title_img=titleImg", "v_txt=txt", "v_ups", "v_views");
            case "weihw.assist.guessYouLike": {
                List<JSONObject> list = new ArrayList<>(t("articles"));
                list.sort((x, y) -> num(y, "v_views") - num(x, "v_views"));
                return page(list, b, null);
            }
            case "weihw.CMSComment.comment": {
                JSONObject u = need("用户不存在", "users", "user_code", s(b, "userCode"));
                JSONObject a = need("文章不存在", "articles", "contentId", s(b, "contentId"));
                require(!s(b, "commentText").isEmpty(), "评论内容不能为空");
                insert("articleComments", pick(b, "contentId", "userCode", "commentText", "upUserCode", "upCommentId", "upCommentText")
                        .put("id", id("ac")).put("createTime", now()));
                inc(a, "v_comments", 1);
                award(u, "comment");
                rmk = "评论成功";
                return new JSONObject();
            }
            case "weihw.video.getVideoInfo": {
                JSONObject v = need("视频不存在", "videos", "CID", s(b, "CID"));
                if (b.optInt("page", 1) == 1) {
                    inc(v, "PLAY_COUNT", 1);
                }
                return video(v).put("URL_LIST", obj("m3u8", obj("1", v.optString("VIDEO_URL"))))
                        .put("LIST_COMMENT", page(sorted(where("videoComments", "CID", v.optString("CID")), "COM_TIME", true), b,
                                c -> person(pick(c, "COM_DESC", "COM_TIME", "LEVEL_ICO"), c.optString("USER_ID"))
                                        .put("HEAD_PIC", userOrBlank(c.optString("USER_ID")).optString("headPic"))));
            }
            case "weihw.video.comment": {
                JSONObject u = user(b, "USER_ID");
                JSONObject v = need("视频不存在", "videos", "CID", s(b, "CID"));
                require(!s(b, "COM_DESC").isEmpty(), "评论内容不能为空");
                insert("videoComments", obj("id", id("vc"), "CID", v.optString("CID"), "USER_ID", u.optString("userId"),
                        "COM_DESC", s(b, "COM_DESC"), "COM_TIME", now()));
                award(u, "comment");
                rmk = "评论成功";
                return new JSONObject();
            }
            case "weihw.topic.gettopicInfo":
                return topic(inc(need("帖子不存在", "topics", "v_topic_id", s(b, "TOPIC_ID")), "v_view_count", 1));
            case "weihw.topic.getTopicComment":
                return page(sorted(where("topicComments", "topicId", s(b, "TOPIC_ID")), "ccreateTime", false), b, this::comment);
            case "weihw.commentTopic.saveCommentTopic": {
                JSONObject u = need("用户不存在", "users", "user_code", s(b, "user_code"));
                need("帖子不存在", "topics", "v_topic_id", s(b, "topicId"));
                require(!s(b, "commentText").isEmpty(), "评论内容不能为空");
                insert("topicComments", pick(b, "topicId", "etext=commentText", "upCommentId", "upUserCode", "upCommentText")
                        .put("ccommentId", id("tc")).put("userId", u.optString("userId")).put("ccreateTime", now()));
                award(u, "comment");
                rmk = "评论成功";
                return new JSONObject();
            }
            case "weihw.presonalPost.getPresonalPostList": {
                JSONObject u = find("users", "user_code", s(b, "user_code"));
                return page(u == null ? Collections.<JSONObject>emptyList()
                        : sorted(where("topics", "v_creater_id", u.optString("userId")), "v_create_time", true), b, this::topic);
            }
            case "weihw.presonalPost.getPresonalReplyComment": {
                JSONObject u = find("users", "user_code", s(b, "user_code"));
                return page(u == null ? Collections.<JSONObject>emptyList()
                        : sorted(where("topicComments", "userId", u.optString("userId")), "ccreateTime", true), b, c -> {
                    JSONObject post = topic(need("帖子不存在", "topics", "v_topic_id", c.optString("topicId")));
                    return person(post, c.optString("userId")).put("CREATER_ID", post.optString("v_creater_id"))
                            .put("TITLE", post.optString("v_topic_title")).put("TOPIC_ID", post.optString("v_topic_id"))
                            .put("topic_create_time", post.optString("v_create_time")).put("REPLY_COUNT", post.optString("v_reply_count"))
                            .put("text", c.optString("etext")).put("comment_create_time", c.optString("ccreateTime"))
                            .put("comment_id", c.optString("ccommentId")).put("comment_user_id", c.optString("userId"));
                });
            }
            case "weihw.collection.collections": {
                String me = user(b, "USER_ID").optString("userId");
                require(!s(b, "COLL_FILE_ID").isEmpty(), "收藏对象不存在");
                List<JSONObject> had = where("collections", "USER_ID", me, "COLL_TYPE", s(b, "COLL_TYPE"), "COLL_FILE_ID", s(b, "COLL_FILE_ID"));
                if (had.isEmpty()) {
                    insert("collections", pick(b, "COLL_TYPE", "COLL_FILE_ID").put("USER_ID", me).put("collection_time", now()));
                } else {
                    t("collections").removeAll(had);
                }
                rmk = had.isEmpty() ? "收藏成功" : "取消收藏成功";
                return obj("isCollection", had.isEmpty() ? "1" : "0");
            }
            case "weihw.collection.isCollection":
                return obj("isCollection", where("collections", "USER_ID", s(b, "USER_ID"), "COLL_TYPE", s(b, "COLL_TYPE"),
                        "COLL_FILE_ID", s(b, "COLL_FILE_ID")).isEmpty() ? "0" : "1");
            case "weihw.collection.getNewsList":
            case "weihw.collection.getVideoList": {
                boolean video = sid.endsWith("VideoList");
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject c : sorted(where("collections", "USER_ID", s(b, "USER_ID"), "COLL_TYPE", video ? "视频" : "新闻"), "collection_time", true)) {
                    JSONObject o = find(video ? "videos" : "articles", video ? "CID" : "contentId", c.optString("COLL_FILE_ID"));
                    if (o != null) {
                        rows.add((video ? pick(o, "CID", "CREA_UID", "VIDEO_DESC", "VIDEO_IMG", "VIDEO_NAME", "VIDEO_TAG", "CREA_TIME")
                                : pick(o, "author", "cid=contentId", "channel_id=channelId", "content_img=contentImg", "release_date=releaseDate",
                                "title", "title_img=titleImg", "type_img=v_type_img")).put("collection_time", c.optString("collection_time")));
                    }
                }
                return page(rows, b, null);
            }
            default:
                throw new Fail("未知的服务：" + sid);
        }
    }

    private JSONObject addAnswer(JSONObject b, String idKey, String textKey, String done) throws Exception {
        JSONObject u = user(b, "user_id");
        JSONObject q = need("咨询不存在", "questions", "queId", s(b, idKey));
        require(!s(b, textKey).isEmpty(), "内容不能为空");
        q.put("queState", "1");
        award(u, "answer");
        rmk = done;
        return insert("answers", obj("ansId", id("a"), "queId", q.optString("queId"), "userId", u.optString("userId"),
                "ansDesc", s(b, textKey), "ansTime", now(), "creaIp", ip));
    }

    /**
     * The multipart body is parsed by hand. It is read as ISO-8859-1 so that each byte maps to one
     * char and the file bytes are written back unchanged. Each part with a filename is saved under
     * a new id plus its cleaned extension, and its URL under /iWeih/upload/ is returned. For
     * example "病例.jpg" becomes "f1005.jpg".
     */
    private Object upload(String contentType, byte[] body) throws Exception {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        require(boundary.find(), "请以 multipart/form-data 上传文件");
        JSONArray names = new JSONArray();
        JSONArray paths = new JSONArray();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            // A file part is kept only if it has a filename header and ends with CRLF before the
            // next boundary. The closing "--" piece and text fields are skipped.
            if (!file.find() || !part.endsWith("\r\n")) {
                continue;
            }
            // Multipart sends the filename as UTF-8 bytes, but here it was read as ISO-8859-1.
            // Re-encoding the text restores the Chinese characters.
            String name = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            int dot = name.lastIndexOf('.');
            String stored = id("f") + (dot < 0 ? "" : name.substring(dot).replaceAll("[^.\\w]", ""));
            Files.write(new File(uploads, stored).toPath(), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            names.put(name);
            paths.put(base + "/iWeih/upload/" + stored);
        }
        require(names.length() > 0, "没有收到上传的文件");
        rmk = "上传成功";
        return obj("fileNameList", names, "filePathList", paths);
    }

    private void get(HttpExchange ex, String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        File stored = new File(uploads, name);
        // Any .png under /iWeih/static/ is answered, whatever its name, so seeded image URLs never
        // give 404 here.
        if (path.startsWith("/iWeih/static/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else if (path.startsWith("/iWeih/static/") && name.endsWith(".m3u8")) {
            // Every .m3u8 under /iWeih/static/ gets the same playlist. It has no segments, so a
            // video URL loads but has nothing to play.
            send(ex, 200, "application/vnd.apple.mpegurl", PLAYLIST);
        } else if (path.equals("/iWeih/upload/" + name) && stored.isFile()) {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(stored.toPath()));
        } else if (path.equals("/iWeih/about.html")) {
            send(ex, 200, "text/html;charset=UTF-8", seed.getJSONObject("config").optString("aboutHtml"));
        } else if (path.matches("/iWeih/share/\\w+/[^/]+")) {
            JSONObject a = find("articles", "contentId", name), t = find("topics", "v_topic_id", name);
            JSONObject v = find("videos", "CID", name), u = find("users", "userId", name);
            boolean code = path.startsWith("/iWeih/share/code/") && u != null;
            String title = code ? name(u) + " 的邀请码" : a != null ? a.optString("title") : t != null ? t.optString("v_topic_title")
                    : v != null ? v.optString("VIDEO_NAME") : u != null ? name(u) + " 的积分排行" : "威护";
            send(ex, 200, "text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3>"
                    + (code ? "<p>" + u.optString("friendsInviteCode") + "</p>" : "") + "</body></html>");
        } else {
            send(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
        }
    }

    private byte[] png(String name) throws IOException {
        byte[] bytes = images.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // The picture is generated, not stored: 96×96 with a hue taken from the name's hash
            // and a white circle, so different names usually get different colours. Each result is
            // cached in images by name.
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(24, 24, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, bytes = out.toByteArray());
        }
        return bytes;
    }

    // ---- rows as the screens read them

    private JSONObject profile(JSONObject u) throws Exception {
        JSONObject p = pick(u, PROFILE);
        int rank = ranking("integralVal").indexOf(u) + 1;
        return p.put("rankNum", rank > 0 ? String.valueOf(rank) : "");
    }

    /** Adds the camel-case user fields the consultation screens read. */
    private JSONObject who(JSONObject row, String userId) throws Exception {
        JSONObject u = userOrBlank(userId);
        return row.put("userName", name(u)).put("headPicUrl", u.optString("headPic")).put("age", u.optString("age"))
                .put("level", u.optString("level")).put("orderNum", u.optString("orderNum")).put("userSex", u.optString("userSex"))
                .put("position", u.optString("position")).put("hospital", u.optString("hospital"))
                .put("averageVal", u.optString("averageVal")).put("postureVal", u.optString("postureVal"))
                .put("professionalVal", u.optString("professionalVal"));
    }

    /** Adds the upper-case user fields the patient, topic and comment lists read. */
    private JSONObject person(JSONObject row, String userId) throws Exception {
        JSONObject u = userOrBlank(userId);
        return row.put("USER_ID", userId).put("USER_SNAME", name(u)).put("petName", u.optString("petName"))
                .put("IMG_PATH", u.optString("headPic")).put("USER_IMG", u.optString("headPic")).put("LEVEL", u.optString("level"))
                .put("ADDRESS", u.optString("address")).put("AREA", u.optString("area")).put("USER_SEX", u.optString("userSex"))
                .put("POSITION", u.optString("position"));
    }

    private JSONObject relation(JSONObject r) throws Exception {
        return person(pick(r, "CID", "REQ_STATE", "RUSER_ID"), r.optString("USER_ID"));
    }

    private JSONObject question(JSONObject q) throws Exception {
        return who(new JSONObject(q.toString()), q.optString("creaUser")).put("userId", q.optString("creaUser"))
                .put("queBackup", q.optString("queBuckup"));
    }

    private List<JSONObject> answers(JSONObject q) {
        return sorted(where("answers", "queId", q.optString("queId")), "ansTime", false);
    }

    private JSONObject answer(JSONObject a) throws Exception {
        JSONObject q = find("questions", "queId", a.optString("queId"));
        q = q == null ? new JSONObject() : q;
        return who(pick(q, "queId", "queTitle", "queType", "queState", "queBuckup", "queBackup=queBuckup", "creaTime", "creaUser"),
                a.optString("userId")).put("userId", a.optString("userId")).put("doctorId", a.optString("userId"))
                .put("ansDesc", a.optString("ansDesc")).put("ansTime", a.optString("ansTime")).put("creaIp", a.optString("creaIp"))
                .put("ansBackof", "");
    }

    private JSONObject booking(JSONObject o) throws Exception {
        return who(new JSONObject(o.toString()), o.optString("doctorId"))
                .put("headPicUrl", userOrBlank(o.optString("userId")).optString("headPic"));
    }

    private JSONObject video(JSONObject v) throws Exception {
        return new JSONObject(v.toString()).put("VIDEO_CONT", String.valueOf(where("videoComments", "CID", v.optString("CID")).size()));
    }

    private JSONObject topic(JSONObject t) throws Exception {
        return person(new JSONObject(t.toString()), t.optString("v_creater_id"))
                .put("v_reply_count", String.valueOf(where("topicComments", "topicId", t.optString("v_topic_id")).size()));
    }

    private JSONObject comment(JSONObject c) throws Exception {
        JSONObject u = userOrBlank(c.optString("userId"));
        JSONObject r = c.optString("upCommentId").isEmpty() ? null : find("topicComments", "ccommentId", c.optString("upCommentId"));
        JSONObject ru = r == null ? new JSONObject() : userOrBlank(r.optString("userId"));
        r = r == null ? new JSONObject() : r;
        return pick(c, "ccommentId", "topicId", "etext", "ccreateTime", "ccommentUserId=userId", "weiUserId=userId")
                .put("bbsUserName", name(u)).put("weiUserName", name(u)).put("fuserImg", u.optString("headPic"))
                .put("creplyCommentId", r.optString("ccommentId")).put("creplyUserId", or(r.optString("userId"), "0"))
                .put("weiReply", r.optString("userId")).put("weiReplyName", name(ru)).put("bbsReplyUserName", name(ru))
                .put("ereply", r.optString("etext")).put("cReplyTime", r.optString("ccreateTime")).put("fReplyImg", ru.optString("headPic"));
    }

    private List<JSONObject> ranking(String key) {
        List<JSONObject> doctors = where("users", "userType", "C");
        doctors.sort((x, y) -> num(y, key) - num(x, key));
        return doctors;
    }

    // ---- points

    private int award(JSONObject u, String taskType) throws Exception {
        JSONObject task = find("tasks", "taskType", taskType);
        // Points have a daily cap. A task pays scoreValue only while today's ledger entries for
        // that user and type number fewer than effectiveTimes. With effectiveTimes 1, a second
        // sign-in on the same day returns 0.
        if (task == null || done(u.optString("userId"), taskType) >= num(task, "effectiveTimes")) {
            return 0;
        }
        int points = num(task, "scoreValue");
        inc(u, "integralVal", points);
        insert("ledger", obj("userId", u.optString("userId"), "taskType", taskType, "points", String.valueOf(points), "time", now()));
        return points;
    }

    private int done(String userId, String taskType) {
        int n = 0;
        // The first 10 characters of "yyyy-MM-dd HH:mm:ss" are the date, so done() counts only
        // ledger rows written today.
        String today = now().substring(0, 10);
        for (JSONObject o : where("ledger", "userId", userId, "taskType", taskType)) {
            n += o.optString("time").startsWith(today) ? 1 : 0;
        }
        return n;
    }

    // ---- tables

    private List<JSONObject> t(String table) {
        return db.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Adds a row, filling absent keys from the seed's defaults; "{key}" in a default is the row's own value. */
    private JSONObject insert(String table, JSONObject row) throws Exception {
        JSONObject defaults = seed.getJSONObject("defaults").optJSONObject(table);
        for (Iterator<String> it = defaults == null ? Collections.<String>emptyIterator() : defaults.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = defaults.get(key);
            if (!row.has(key) && value instanceof String) {
                Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher((String) value);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    m.appendReplacement(sb, Matcher.quoteReplacement(row.optString(m.group(1))));
                }
                row.put(key, m.appendTail(sb).toString());
            } else if (!row.has(key)) {
                row.put(key, new JSONArray(value.toString()));
            }
        }
        t(table).add(row);
        return row;
    }

    private List<JSONObject> where(String table, String... keyValues) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : t(table)) {
            boolean match = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                match &= o.optString(keyValues[i]).equals(keyValues[i + 1]);
            }
            if (match) {
                rows.add(o);
            }
        }
        return rows;
    }

    private JSONObject find(String table, String... keyValues) {
        List<JSONObject> rows = where(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private JSONObject need(String missing, String table, String... keyValues) {
        JSONObject o = keyValues[1].isEmpty() ? null : find(table, keyValues);
        require(o != null, missing);
        return o;
    }

    private JSONObject user(JSONObject b, String key) {
        return need("用户不存在", "users", "userId", s(b, key));
    }

    private JSONObject userOrBlank(String userId) {
        JSONObject u = find("users", "userId", userId);
        return u == null ? new JSONObject() : u;
    }

    /** Newest (desc) or oldest first; among equal times the later-added row comes first when desc. */
    private static List<JSONObject> sorted(List<JSONObject> rows, String key, boolean desc) {
        // Times are compared as strings. The fixed "yyyy-MM-dd HH:mm:ss" format makes text order
        // match time order.
        List<JSONObject> out = new ArrayList<>(rows);
        Comparator<JSONObject> byKey = Comparator.comparing(o -> o.optString(key));
        if (desc) {
            // The list is reversed before the stable sort, so rows with equal keys keep reversed
            // insertion order. For example, rows A then B with the same time come out B, A when
            // desc.
            Collections.reverse(out);
        }
        out.sort(desc ? byKey.reversed() : byKey);
        return out;
    }

    /** One page of rows; page/size or currentpage/pagesize, 1-based. */
    private static JSONArray page(List<JSONObject> rows, JSONObject b, Row map) throws Exception {
        int size = Math.max(1, b.optInt("size", b.optInt("pagesize", 10)));
        // Pages are 1-based. With page 2 and size 10, from is 10 and rows 10 to 19 are returned. A
        // page past the end gives an empty array. A size or page below 1 counts as 1.
        int from = Math.min(rows.size(), (Math.max(1, b.optInt("page", b.optInt("currentpage", 1))) - 1) * size);
        JSONArray out = new JSONArray();
        for (JSONObject o : rows.subList(from, Math.min(rows.size(), from + size))) {
            out.put(map == null ? o : map.map(o));
        }
        return out;
    }

    // ---- small helpers

    /** Copies keys as "key" or "outKey=inKey"; an absent key becomes "". */
    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            int i = k.indexOf('=');
            o.put(i < 0 ? k : k.substring(0, i), src.optString(i < 0 ? k : k.substring(i + 1)));
        }
        return o;
    }

    private static JSONObject obj(Object... keyValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static String s(JSONObject b, String key) {
        return b.optString(key).trim();
    }

    /** An uploaded file's name or path: the single-file key, or the first of its "...List" array. */
    private static String file(JSONObject b, String key) {
        JSONArray list = b.optJSONArray(key + "List");
        return list != null ? list.optString(0) : s(b, key);
    }

    private static JSONArray images(JSONObject b, String prefix) throws Exception {
        JSONArray names = b.optJSONArray(prefix + "_name");
        JSONArray paths = b.optJSONArray(prefix + "_path");
        JSONArray out = new JSONArray();
        for (int i = 0; paths != null && i < paths.length(); i++) {
            out.put(obj("FILE_NAME", names == null ? "" : names.optString(i), "FILE_URL", paths.optString(i)));
        }
        return out;
    }

    private static void require(boolean ok, String failure) {
        if (!ok) {
            throw new Fail(failure);
        }
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private static String name(JSONObject u) {
        return or(u.optString("userSname"), u.optString("petName"));
    }

    private static int num(JSONObject o, String key) {
        try {
            // Counters are stored as strings. Text that is not a number gives 0, and "3.7" is cut
            // to 3.
            return (int) Double.parseDouble(o.optString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject inc(JSONObject o, String key, int by) throws Exception {
        return o.put(key, String.valueOf(num(o, key) + by));
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The HTTP server treats -1 as "no response body". A zero-length answer is therefore sent
        // without a body rather than as a body of length 0.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
