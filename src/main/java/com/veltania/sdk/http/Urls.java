/*
 * Holds the SDK's server endpoints as instance fields, each built by appending a request path to
 * the ctx base, and exposes them through a lazily created singleton. It also caches a PD_SysInfo
 * whose help and server URLs fall back to values stored under the "helpurl" and "serverurl"
 * preference keys of a BaseActivity. Callers reach everything through getInstance(). setSysInfo
 * replaces the cached info, and getSysInfo later refills any empty field of it from preferences.
 */
package com.veltania.sdk.http;

import android.text.TextUtils;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.bean.PD_SysInfo;

public class Urls {
	/**
	 * Every endpoint string below is ctx followed by a relative path, so changing ctx moves all of
	 * them together.
	 */
	public final String ctx="https://sdk-api.example/";
	/**
	 * pic and djpt are separate bases; no endpoint in this class is built from them.
	 */
	public final String pic = "http://static.example/imgs/ahicon/";
	public final String djpt = "http://front.example/cybergamefront/";
	public final String INIT = ctx + "sys/init.json";
	public final String LOGIN = ctx + "user/loginNew.json";// 登录
	public final String REGIST = ctx + "user/registNew.json";// 注册
	public final String VALCODE = ctx + "user/valcode.json";// 验证码
	public final String FORGETPWD = ctx + "user/forgetpwd.json";// 找回密码
	public final String INFO = ctx + "user/info.json";
	public final String SUGGEST = ctx + "user/suggest.json";
	public final String MESSAGE = ctx + "user/message.json";
	public final String READ = ctx + "user/message/read.json";
	public final String RECHARGELIST = ctx + "balance/recharge/list.json";//支付单类型
	public final String CUSTOMLIST = ctx + "balance/custom/list.json";//充值列表
	public final String RECHARGE = ctx + "balance/recharge.json";//充值
	public final String QUERYENOUGH = ctx + "balance/queryenough.json";//余额查询
	public final String RECHARGECALLBACK = ctx + "balance/notice.json"; //充值回调
	public final String RATE = ctx + "item/rate.json"; //额度与兑换比例
	public final String CUSTOM = ctx + "balance/custom.json"; //用户下单创建订单
	public final String CUSTOM_ITEM = ctx + "balance/custom/item.json"; //用户下单创建订单
	public final String CUSTOM_CASH = ctx+ "balance/custom/cash.json";  //创建提现订单
	public final String CONFIRM = ctx + "balance/custom/confirm.json"; //确认提现订单
	public final String SINGLE = ctx + "item/single.json"; //订单查询
	public final String DISCOUNT = ctx + "balance/discount.json";//抵扣查询
	public final String NOTICEPAY = ctx + "balance/placeorder.json";//通知支付
	public final String YUWANBIPAY = ctx + "balance/yuwan/pay.json";//余额支付
	public final String PAYLIST = ctx + "sys/pay/list.json";//支付方式列表
	public final String QUERY = ctx + "balance/order/query.json";//订单查询
	public final String ERRORLOG = ctx + "sys/errorlog.json";//错误收集
	public final String USERNAME = ctx + "user/username.json";//用户名验证
	public final String UPDATEPWD = ctx + "user/updatepwd.json"; //修改密码
	public final String BIND = ctx + "user/bind.json"; //游玩登录手机号验证
	public final String GAMECARD = ctx + "coupons/checkCouponsCode.json";// 验证兑换码接口
	// 礼包相关接口
	public final String GAMEBAD = ctx + "/welfare/packs_info.json?";
	public final String GETGAMEBAD = ctx + "/welfare/packs_receive.json?";// 游戏礼包
	public final String GETALLGAME = ctx + "/welfare/app_info.json?";// 所有游戏符合条件的游戏
	public final String MAINHUODONG = ctx + "/welfare/info.json?"; // 根据游戏名查询活动
	public final String HUODONGITEM = ctx + "welfare/active_info.json?"; // 游戏名 活动id 获取活动
	public final String RONGYU = ctx + "/achieve/info.json?"; // 荣誉
	public final String CHENGJIU = ctx + "/honor/info.json?"; // 成就
	public final String UPLOADHONOR = ctx + "honor/exec.json?"; // 上传成就
	public final String UPLOADACHIEVE = ctx + "achieve/exec.json?"; // 上传荣誉
	public final String GETGAMENAME = ctx + "/welfare/name.json?"; // 根据游戏包名获取游戏名称
	public final String HUODONG = ctx + "/user/getActivity.json?"; // 活动红点
	public final String HUODONGITEMT = ctx + "/user/addActivityRead.json?";// 活动点击
	public final String LOGINHD = ctx + "/user/getActivityUrl.json?";// 活动登陆

	/**
	 * Holder idiom: the JVM initializes UrlsHolder, and so creates the single Urls, only on the
	 * first getInstance() call. Class-initialization locking makes that creation happen once even
	 * across threads.
	 */
	private static class UrlsHolder {
		public static final Urls INSTANCE = new Urls();
	}

	/**
	 * Private, so getInstance() is the only way to obtain an instance.
	 */
	private Urls() {
	}

	public static Urls getInstance() {
		return UrlsHolder.INSTANCE;
	}

	/**
	 * Cached system info shared by every caller of the singleton; it stays null until getSysInfo
	 * or setSysInfo assigns it.
	 */
	private PD_SysInfo sysInfo;

	/**
	 * On first use it creates the info from the activity's preferences. On later calls it refills
	 * a blank help or server URL from preferences, so a PD_SysInfo passed to setSysInfo with empty
	 * fields still picks up stored values. Both reads default to an empty string, so the fields
	 * stay empty when nothing has been saved.
	 */
	public PD_SysInfo getSysInfo(BaseActivity activity) {
		if (sysInfo == null) {
			sysInfo = new PD_SysInfo();
			sysInfo.setHelpurl(activity.prefer.getString("helpurl", ""));
			sysInfo.setServerurl(activity.prefer.getString("serverurl", ""));
		}
		// This also covers info supplied through setSysInfo whose help URL was empty.
		if (TextUtils.isEmpty(sysInfo.getHelpurl())) {
			sysInfo.setHelpurl(activity.prefer.getString("helpurl", ""));
		}
		if (TextUtils.isEmpty(sysInfo.getServerurl())) {
			sysInfo.setServerurl(activity.prefer.getString("serverurl", ""));
		}
		return sysInfo;
	}

	/**
	 * Replaces the cached info; passing null makes the next getSysInfo rebuild it from
	 * preferences.
	 */
	public void setSysInfo(PD_SysInfo sysInfo) {
		this.sysInfo = sysInfo;
	}
}
