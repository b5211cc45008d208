package com.bratarel.whdoctor.core;

/**
 * SharedPreferences 中保存的键名（都经由 SPUtil 读写）
 */
public final class Constants {

    private Constants() {
    }

    /** 登录账号（手机号） */
    public static final String SP_LOGIN_CAAC = "SP_LOGIN_CAAC";
    /** 登录密码 */
    public static final String SP_LOGIN_PASS = "SP_LOGIN_PASS";
    /** 请求公共参数 uid */
    public static final String SP_LOGIN_EMPLOYEEMOBILE = "SP_LOGIN_EMPLOYEEMOBILE";
    /** 请求公共参数 cid */
    public static final String SP_LOGIN_COMPANYID = "SP_LOGIN_COMPANYID";
    /** 请求公共参数 token */
    public static final String SP_LOGIN_UUIDTOKEN = "SP_LOGIN_UUIDTOKEN";

    // 用户资料，对应服务器返回的字段
    /** address */
    public static final String SP_ADDRESS = "SP_ADDRESS";
    /** age */
    public static final String SP_AGE = "SP_AGE";
    /** area 所在地 */
    public static final String SP_AREA = "SP_AREA";
    /** backup */
    public static final String SP_BACKUP = "SP_BACKUP";
    /** cId */
    public static final String SP_CID = "SP_CID";
    /** birthday 生日 */
    public static final String SP_BIRTHDAY = "SP_BIRTHDAY";
    /** email */
    public static final String SP_EMAIL = "SP_EMAIL";
    /** friendsInviteCode 邀请码 */
    public static final String SP_FRIENDSINVITECODE = "SP_FRIENDSINVITECODE";
    /** headPic 头像 */
    public static final String SP_HEADPIC = "SP_HEADPIC";
    /** hospital 医院 */
    public static final String SP_HOSPITAL = "SP_HOSPITAL";
    /** integralVal 积分 */
    public static final String SP_INTEGRALVAL = "SP_INTEGRALVAL";
    /** lastLoginIp */
    public static final String SP_LASTLOGINIP = "SP_LASTLOGINIP";
    /** lastLoginTime */
    public static final String SP_LASTLOGINTIME = "SP_LASTLOGINTIME";
    /** level 等级 */
    public static final String SP_LEVEL = "SP_LEVEL";
    /** orderNum */
    public static final String SP_ORDERNUM = "SP_ORDERNUM";
    /** ownerCode */
    public static final String SP_OWNERCODE = "SP_OWNERCODE";
    /** petName 昵称 */
    public static final String SP_PETNAME = "SP_PETNAME";
    /** position 职称 */
    public static final String SP_POSITION = "SP_POSITION";
    /** praiseVal */
    public static final String SP_PRAISEVAL = "SP_PRAISEVAL";
    /** rankNum */
    public static final String SP_RANKNUM = "SP_RANKNUM";
    /** relaOwnerCode */
    public static final String SP_RELAOWNERCODE = "SP_RELAOWNERCODE";
    /** servArea */
    public static final String SP_SERVAREA = "SP_SERVAREA";
    /** summary 简介 */
    public static final String SP_SUMMARY = "SP_SUMMARY";
    /** userEname */
    public static final String SP_USERENAME = "SP_USERENAME";
    /** userId 用户id */
    public static final String SP_USEREID = "SP_USEREID";
    /** userSex 性别 "0"女 "1"男 */
    public static final String SP_USERESEX = "SP_USERESEX";
    /** userSname */
    public static final String SP_USERESNAME = "SP_USERESNAME";
    /** userType 用户类型，医生为 "C" */
    public static final String SP_USERETYPE = "SP_USERETYPE";
}
