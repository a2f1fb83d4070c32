/*
 * Drives a combined login and registration screen. init() binds the views, fills the account from
 * the in-memory user or else the "user" preferences, restores a saved password, and then
 * setListener() wires every button. Login checks input in check() and passes account and password
 * to Veltania's sdkLogin. Registration first needs yanzhengma() to fetch a code, which sets isY
 * and code; check_re() then compares the input with them, and sdkRegister() sends DES-encoded
 * credentials. Leaving by the back key or the close icon reports onFailure to the login callback,
 * and finish() stops the resend countdown.
 */
package com.veltania.sdk.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YWQuery;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_User;
import com.veltania.sdk.bean.PD_allbean;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.ApkTools;
import com.veltania.sdk.util.DES;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.util.L;
import com.veltania.sdk.util.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录界面（账户登录，注册等界面）
 *
 */
public class YWLoginActivity extends BaseActivity {
    private EditText editText1;
    private EditText editText2;
    private ImageView qingchu;
    private Button button2_re;
    private TextView title_right_image;
    private TextView game_lj;
    private TextView yanzm;

    private ImageView gb_image_re;
    
    private EditText editText1_re;
    private EditText editText2_re;
    private EditText editText3_re;
    private EditText editText4_re;

    private LinearLayout register_id;
    private LinearLayout denglu_id;
    
    /**
     * account and password hold the login input captured by check(); account_re, getcode and
     * password_re hold the registration input captured by check_re().
     */
    private String account,account_re;
    private String password,getcode;
    private String password_re;
    private ImageView gb_image;
    
	/**
	 * Never set to false in the shown code, so check_re() always goes on to the password rules.
	 */
	private boolean isAgree = true;  // 是否同意娱玩用户协议
	/**
	 * Set true when a code request succeeds and back to false after a successful registration;
	 * check_re() refuses registration while it is false.
	 */
	public boolean isY=false;  // 是否已收到验证码

	private boolean isFirst=true;

	/**
	 * Reset to empty at the start of each check and then set to the message of the first rule that
	 * fails, which the caller shows as a toast.
	 */
	private String errorMsg="";       // 输入验证错误信息
    /**
     * Counts sixty seconds in one-second ticks after a code request, for example showing 45 with
     * 45,000 ms left. The click handler makes the label unclickable and only onFinish makes it
     * clickable again, so a second request waits out the full minute.
     */
    final CountDownTimer timer = new CountDownTimer(60*1000, 1000) {// 重写父类的方法
		@Override
		public void onTick(long millisUntilFinished) {
			yanzm.setText(millisUntilFinished/1000 + "秒后可重发");
		}


		@Override
		public void onFinish() {
			yanzm.setText("获取验证码");
			yanzm.setClickable(true);
		}
    };

