/*
 * Collects feedback text (at most 150 characters, with a live count of characters left) plus an
 * optional email and phone number, and submits them to the server. The confirm button runs check
 * first and calls suggest only if check passes. check stores the raw text in content, and suggest
 * replaces it with its URL-encoded form before posting. On success the user gets a toast and the
 * screen closes; on failure a network toast is shown.
 */
package com.veltania.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YWQuery;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class YWFeedbackActivity extends BaseActivity {
    private EditText editText1, editText2, editText3;
    /**
     * check sets this to null and then fills it only for empty content; the email and phone checks
     * toast directly and leave it null, so makesure does not show a second toast.
     */
    private String errorMsg = "";
    /**
     * Holds the raw text after check and the URL-encoded text after suggest, so check must run
     * again before every submission, as makesure does.
     */
    private String content;

    private TextView editNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout("suggestion"));
    }

    @Override
    protected void init() {
         ywQuery.id(getResId("header_title")).text("意见反馈");
        // Shows how many of the 150 allowed characters are left.
        editNum = (TextView) findViewById(getResId("textView4"));
        ywQuery.id(getResId("textView2")).text(Infos.getInstance().getUser().getNickname());
        ywQuery.id(getResId("title_left_image")).clicked(new back());

        editText1 = (EditText) findViewById(getResId("editText1"));
        editText2 = (EditText) findViewById(getResId("editText2"));
        editText3 = (EditText) findViewById(getResId("editText3"));
        editText1.addTextChangedListener(editTextChanged);
        ywQuery.id(getResId("button5")).text("确认").clicked(new makesure());
    }

    private boolean check() {
        boolean isFlag = true;
        content = editText1.getText().toString();
        this.errorMsg = null;
        // Text made only of whitespace counts as empty.
        if (content.trim().length() == 0) {
            errorMsg = "内容不能为空";
            editText1.requestFocus();
            isFlag = false;
        }else if (!editText2.getText().toString().equals("")
                && !emailReg(editText2.getText().toString())) {
            DialogUtil.shortToast(mContext, "请输入正确的邮箱");
            isFlag = false;
        } else if (!editText3.getText().toString().equals("")
                && editText3.getText().toString().length() != 11) {
            DialogUtil.shortToast(mContext, "请输入正确的手机号码");
            isFlag = false;
        }
        return isFlag;
    }

    private void suggest() {
        YW_AjaxParams ajaxParams = new YW_AjaxParams(this);
        try {
            // If encoding throws, the raw text is sent instead.
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String mobile = editText3.getText().toString();
        String connect = editText2.getText().toString();
        ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
        ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
        ajaxParams.put("content", content);
        ajaxParams.put("statement", "3");
        // Email and phone are added to the request only when they are filled in.
        if (!TextUtils.isEmpty(connect)) {
            ajaxParams.put("connect", connect);
        }
        if (!TextUtils.isEmpty(mobile)) {
            ajaxParams.put("mobile", mobile);
        }
        postData("https://sdk.example/user/suggest.json", ajaxParams, new baseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                DialogUtil.shortToast(mContext, "提交成功，感谢您的支持");
                finish();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                DialogUtil.shortToast(mContext, "网络异常,请检查您的网络");
            }
        });
    }

    /**
     * Closing goes through finish, which hides the keyboard and plays the exit animation.
     */
    class back implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class makesure implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (check()) {
                suggest();
            } else {
                if (errorMsg != null) {
                    DialogUtil.shortToast(mContext, errorMsg);
                }
            }
        }
    }

    private TextWatcher editTextChanged = new TextWatcher() {
        // Stored in beforeTextChanged and measured in afterTextChanged to decide whether to trim.
        private CharSequence temp;// 监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, pasting text that reaches 160 characters deletes positions 150 to 160
            // and shows 0 in red; a 40-character text shows 110 in gray.
            if (temp.length() > 150) {
                s.delete(150, temp.length());
                editText1.setText(s);
                // Places the cursor at the end of the trimmed 150 characters.
                editText1.setSelection(150);
                editNum.setText(String.valueOf(0));
                editNum.setTextColor(getResources().getColor(getResColor("red")));
            } else {
                editNum.setText(String.valueOf(150 - temp.length()));
                editNum.setTextColor(getResources().getColor(getResColor("text_gray")));
            }
        }
    };

    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of editNum, which is assigned in init, so finish needs init to
        // have run first.
        imm.hideSoftInputFromWindow(editNum.getWindowToken(), 0); // 隐藏键盘
        super.finish();
        overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
    }

    private boolean emailReg(String email) {
        boolean isFlag;
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        isFlag = matcher.matches();
        return isFlag;
    }
}
