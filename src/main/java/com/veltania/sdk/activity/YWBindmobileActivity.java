/*
 * Binds or changes the user's phone number. The user enters a number, taps the code button, and
 * valcode requests an SMS code. On success it records the send time in Constants and starts
 * myhandler's once-per-second countdown, which locks the button. bindPhone then submits number and
 * code and closes on success. The countdown is derived from Constants.systemTime, so leaving and
 * reopening within 60 seconds resumes it instead of unlocking the button.
 */
package com.veltania.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import org.json.JSONObject;

/**
 * 绑定手机
 */
public class YWBindmobileActivity extends BaseActivity {
    private Button button;
    private EditText editText1;
    private EditText editText2;
    private String mobile;
    private String valcode;
    /**
     * Static flag that lets myhandler keep ticking. It is set true when a code is requested or a
     * countdown resumes, and set false in finish, which stops the next tick.
     */
    public static Boolean Opentime = false;
    private String errorMsg = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断需要加载绑定手机界面还是变更绑定手机界面
        if (Infos.getInstance().getUser().getMobilevalid() == 1) {
            setContentView(getResLayout("bind_phone_first"));
            ywQuery.id(getResId("header_title")).text("绑定手机");
        } else {
            setContentView(getResLayout("bind_phone_after"));
            ywQuery.id(getResId("header_title")).text("手机绑定变更");
        }
    }

    @Override
    protected void init() {
        ywQuery.id(getResId("title_left_image")).clicked(new back());
        editText1 = (EditText) findViewById(getResId("editText1"));
        // The code field is looked up by the id "editText3", while the button that requests a code
        // is "button3".
        editText2 = (EditText) findViewById(getResId("editText3"));
        button = (Button) findViewById(getResId("button3"));
        button.setOnClickListener(new View.OnClickListener() {
            //获取验证码
            @Override
            public void onClick(View v) {
                valcode();
            }
        });
        ywQuery.id(getResId("button2")).clicked(new View.OnClickListener() {
            //绑定手机
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        //判断验证码时间
        Constants.surplustime = 60 - (int) ((System.currentTimeMillis() - Constants.systemTime) / 1000);
        if (Constants.surplustime < 60 && Constants.surplustime > 0) {
            Opentime = true;
            // Removes the click listener so no new code can be requested while the countdown runs;
            // the handler puts a listener back when it reaches zero.
            ywQuery.id(button).clicked(null);
            myhandler.sendEmptyMessage(0);
        } else {
            Constants.surplustime = 60;
        }
    }

    @Override
    public void finish() {
        Opentime = false;
        // Dropping pending ticks together with clearing Opentime stops the handler from updating
        // this screen after it closes. Constants.systemTime is kept, so reopening the screen
        // resumes the countdown.
        myhandler.removeMessages(0);
        overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
        super.finish();
    }

    private void valcode() {
        if (checkmobile()) {
            // Set before the request is sent, so the countdown can run as soon as the success
            // callback posts the first tick.
            Opentime = true;
            YW_AjaxParams params = new YW_AjaxParams(YWBindmobileActivity.this);
            params.put("mobile", mobile);
            String url = "https://api.sdk.example/user/valcode.json";
            getData(url, params, new NetCallback() {

                @Override
                public void onStart() {
                    showPd("验证中,请稍候...");
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismissPd();
                    if (Json.checkStatus(jsonObject, YWBindmobileActivity.this)) {
                        //用户收到验证码
                        Constants.systemTime = System.currentTimeMillis();
                        DialogUtil.longToast(mContext, "验证码已发送,请查收");
                        // The button stays unclickable until the countdown ends and the handler's
                        // else-branch attaches a new listener.
                        button.setOnClickListener(null);
                        Constants.surplustime = 60;
                        myhandler.sendEmptyMessage(0);
                    }
                }
                @Override
                public void onFailure() {
                    dismissPd();
                    DialogUtil.shortToast(mContext, "获取验证码失败,请稍后尝试");
                }
            });
        }else{
            if (!TextUtils.isEmpty(errorMsg)) {
                //其他错误直接显示
                DialogUtil.shortToast(mContext, errorMsg);
            }
        }
    }
    /**
     * Only the trimmed length is checked: blank input asks for a number and any length other than
     * 11 is rejected. errorMsg is cleared first so an old message is not shown again.
     */
    private boolean checkmobile() {
        boolean flag = false;
        mobile = editText1.getText().toString();
        errorMsg = "";
        if (mobile.trim().length() == 0) {
            errorMsg = "请输入手机号码";
            editText1.requestFocus();
        }else if (mobile.trim().length() != 11) {
            errorMsg = "手机号码不正确";
            editText1.requestFocus();
        }else{
            flag = true;
        }
        return flag;
    }
    private void bindPhone() {
        if (check()) {
            YW_AjaxParams params = new YW_AjaxParams(this);
            params.put("userkey", Infos.getInstance().getUser().getUserkey());
            params.put("mobile", mobile);
            params.put("sign", Infos.getInstance().getUser().getSign());
            params.put("valcode", valcode);
            String url = "https://api.sdk.example/user/bind.json";
            getData(url, params, new NetCallback() {

                @Override
                public void onStart() {
                    showPd();
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dismissPd();
                    if (Json.checkStatus(jsonObject, YWBindmobileActivity.this)) {
                        DialogUtil.shortToast(mContext, "绑定成功");
                        // Closing through finish also clears Opentime and any pending countdown
                        // ticks.
                        finish();
                    }
                }

                @Override
                public void onFailure() {
                    dismissPd();
                }
            });
        }else{
            if (!TextUtils.isEmpty(errorMsg)) {
                DialogUtil.shortToast(mContext, errorMsg);
            }
        }
    }
    /**
     * Same number checks as checkmobile plus a non-empty code. errorMsg is not cleared here, but
     * every failing branch overwrites it.
     */
    private boolean check() {
        boolean flag = false;
        mobile = editText1.getText().toString();
        valcode = editText2.getText().toString();
        if (mobile.trim().length() == 0) {
            errorMsg = "请输入手机号码";
            editText1.requestFocus();
        }else if(mobile.trim().length() != 11){
            errorMsg = "手机号码不正确";
            editText1.requestFocus();
        }else if(valcode.trim().length() == 0){
            errorMsg = "请输入验证码";
            editText2.requestFocus();
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * Each tick shows the remaining seconds on a grey background, decrements the shared counter
     * and posts itself again after 1000 ms. Starting from 60, the button reads 60 down to 1 over
     * about a minute. When the counter reaches 0, or Opentime is false, it restores the normal
     * background and text and re-enables requesting a code.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (Constants.surplustime > 0 && Opentime) {
                //获取验证码 倒计时
                ywQuery.id(button).background(getResDrawable("pd_btngrey2"))
                        .text("获取验证码(" + Constants.surplustime + ")");
                Constants.surplustime--;
                myhandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                ywQuery.id(button).background(getResDrawable("button_vcode_selector"))
                        .text("获取验证码").clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valcode();
                    }
                });
            }
        }
    };
}