    /**
     * Verification code returned by the server; check_re() needs the typed code to equal it
     * exactly, and it stays empty until a request succeeds.
     */
    String code="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("login"));
	}

    @Override
    protected void init() {
        ywQuery.id(getResId("header_title")).text("登录");
        
        // 读取已保存的账号
        account = Infos.getInstance().getUser().getAccount();
        // An empty in-memory account falls back to the "account" key of the private "user"
        // preferences, so the last stored account still appears.
        if (TextUtils.isEmpty(account)) {
            account = getSharedPreferences("user", Context.MODE_PRIVATE).getString("account", "");
        }
        
        editText1 = (EditText) findViewById(getResId("editText1"));
        ywQuery.id(editText1).text(account);
        title_right_image = (TextView) findViewById(getResId("title_right_image"));
        game_lj = (TextView) findViewById(getResId("game_lj"));
        editText2 = (EditText) findViewById(getResId("editText2"));
        
        gb_image = (ImageView) findViewById(getResId("gb_image"));
        
        gb_image_re = (ImageView) findViewById(getResId("gb_image_re"));
        button2_re= (Button) findViewById(getResId("button2_re"));
        
        editText1_re= (EditText) findViewById(getResId("editText1_re"));
        editText2_re= (EditText) findViewById(getResId("editText2_re"));
        editText3_re= (EditText) findViewById(getResId("editText3_re"));
        editText4_re= (EditText) findViewById(getResId("editText4_re"));
        qingchu=(ImageView) findViewById(getResId("qingchu"));
        yanzm=(TextView) findViewById(getResId("yanzm"));
        
        register_id=(LinearLayout) findViewById(getResId("register_id"));
        denglu_id=(LinearLayout) findViewById(getResId("denglu_id"));
        
        // Setting the flags this way leaves underline as the only paint flag on both links.
        title_right_image.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        game_lj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
       //把密码文本框设置显示已经保存的值   
        if(!Infos.getInstance().getpassWord(mContext).equals("")){
            editText2.setText(Infos.getInstance().getpassWord(mContext));	 
        } 
        
        // The clear icon is visible only while the account field has focus and is hidden when
        // focus moves away.
        editText1.setOnFocusChangeListener(new OnFocusChangeListener() 
        { 
            public void onFocusChange(View view, boolean flag) 
            { 
            	if(flag)
            		qingchu.setVisibility(View.VISIBLE);
            		else
            			qingchu.setVisibility(View.GONE);

            } 
        }); 
        // Listeners are wired last because every handler uses fields bound above.
        setListener();
    }  

	@Override
	public void finish() {
		// Cancelling here stops onTick from writing into the label after the screen closes.
		timer.cancel();
		super.finish();
	}

    @Override
    public void onBackPressed() {
        // Tells the caller the login failed before the default back handling closes the activity.
        loginFailure();
        super.onBackPressed();
    }

    private void loginFailure() {
        // Does nothing when no login callback is registered.
        if (Veltania.getInstance().getLoginCallback() != null) {
            Veltania.getInstance().getLoginCallback().onFailure();
        }
    }
    
    private void setListener() {
        
        // 监听软键盘，按下回车时
        editText2.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of Enter triggers login, so the up event of the same key
                // press doesn't log in again; returning false lets the field still handle the key
                // itself.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    login();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                }
                return false;
            }
        });
        
        
        //清除输入文本
        ywQuery.id(getResId("qingchu")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Clearing also wipes the in-memory account and the saved password, not only the
            	// visible text.
            	Infos.getInstance().getUser().setAccount("");
            	Infos.getInstance().setpassWord(mContext, "");
                editText1.setText("");
                editText2.setText("");
                            }
        });
        
        ywQuery.id(getResId("gb_image")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loginFailure();
                finish();
            }
        });
        
        // 获取活动页面地址并打开
        ywQuery.id(getResId("game_lj")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PackageManager manager;
                try {
                    manager = getPackageManager();
                    // The app id is read from the VELTANIA_APPID manifest meta-data; if the
                    // package lookup throws, the stack trace is printed and no request is sent.
                    ApplicationInfo info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    String appid = info.metaData.getString("VELTANIA_APPID");
                    HttpUtils http=new HttpUtils();
            		http.send(HttpMethod.GET,"https://api.example//user/getActivityUrl.json?"+"appId="+appid, 
            				new RequestCallBack<String>()
            		{

						@Override
						public void onFailure(HttpException error, String msg) {
							toastStr("网络异常,请检查您的网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String str=responseInfo.result;
							Log.i("-----++++++-----+++++", str);
							PD_allbean  pddata=Json.json2Bean(str, PD_allbean.class);
    	   					
    	   					// Status "1" means success and the returned url opens in
    	   					// YWWebActivity; any other status shows the server's error message.
    	   					if(pddata.getStatus().equals("1"))
    	   					{
	   						Intent intent = new Intent();
	   						intent.putExtra(Constants.URL,pddata.getUrl());
	   						intent.setClass(mContext, YWWebActivity.class);
	   						startActivity(intent);
	   						
    	   					}else
    	   					{

	   						toastStr(pddata.getErrormessage());
    	   					}
						}
            			
            	});
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        
        // 找回密码界面
        ywQuery.id(getResId("title_right_image")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(YWLoginActivity.this, YWFindpwdActivity.class);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
            }
        });
        
        //跳转注册
        ywQuery.id(getResId("button1")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// Registration stays in the same activity: the two panels share one layout and are
            	// swapped by visibility, and gb_image_re swaps them back.
            	denglu_id.setVisibility(View.GONE);
            	register_id.setVisibility(View.VISIBLE);
            }
        });
        
        //跳转关闭注册
        ywQuery.id(getResId("gb_image_re")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	denglu_id.setVisibility(View.VISIBLE);
            	register_id.setVisibility(View.GONE);   
            }
        });
        
        // 登陆按钮监听
        ywQuery.id(getResId("button2")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The network check runs only for this button; the Enter key in editText2 calls
            	// login() directly.
            	if (!ApkTools.CheckNetwork(mContext)) {
					DialogUtil.longToast(mContext, "网络异常,请检查您的网络");
				}else {
				login();
				}
            }
        });
        
        
        // 注册按钮监听
        ywQuery.id(getResId("button2_re")).clicked(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // These reads match what check_re() reads into account_re and password_re, so
                // sdkRegister receives the values that were checked.
                String phone=editText1_re.getText().toString();
                String password=editText3_re.getText().toString();
            	if (check_re()) {
        			// 访问服务器进行注册
        			sdkRegister(phone,password);
        		}else {
        			toastStr(errorMsg);
        		}
            
            
            }
        });
      
        
        ywQuery.id(getResId("yanzm")).clicked(new OnClickListener() {        		
            @Override
            public void onClick(View v) {
            	String mobile=editText1_re.getText().toString();
            	// Only the length is checked here. The timer starts and the label is disabled
            	// before the request goes out, so even a failed request blocks retries for the
            	// full minute.
            	if(mobile.length()!=11){
            		toastStr("请输入正确的手机号");
            	}else{
            		timer.start();
            		yanzm.setClickable(false);
            		yanzhengma(mobile);
            	}        
            }
    });
}
    
    /**
     * If check() passes, the captured account and password go to Veltania.sdkLogin; otherwise
     * errorMsg is toasted when it is not empty.
     */
    private void login() {
        if (check()) {
            Veltania.getInstance().sdkLogin(mContext, account, password);
        }else {
            if (!TextUtils.isEmpty(errorMsg)) {
                DialogUtil.shortToast(mContext, errorMsg);
            }            
        }
    }
    
    // 登录验证
    private boolean check(){
		// Rules apply in order and the first failure wins and takes focus: empty account, then
		// empty password. A whitespace-only value counts as empty, but the untrimmed values are
		// what get sent.
		boolean isSuccess = false;
		account = editText1.getText().toString();
		password = editText2.getText().toString();
		
		errorMsg = "";
		// 账号不能为空
		if (account.trim().length() == 0) {
			errorMsg = "请输入账号";
			editText1.requestFocus();
		}else if (password.trim().length() == 0) {  //密码验证
			errorMsg = "请输入密码";
			editText2.requestFocus();
		}else {
			// 执行登录操作
			isSuccess = true;
		}
		return isSuccess;
	}
    
    // 注册进行验证
  		private boolean check_re(){
  			// Order of rules: phone empty, phone not 11 characters after trimming, characters
  			// other than letters, digits, hyphen or underscore, empty password, then password
  			// strength, repeated password, code requested, and code match.
  			boolean isSuccess = false;
  			account_re = editText1_re.getText().toString();
  			getcode = editText2_re.getText().toString();
  			password_re = editText3_re.getText().toString();
  			String repeatpwd = editText4_re.getText().toString();
  			
  			errorMsg = "";
  			// 账号不能为空
  			if (account_re.trim().length() == 0) {
  				errorMsg = "请输入手机号";
  				editText1_re.requestFocus();
  			}  
  			else if (account_re.trim().length() != 11) {
  				errorMsg = "请输入正确手机号";
  				editText1_re.requestFocus();
  			}  
  			else if (!account_re.matches("^[A-Za-z0-9\\-\\_]+$")) {  //账号格式验证
  				errorMsg = "账号只能包含字母或数字";
  				editText1_re.requestFocus();
  			}else if (password_re.trim().length() == 0) {  //密码验证
  				errorMsg = "请输入密码";
  				editText3_re.requestFocus();
  			}else if (isAgree) {
  			
  				boolean num = false, character = false;
  				// Scans the password's bytes for an ASCII digit (48–57) and an ASCII letter (65–90
  				// or 97–122) and stops once both are found; for "abc123", 'a' sets character, '1'
  				// sets num, and the loop breaks.
  				for (byte b : password_re.getBytes()) {
  					if (b >= 48 && b <= 57) {
  						num = true;
  						
  					}
  					if ((b >= 65 && b <= 90) || (b >= 97 && b <= 122)) {
  						character = true;
  						
  					}
  					if (num && character) {
  						break;
  					}
  					
  				}
  				// Length counts characters, so "abc12" fails at 5 while "abc123" passes; a failure
  				// here replaces any repeat-password or code message.
  				if (num && character && password_re.length() >= 6 && password_re.length() <= 20) {
  					
  						if (repeatpwd.trim().length() == 0) {
  							errorMsg = "请再次输入新密码";
  							editText4_re.requestFocus();
  						}else if (!password_re.equals(repeatpwd)) {
  							errorMsg = "确认密码与密码不同";
  							editText4_re.requestFocus();
  						}else if (!isY) {
  							// A code request must have succeeded before the typed code is compared
  							// with code.
  							errorMsg = "请先获取验证码";
						}else if(!getcode.equals(code)) {
							errorMsg = "验证码错误";
						}else {

  	  							// 执行注册操作
  	  							isSuccess = true;
				
						}
  						
  				}else {
  				
  						errorMsg = "密码长度应为6-20位,必须包含数字和字母";
  						editText3_re.requestFocus(); 				
  				}
  				
  			}else {       // 未同意用户协议
  				errorMsg = "请先同意娱玩用户协议";
  			}
  			return isSuccess;
  		}
  		
  		/**
  		 * sign is the MD5 of "account|password" over the plain values, while username and password
  		 * go out DES-encoded and the device model URL-encoded; NetworkUtils puts them all in the
  		 * request URL's query string.
  		 */
  		public void sdkRegister(final String account, final String password) {
  			
  			final String  device = Build.MODEL;
  			YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
  			
  			ajaxParams.put("sign", Infos.getInstance().getMD5(account+"|"+password));

  			//DES 加密
  			ajaxParams.put("username", DES.DesAddStr(account));

  			ajaxParams.put("password", DES.DesAddStr(password));
  			ajaxParams.put("deviceToken", URLEncoder.encode(device));
  			String url = NetworkUtils.getUrlWithQueryString("https://api.example/user/registNew.json", ajaxParams);

			// netCallback is built first, its onStart is called by hand just before the request,
			// and NetworkUtils.checkStatus passes the ajax result to it.
			NetCallback netCallback = new NetCallback() {

				@Override
				public void onSuccess(JSONObject t) {
						PD_User user = Json.getUser(t);
	  					L.d("2222222222221"+t);
						// A non-null user means success: the password and user are saved, isY is
						// reset so another registration needs a fresh code, the login callback
						// gets the raw JSON, and the screen closes. Otherwise Json.checkStatus
						// handles the response.
						if (user!=null) {
							// 保存用户密码
							Infos.getInstance().setpassWord(mContext, password);
							Infos.getInstance().saveUser(YWLoginActivity.this, user);
						isY=false;
							Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
  	  					if (Veltania.getInstance().getLoginCallback() != null) {
  	  						Veltania.getInstance().getLoginCallback().onSuccess(t);
  	  					}
  	  					finish();	
						} else {
							Json.checkStatus(t, mContext);
						}
	}

				@Override
				public void onFailure() {
					
				}

				@Override
				public void onStart() {
					
				}
				
			}; 
  			netCallback.onStart();
  			ywQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
  				@Override
  				public void callback(String url, JSONObject t, AjaxStatus status) {
  					// Passes both the transport status and the parsed JSON to
  					// NetworkUtils.checkStatus, which decides whether netCallback is called.
  					NetworkUtils.checkStatus(status, netCallback, t, mContext);
  					
	}
  			});

  		}
  		
  		//发送验证码
      	public void yanzhengma(String mobile){
      		// Sends the mobile number as a form field; on status "1" it records isY and the
      		// returned code for check_re(), and otherwise shows the server's message.
      		HttpUtils utils=new HttpUtils();
      		RequestParams params=new RequestParams();
      		params.addBodyParameter("mobile", mobile);
      		utils.send(HttpMethod.POST,"https://api.example/user/valcode.json",
        			    params,new RequestCallBack<String>()
        			        {
        			    		@Override
								public void onFailure(HttpException error,
																									String msg) {
        			    			Toast.makeText(mContext, "cuowu", Toast.LENGTH_LONG).show();
        			    			
								}
        			        	
        			        	@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
        			        		String str=responseInfo.result;
        			        		PD_allbean pd=Json.json2Bean(str, PD_allbean.class);
        			        		if(pd.getStatus().equals("1")){
        			        			isY=true;
        				            	code=pd.getValcode();
        			               	}else{
        			               toastStr(pd.errormessage);
        			               	}
								}
        			        	});
      	}
      	
      	
      	/**
      	 * Short toast shown in mContext; used for every validation and server message on this
      	 * screen.
      	 */
      	public void toastStr(String msg){
      		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
      		
      	}

}
