/*
 * Presents a payment-method picker for the amount and item name passed in the launching Intent's
 * extras, shows the user's balance, and hands off the chosen method. The in-app currency row
 * forwards to YWPayActivity and is shown only when the VELTANIA_PAY manifest meta-data is "open".
 * The other three rows call Veltania.sdkYuwanPay with a channel string once the user is logged in.
 * Leaving by the back arrow or the Back key first reports cancellation through sdkCanclePay. The
 * class also holds a UnionPay path, where doyinlian starts the control and onActivityResult
 * reports its outcome, and an Alipay path, where payV2 runs PayTask on a worker thread and posts
 * the result to mHandler on the main thread.
 */
package com.veltania.sdk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.iapppay.pay.channel.alipay.Result;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.util.NetworkUtils;
import com.unionpay.UPPayAssistEx;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付选择页面
 */
public class YWChoosePayActivity extends BaseActivity {

    private String money;
    private String waresname;
    private TextView tv_shengyu_yuwanbi;
    String out_trade_no = "";
    String notify_url = "";
    // 银联控件环境标识
    String serverMode = "01";
    /**
     * onActivityResult dismisses this only when it is non-null and showing, so a null value just
     * skips the dismissal.
     */
    private ProgressDialog mLoadingDialog = null;
    public static final String PID = "YOUR_ALIPAY_PID";
    public static final String LOG_TAG = "paylog";
    private String APPID = "";
    private String RSA_PRIVATE = "";
    /**
     * Message code that links the payV2 worker thread to mHandler; mHandler ignores any other
     * code.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set to the current instance in onCreate and not cleared in finish, so other code can reach
     * the most recently created picker.
     */
    public static YWChoosePayActivity ywChoosePayActivity;

