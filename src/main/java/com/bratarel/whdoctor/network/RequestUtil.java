/*
 * Builds the request envelope that BaseRequest reads: a top-level object with e (encoding), tok
 * (login token) and pdata. pdata carries a fresh request id, the user id, company id and token
 * read from SPUtil, the service id, status, remark, app version, device type and the caller's biz
 * payload. Overloads without an e parameter default to DES. Every overload gathers the same stored
 * values and ends in RequestProtocolObject.
 */
package com.bratarel.whdoctor.network;

import com.bratarel.whdoctor.base.BaseApplication;
import com.bratarel.whdoctor.core.Constants;
import com.bratarel.whdoctor.utilall.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtil {

	/**
	 * Values for the e field; BaseRequest compares against them to choose between plain and
	 * encrypted fields.
	 */
	public static String PLAIN = "PLAIN";

	public static String DES = "DES";

	/**
	 * Sent as btype in every envelope.
	 */
	public static String DEV_TYPE_ANDROID = "1";

	/**
	 * Sent as stat in every envelope.
	 */
	public static String STS_NORMAL = "0";

	/**
	 * The caller picks the encoding; everything except sid and biz comes from stored login data
	 * and the app version.
	 */
	public static JSONObject RequestProtocol(String e, String sid, JSONObject biz) {
		String bid = businessIdUtil();
		String uid = SPUtil.getString(Constants.SP_LOGIN_EMPLOYEEMOBILE);
		String cid = SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String stat = STS_NORMAL;
		String rmk = "";
		String ver = String.valueOf(BaseApplication.version);
		String btype = DEV_TYPE_ANDROID;
		String token = SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		return RequestProtocol(e, bid, uid, cid, sid, stat, rmk, ver, token, btype, biz);
	}

	private static JSONObject RequestProtocol(String e, String sid, JSONArray biz) {
		String bid = businessIdUtil();
		String uid = SPUtil.getString(Constants.SP_LOGIN_EMPLOYEEMOBILE);
		String cid = SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String stat = STS_NORMAL;
		String rmk = "";
		String ver = String.valueOf(BaseApplication.version);
		String btype = DEV_TYPE_ANDROID;
		String token = SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		return RequestProtocol(e, bid, uid, cid, sid, stat, rmk, ver, token, btype, biz);
	}

	/**
	 * Same as the three-argument form, with e fixed to DES.
	 */
	public static JSONObject RequestProtocol(String sid, JSONObject biz) {
		String bid = businessIdUtil();
		String uid = SPUtil.getString(Constants.SP_LOGIN_EMPLOYEEMOBILE);
		String cid = SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String stat = STS_NORMAL;
		String rmk = "";
		String ver = String.valueOf(BaseApplication.version);
		String btype = DEV_TYPE_ANDROID;
		String token = SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		String e = DES;// 加密传送
		return RequestProtocol(e, bid, uid, cid, sid, stat, rmk, ver, token, btype, biz);
	}

	private static JSONObject RequestProtocol(String sid, JSONArray biz) {
		String bid = businessIdUtil();
		String uid = SPUtil.getString(Constants.SP_LOGIN_EMPLOYEEMOBILE);
		String cid = SPUtil.getString(Constants.SP_LOGIN_COMPANYID);
		String stat = STS_NORMAL;
		String rmk = "";
		String ver = String.valueOf(BaseApplication.version);
		String btype = DEV_TYPE_ANDROID;
		String token = SPUtil.getString(Constants.SP_LOGIN_UUIDTOKEN);
		String e = DES;// 加密传送
		return RequestProtocol(e, bid, uid, cid, sid, stat, rmk, ver, token, btype, biz);
	}

	private static JSONObject RequestProtocol(String e, String bid, String uid, String cid, String sid, String stat, String rmk, String ver, String token, String btype, JSONObject biz) {
		return RequestProtocolObject(e, bid, uid, cid, sid, stat, rmk, ver, token, btype, biz);
	}

	private static JSONObject RequestProtocol(String e, String bid, String uid, String cid, String sid, String stat, String rmk, String ver, String token, String btype, JSONArray biz) {
		return RequestProtocolObject(e, bid, uid, cid, sid, stat, rmk, ver, token, btype, biz);
	}

	/**
	 * RequestProtocol data
	 */
	private static JSONObject RequestProtocolObject(String e, String bid, String uid, String cid, String sid, String stat, String rmk, String ver, String token, String btype, Object biz) {
		// biz is put as given, so a JSONObject or JSONArray is nested inside pdata. The token
		// appears twice: inside pdata and as top-level tok, which BaseRequest uses to derive the
		// DES key.
		JSONObject object = null;
		try {
			JSONObject d = new JSONObject();
			d.put("bid", bid);// 请求ID
			d.put("uid", uid);// 用户ID
			d.put("cid", cid);// 用户集团ID
			d.put("sid", sid);// 请求的服务ID
			d.put("stat", stat);// 状态码
			d.put("rmk", rmk);// 备注
			d.put("ver", ver);// 客户端版本号--用来判断版本
			d.put("token", token);// 用户Token
			d.put("btype", btype);// 设备类型
			d.put("biz", biz);

			object = new JSONObject();
			object.put("e", e);
			object.put("pdata", d);
			object.put("tok", token);

		} catch (JSONException e1) {
			e1.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * tool to create Serial NO
	 */
	public static String businessIdUtil() {
		// Request id: a 14-digit local timestamp in yyyyMMddHHmmss form followed by five random
		// digits, 19 characters in all. Within one second, only the random part tells ids apart.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String datepart = sdf.format(new Date());
		String RandomSource = "0123456789";
		char[] src = RandomSource.toCharArray();
		Random ran = new Random();
		StringBuffer randompart = new StringBuffer();
		for (int i = 0; i < 5; i++) {
			randompart.append(src[ran.nextInt(src.length - 1)]);
		}
		return datepart.concat(randompart.toString());
	}
}
