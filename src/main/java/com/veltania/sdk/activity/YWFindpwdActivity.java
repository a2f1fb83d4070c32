/*
 * Implements a password-reset screen with two actions: requesting a verification code by mobile
 * number, and submitting the new password. Each action first runs a validation method that copies
 * the form fields into the shared string fields and sets errorMsg. On success the action sends
 * those fields to a server endpoint; on failure it shows errorMsg as a toast. Both requests show a
 * progress dialog in onStart and dismiss it in both onSuccess and onFailure. A successful reset
 * closes the screen through the overridden finish.
 */
package com.veltania.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.CountDownTimerUtils;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import org.json.JSONObject;

public class YWFindpwdActivity extends BaseActivity {

	/**
	 * These four are overwritten from the form by checkmobile() or check() immediately before each
	 * request, so they always hold the latest typed text.
	 */
	private String account;
	private String mobile;
    private String valcode;
    private String password;
    /**
     * Reset to empty at the start of every validation and set only on the failing branch; the
     * caller toasts it when validation returns false.
     */
    private String errorMsg = "";//错误信息
	private EditText editText1;//用户名
    private EditText editText2;//手机
	private EditText editText3;//验证码
	private EditText editText4;//新密码
    private EditText editText5;//再次确认新密码
    private TextView buttonYZ;
    /**
     * Fetched lazily on the first tap of the code button and reused on later taps.
     */
    private InputMethodManager imm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("forget_pwd"));
	}
	
	@Override
	protected void init() {
		
		ywQuery.id(getResId("header_title")).text("找回密码");
		
		editText1 = (EditText) findViewById(getResId("editText1"));
		editText2 = (EditText) findViewById(getResId("editText2"));
		editText3 = (EditText) findViewById(getResId("editText3"));
		editText4 = (EditText) findViewById(getResId("editText4"));
		editText5 = (EditText) findViewById(getResId("editText5"));
        buttonYZ = (TextView) findViewById(getResId("buttonYZ"));

        // Only pre-fills the field; check() re-reads editText1, so whatever the user edits here is
        // what gets sent.
        account = Infos.getInstance().getUser().getAccount();
        editText1.setText(account);
		
		findViewById(getResId("title_left_image")).setOnClickListener(new back());
		
		findViewById(getResId("button1")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetpwd();
			}
		});

		ywQuery.id(buttonYZ).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imm == null) {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }

                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);//强制隐藏键盘

                valcode();
            }
        });
	}
	
	@Override
	public void finish() {
		super.finish();
		// Because the overridden finish adds the animation, every close plays the same slide
		// transition, including the one after a successful reset.
		overridePendingTransition(getResAnim("push_left_in"),getResAnim("push_right_out"));//要覆盖掉
	}

    /**
     * 获取验证码
     */
    private void valcode(){
        // checkmobile() fills account, mobile and errorMsg; the request goes out only when it passes.
        if (checkmobile()) {
            YW_AjaxParams params= new YW_AjaxParams(mContext);
            params.put("mobile", mobile);
            getData("https://api.example/user/valcode.json", params, new NetCallback() {
                @Override
                public void onStart() {
                    showPd("验证中,请稍候...");
                }

                @Override
                public void onSuccess(JSONObject jsons) {
                    dismissPd();
                    // If "status" is missing or not an int, getInt throws, flag stays 0 and the
                    // error dialog is shown; "errormessage" is then never read, so ms stays null.
                    int flag = 0;
                    String ms = null;
                    try {
                        flag = jsons.getInt("status");
                        ms = jsons.getString("errormessage");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Any non-zero status counts as success, not only 1.
                    if(flag != 0){//返回正确结果
                        DialogUtil.longToast(mContext, "验证码已发送,请查收");
                        // 60000 ms in total with a 1000 ms interval gives 60 ticks, bound to
                        // buttonYZ.
                        CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(YWFindpwdActivity.this, buttonYZ, 60000L, 1000L);
                        mCountDownTimerUtils.start();
                    }else{
                        loginDilog(ms);
                    }
                }

                @Override
                public void onFailure() {
                    dismissPd();
                    DialogUtil.shortToast(mContext, "获取验证码失败,请稍后尝试");
                }
            });
        } else {
            DialogUtil.shortToast(mContext, errorMsg);
        }
    }

    /**
     * 检查手机号码
     * @return
     */
    private boolean checkmobile() {
        account = editText1.getText().toString();
        mobile = editText2.getText().toString();
        errorMsg = "";
        // Only blankness is checked: "  " fails, while any non-blank text passes with no format
        // check.
        if (mobile.trim().length() == 0) {// 检测手机号码
            errorMsg = "请输入手机号码"; editText2.requestFocus();
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Both button callbacks are empty, so the dialog only displays ms until it is dismissed.
     */
    private void loginDilog(String ms){

        DialogUtil.dialog_onebtn(mContext, ms, "确定", new DialogUtil.Btn_callback() {

            @Override
            public void onBtn2Click() {
            }

            @Override
            public void onBtn1Click() {
            }
        });
    }

	/**
	 * 重置密码
	 */
	private void forgetpwd() {
		if (check()) {
			YW_AjaxParams params= new YW_AjaxParams(this);
            params.put("username", account);
            params.put("mobile", mobile);
            params.put("valcode", valcode);
            params.put("password", password);
			getData("https://api.example/user/forgetpwd.json", params, new NetCallback() {
				@Override
				public void onStart() {
					showPd();
				}

				@Override
				public void onSuccess(JSONObject jsons) {
					dismissPd();
					// The screen closes only when Json.checkStatus returns true; otherwise it
					// stays open with the form intact.
					if (Json.checkStatus(jsons, YWFindpwdActivity.this)) {
						DialogUtil.shortToast(mContext, "密码修改成功");
						finish();
					}
				}

				@Override
				public void onFailure() {
					// A network failure only removes the progress dialog; no message is shown
					// here.
					dismissPd();
				}
			});
		} else {
			DialogUtil.shortToast(mContext, errorMsg);
		}
	}

	/**
	 * 检查用户名密码
	 * 
	 * @return
	 */
	private boolean check() {
		account = editText1.getText().toString();
		mobile = editText2.getText().toString();
		valcode = editText3.getText().toString();
		password = editText4.getText().toString();
        String repeatpwd = editText5.getText().toString();
		errorMsg = "";
		// Fields are checked in form order, so only the first blank field is reported and focused.
		if (account.trim().length() == 0) {// 检测用户名
			errorMsg = "请输入手机号码"; editText1.requestFocus();
			return false;
		} else if (mobile.trim().length() == 0) {// 检测手机号码
			errorMsg = "请输入手机号码"; editText2.requestFocus();
			return false;
		} else if (valcode.trim().length() == 0) {// 检验验证码
			errorMsg = "请输入验证码"; editText3.requestFocus();
			return false;
		} else if (password.trim().length() == 0) {// 检验新密码
			errorMsg = "请输入新密码"; editText4.requestFocus();
			return false;
		} else if (repeatpwd.trim().length() == 0) {// 检验再次确认新密码
            errorMsg = "请再次输入新密码"; editText5.requestFocus();
            return false;
        } else {

			// Uses the default-charset bytes. Digits are bytes 48–57 and letters 65–90 and 97–122,
			// so multi-byte characters (negative bytes) count as neither.
			byte[] c = password.getBytes();
			boolean nu = false;
			boolean ch = false;
			// The scan stops at the first byte that makes both flags true. For "ab12" it stops at
			// '1', the third byte.
			for (int i = 0; i < c.length; i++) {
				if (c[i] >= 48 && c[i] <= 57) {
					nu = true;
				}
				if ((c[i] >= 65 && c[i] <= 90) || (c[i] >= 97 && c[i] <= 122)) {
					ch = true;
				}
				if (nu && ch) {
					break;
				}
				//都有的话则跳出循环
			}

			// The length limit counts UTF-16 chars, not the bytes scanned above. "abc123" passes;
			// "abcdef" fails with no digit; "a1" fails as too short. Inner spaces are allowed and
			// counted.
			if (!nu || !ch || password.length() < 6 || password.length() > 20) {//判断密码是否符合
				errorMsg = "密码长度应为6-20位,必须包含数字和字母"; editText4.requestFocus();
				return false;
			} else {

                if(repeatpwd.trim().length() == 0) {
                    errorMsg = "请输入确认密码";
                    editText5.requestFocus();
                    return false;
                }else if(!password.equals(repeatpwd)){
					errorMsg = "确认密码与新密码不同";
					editText5.requestFocus();
					return false;
				}else{
					return true;
				}
			}
		}
	}

}