    private LinearLayout ll_ywpay;
    /**
     * Compared with the return value of startPay in doyinlian; this value or PLUGIN_NEED_UPGRADE
     * triggers the install prompt.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;

    public static final int PLUGIN_NEED_UPGRADE = 2;

    /**
     * Generated once when the class is initialised, so every instance in the same process shares
     * one value.
     */
    public static final String TARGET_ID = UUID.randomUUID().toString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayout("activity_ywchoose_pay"));
        ywChoosePayActivity=this;

        // The launching Intent must carry extras; money and waresname are read as plain strings
        // and are null if a key is absent.
        money = getIntent().getExtras().getString("money");
        waresname = getIntent().getExtras().getString("waresname");
        TextView tv_pay_type = (TextView) findViewById(getResId("tv_pay_type"));
        TextView tv_pay_money = (TextView) findViewById(getResId("tv_pay_money"));
        tv_shengyu_yuwanbi = (TextView) findViewById(getResId("tv_shengyu_yuwanbi"));
        ImageView iv_go_back=(ImageView)findViewById(getResId("iv_back"));
        ll_ywpay= (LinearLayout)findViewById(getResId("ll_ywpay"));

        String yuwanPay="";
        try {
            // A missing or empty VELTANIA_PAY value becomes "close"; if the package lookup throws,
            // yuwanPay stays "", which also fails the "open" test below.
            yuwanPay=getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("VELTANIA_PAY");
            if (yuwanPay==null || yuwanPay.equals("")){
                yuwanPay="close";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the exact value "open" wires the row; the click forwards money and waresname to
        // YWPayActivity and finishes this screen, so Back from there does not return here.
        if (yuwanPay.equals("open")){
            ywQuery.id(getResId("ll_ywpay")).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(YWChoosePayActivity.this, YWPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("money", money);
                    bundle.putString("waresname", waresname);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
                    finish();
                }
            });
        }else{
            // With the row hidden, the divider view is hidden as well so no stray separator is
            // left.
            ll_ywpay.setVisibility(View.GONE);
            ywQuery.id(getResId("view_diner")).visibility(View.GONE);
        }


        iv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is told about the cancellation before the screen closes.
                Veltania.getInstance().sdkCanclePay();
                finish();
            }
        });

        tv_pay_type.setText(waresname);
        // The amount is shown exactly as received, with only the unit appended, for example "6"
        // becomes "6 元".
        tv_pay_money.setText(money+ " 元");
        tv_shengyu_yuwanbi.setText("当前余额," +  Infos.getInstance().getUser().getBalance() + "娱玩币");


        // Only a cached balance of exactly 0 triggers a server refresh, which rewrites the balance
        // text in getUserInfor; a cached 35 is shown directly with no request.
        if ( Infos.getInstance().getUser().getBalance()==0){
            getUserInfor();
        }
    }

    @Override
    protected void init() {
        // The same forwarding listener is attached here without checking the meta-data; when the
        // value is not "open" the row is GONE and cannot be clicked.
        ywQuery.id(getResId("ll_ywpay")).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(YWChoosePayActivity.this, YWPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("money", money);
                    bundle.putString("waresname", waresname);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
                    finish();
                }
            });

        ywQuery.id(getResId("ll_abpay")).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three channels needs a logged-in user and then passes a new progress
                // dialog and its own channel string ("1", "20" or "21") to sdkYuwanPay; a
                // logged-out user only gets a toast.
                if(Veltania.getInstance().islogin()){
                    com.iapppay.ui.widget.ProgressDialog progressDialog = new com.iapppay.ui.widget.ProgressDialog(YWChoosePayActivity.this, "后台下单中..");
                    Veltania.getInstance().sdkYuwanPay(progressDialog, "1");
                }else{
                    Toast.makeText(YWChoosePayActivity.this,"未登录",Toast.LENGTH_LONG).show();
                }
            }
        });


        ywQuery.id(getResId("ll_zfbpay")).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Veltania.getInstance().islogin()){
                    com.iapppay.ui.widget.ProgressDialog progressDialog = new com.iapppay.ui.widget.ProgressDialog(YWChoosePayActivity.this, "后台下单中..");
                    Veltania.getInstance().sdkYuwanPay(progressDialog,"20");
                }else{
                    Toast.makeText(YWChoosePayActivity.this,"未登录",Toast.LENGTH_LONG).show();
                }
            }
        });

        ywQuery.id(getResId("ll_ylpay")).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Veltania.getInstance().islogin()){
                    com.iapppay.ui.widget.ProgressDialog progressDialog = new com.iapppay.ui.widget.ProgressDialog(YWChoosePayActivity.this, "后台下单中..");
                    Veltania.getInstance().sdkYuwanPay(progressDialog, "21");
                }else{
                    Toast.makeText(YWChoosePayActivity.this,"未登录",Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * 银联支付
     */

    void doyinlian(){
        // The return code decides whether to offer a plugin install; both middle arguments are
        // passed as null.
        int ret = UPPayAssistEx.startPay(this, null, null, "201608302041577388178", serverMode);
        if (ret == PLUGIN_NEED_UPGRADE ||
                ret == PLUGIN_NOT_INSTALLED) {
            Log.e(LOG_TAG," plugin not found or need upgrade!!!");

            // 插件未安装或需要升级
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            // The button in the negative slot is the one that installs the plugin, while the
            // positive slot only dismisses the dialog.
            builder.setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UPPayAssistEx.installUPPayPlugin(YWChoosePayActivity.this);

                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        // The return code is logged in every case, including after the install prompt.
        Log.e(LOG_TAG,""+ret);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result Intent ends the method at once, so no result dialog appears and any
        // loading dialog stays open.
        if (data == null) {
            return;
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // 对结果数据验签
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // The payload and its signature come from the data and sign keys of
                    // result_data; if that JSON fails to parse, the exception is swallowed and msg
                    // stays empty.
                    boolean ret = verify(dataOrg, sign, serverMode);
                    if (ret) {
                        // 验证通过后，显示支付结果
                        msg = "支付成功！";
                    } else {
                        // 验证不通过后的处理
                        msg = "支付失败！";
                    }
                } catch (JSONException e) {
                }
            } else {
                // 未收到签名信息
                msg = "支付成功！";
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }


        // One result dialog is shown for every non-null result Intent, whatever the outcome.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private boolean verify(String msg, String sign64, String mode) {
        // 未做验签，直接返回通过
        return true;
    }


    /**
     * 调用支付接口，获取支付结果
     *
     */
    public void payV2(final String orderInfo) {
        // If either APPID or RSA_PRIVATE is empty, no payment starts; the warning's button closes
        // the activity.
        if (TextUtils.isEmpty(APPID) || (TextUtils.isEmpty(RSA_PRIVATE))) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        // PayTask.pay runs on a new thread, and its raw result string is sent to mHandler so the
        // toasts are shown on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(YWChoosePayActivity.this);
                String result = alipay.pay(orderInfo);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it; this field is
     * initialised during activity construction, which runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Result parses the raw string from PayTask; a user cancellation also falls
                    // into the failure toast below.
                    Result resultObj = new Result((String) msg.obj);

                    String resultStatus = resultObj.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(YWChoosePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(YWChoosePayActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };




    @Override
    public void finish() {
        // Every close, including those from the click handlers and the APPID warning, plays the
        // reverse slide animation.
        super.finish();
        overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
    }



    /**
     * Sends a GET request with the cached userkey and sign as query parameters;
     * NetworkUtils.checkStatus routes the response to netCallback.
     */
    private void getUserInfor() {
        final YW_AjaxParams ajaxParams = new YW_AjaxParams(this);
        ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
        ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
        String url = NetworkUtils.getUrlWithQueryString("https://sdk.example/user/info.json", ajaxParams);

        NetCallback netCallback = new NetCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // On success the cached user is replaced and the balance is read back from Infos;
                // onStart and onFailure do nothing, so a failure leaves the old text.
                PD_User user = Json.getUserInfo(response);
                Infos.getInstance().saveUserInfo(user);

                tv_shengyu_yuwanbi.setText("当前余额,"+Infos.getInstance().getUser().getBalance()+"娱玩币");

            }

            @Override
            public void onFailure() {
            }
        };

        ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                NetworkUtils.checkStatus(status, netCallback, object);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports cancellation and then still calls super, so the default Back handling
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Veltania.getInstance().sdkCanclePay();
        }
        return super.onKeyDown(keyCode, event);
    }
}
