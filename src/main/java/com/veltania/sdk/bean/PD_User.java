/*
 * Holds the signed-in user's profile. String fields start as "" instead of null and ints start at
 * 0, so an object that has not been filled still produces every key in toJson. toJson writes the
 * fields under the server's names, with phone going out as mobile, and builds the object passed to
 * the game's login callback. Only some fields have getters; phone, birthday, description, sex and
 * icon are reachable only through that JSON.
 */
package com.veltania.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 *
 */
public class PD_User {

	/**
	 * Non-null defaults matter because org.json's put with a null value removes the key, so a
	 * setter given null would drop that key from toJson.
	 */
	private String sign = "";// 登录签名
	private String userkey = "";// 用户key
	private String nickname = "";// 昵称
	private String account = "";// 账号
	private String phone = "";// 手机号(服务器字段 mobile)
	private int mobilevalid;// 1:未绑定手机
	private int balance;// 余额(娱玩币)
	private String birthday = "";
	private String description = "";
	private int sex;
	private String icon = "";
	private int noreadcount;// 未读消息数

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getMobilevalid() {
		return mobilevalid;
	}

	public void setMobilevalid(int mobilevalid) {
		this.mobilevalid = mobilevalid;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getNoreadcount() {
		return noreadcount;
	}

	public void setNoreadcount(int noreadcount) {
		this.noreadcount = noreadcount;
	}

	/**
	 * 以服务器的字段名返回用户信息(交给游戏的登录回调)
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sign", sign);
			json.put("userkey", userkey);
			json.put("nickname", nickname);
			json.put("account", account);
			// Readers of the JSON must look for mobile; there is no phone key.
			json.put("mobile", phone);
			json.put("mobilevalid", mobilevalid);
			json.put("balance", balance);
			json.put("birthday", birthday);
			json.put("description", description);
			json.put("sex", sex);
			json.put("icon", icon);
			json.put("noreadcount", noreadcount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
