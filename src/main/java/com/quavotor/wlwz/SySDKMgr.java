/*
 * Wraps the SuperSYSDK channel SDK for the Unity game. It initializes the SDK, forwards login,
 * logout, payment, role data and lifecycle calls, and reports results back through
 * UnitySendMessage to the GameObject named by mGoName. One lazily created instance is shared
 * through Instance(), and init must run first because it stores the Activity that later calls use.
 * SDK callbacks become fixed strings (YES, NO, CANCEL, an SDK message or a pipe-separated user
 * record) that the game parses. getMobileInfo collects device, screen and CPU data into a
 * DeviceInfo and serializes it through Tools.
 */
package com.quavotor.wlwz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ssy185.sdk.PayParams;
import com.ssy185.sdk.SuperSYExitListener;
import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.ssy185.sdk.UserExtraData;
import com.ssy185.sdk.log.Log;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SySDKMgr {
	
    /**
     * Result strings that Unity receives as the message argument.
     */
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String CANCEL = "CANCEL";
	
    private Handler mHandler;
    private Activity mActivity = null;
    
    /**
     * Every callback targets this GameObject name, so the Unity scene needs an object with exactly
     * this name to receive the results.
     */
    private String mGoName = "SDK_SyAndroid";
    
    private static SySDKMgr mInstance = null; // 声明一个它的静态变量
    
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SySDKMgr Instance() {
		if (mInstance == null) {
			mInstance = new SySDKMgr();
		}
		return mInstance;
	}
    
    public SySDKMgr() {
    
	}
    
    /**
     * Registers one listener for init, login, logout, account switch and pay results. Each
     * listener method turns an SDK code into a message for Unity.
     */
    public void init(Handler handler, Activity activity){
		mHandler = handler;
		mActivity = activity;
        SuperSYSDK.getInstance().init(mActivity, new SuperSYInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                com.ssy185.sdk.log.Log.d("SuperSYSDK","init result code:"+code+";msg:"+msg);
                // Code 1 sends YES, while code 2 forwards the SDK's own message, so Unity must
                // treat any value other than YES as failure. Other codes send nothing.
                switch (code){
                    case 1:
						UnityPlayer.UnitySendMessage(mGoName, "OnInitializeCompleted", YES);
                        break;
                    case 2:
						UnityPlayer.UnitySendMessage(mGoName, "OnInitializeCompleted", msg);
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, String userId, String token) {
                com.ssy185.sdk.log.Log.d("SuperSYSDK","login result code:"+code);
                 switch (code){
                        case 4:
                             {
                                // The login payload is "NULL|userId|token". For example, user 42
                                // with token abc gives "NULL|42|abc", which Unity splits on the
                                // pipe. Code 5 sends NO, and other codes send nothing.
                                String msg = "NULL|" + userId + "|" + token;
                                UnityPlayer.UnitySendMessage(mGoName, "OnLoginCompleted", msg);
                         }
                             break;
                        case 5:
							 UnityPlayer.UnitySendMessage(mGoName, "OnLoginCompleted", NO);
                             break;
                }
             }

             @Override
             public void onLogout() {
                 com.ssy185.sdk.log.Log.d("SuperSYSDK", "logout");
                 UnityPlayer.UnitySendMessage(mGoName, "OnLogoutCompleted", YES);
             }

             @Override
             public void onSwitchAccount(String userId, String token) {
                com.ssy185.sdk.log.Log.d("SuperSYSDK","switch account");
                // Uses the same "NULL|userId|token" layout as a successful login, but sends it to
                // a separate Unity method.
                String msg = "NULL|" + userId + "|" + token;
                UnityPlayer.UnitySendMessage(mGoName, "OnSwitchAccountCompleted", msg);
             }

             @Override
             public void onPayResult(int code, String msg) {
                com.ssy185.sdk.log.Log.d("SuperSYSDK","pay result. code:"+code+";msg:"+msg);
                    // Code 10 sends YES and code 33 sends CANCEL. Codes 11 and 34 forward the SDK
                    // message text, so Unity can only tell failure apart by the value not being
                    // YES or CANCEL.
                    switch (code){
                        case 10:
                            com.ssy185.sdk.log.Log.d("SuperSYSDK","支付成功");
							UnityPlayer.UnitySendMessage(mGoName, "OnPayResult", YES);
                            break;
                        case 11:
                            com.ssy185.sdk.log.Log.d("SuperSYSDK","支付失败");
							UnityPlayer.UnitySendMessage(mGoName, "OnPayResult", msg);
                            break;
                        case 33:
                            com.ssy185.sdk.log.Log.d("SuperSYSDK","支付取消");
							UnityPlayer.UnitySendMessage(mGoName, "OnPayResult", CANCEL);
                            break;
                    case 34:
                        com.ssy185.sdk.log.Log.d("SuperSYSDK","未知错误");
                        UnityPlayer.UnitySendMessage(mGoName, "OnPayResult", msg);
                        break;
                    }
                }
        });
	}
  
    public void onLogin() {
       SuperSYSDK.getInstance().login(mActivity);
    }
    
    public void onLogout() {
       // OnLogoutCompleted is sent here without waiting for the SDK. The listener's onLogout sends
       // it as well, so Unity can receive YES twice and should tolerate repeats.
       SuperSYSDK.getInstance().logout();

        // 发送统一结果
        UnityPlayer.UnitySendMessage(mGoName, "OnLogoutCompleted", YES);
    }

    public void setGameRoleInfo(String serverID, String serverName,
								String gameRoleID, String gameRoleName,String gameRoleBalance,
								String gameUserLevel, String gameRolePower,
								String vipLevel,String partyID,String partyName,
								String partyRoleID, String partyRoleName,
								String friendList, boolean isNew){
       UserExtraData data = new UserExtraData();
       // The gameRolePower argument supplies the data type. When it parses to 1, only the server
       // id and name are submitted; otherwise the role fields are filled too. A non-numeric value
       // throws NumberFormatException before anything is submitted.
       data.setDataType(Integer.parseInt(gameRolePower));
       data.setServerID(Integer.parseInt(serverID));
       data.setServerName(serverName);
       if(Integer.parseInt(gameRolePower) != 1) {
           data.setRoleID(gameRoleID);
           data.setRoleName(gameRoleName);
           data.setRoleLevel(gameUserLevel);
           // gameRoleBalance must be an int, and partyRoleID and partyRoleName are parsed as longs
           // into the role creation and level-up times. Any non-numeric value throws here.
           data.setMoneyNum(Integer.parseInt(gameRoleBalance));
           data.setRoleCreateTime(Long.parseLong(partyRoleID));
           data.setRoleLevelUpTime(Long.parseLong(partyRoleName));
           data.setVip(vipLevel);
       }
       SuperSYSDK.getInstance().submitExtraData(data);
	}

	public void exit(){
		// The SDK decides when the game may exit. Only when it calls onGameExit does this code
		// show its own confirmation dialog.
		SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {
			@Override
			public void onGameExit() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("葵花点穴手");
                builder.setMessage("是否退出游戏？");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                        // finish is requested, and then System.exit ends the whole process
                        // straight away.
                        mActivity.finish();
                        System.exit(0);
                        return;
                    }
                });
                // The handler is empty because the dialog closes itself after the click, leaving
                // the game running.
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                });
                builder.show();
			}
		});
	}

    public void onPay(String serverName, String serverID,
					  String gameRoleName, String gameRoleID,String gameUserBalance,
					  String vipLvel, String gameUserLevel,String partyName,
					  String productID, String productName,String productDesc,
					  String productOrderID,
					  double _price ,
					  int Quantity,
					  double rate,
					  String callbackUrl,
					  String extrasParam, String quantifier){
		// gameUserLevel and gameUserBalance must parse as ints, or the call throws before reaching
		// the SDK.
		PayParams params = new PayParams();
        params.setServerId(serverID);
        params.setServerName(serverName);
        params.setRoleId(gameRoleID);
        params.setRoleName(gameRoleName);
        params.setRoleLevel(Integer.parseInt(gameUserLevel));
        params.setVip(vipLvel);

        params.setProductId(productID);
        params.setProductName(productName);
        params.setProductDesc(productDesc);
        params.setCoinNum(Integer.parseInt(gameUserBalance));

        params.setBuyNum(Quantity);
        // The already truncated double is narrowed back to float for the SDK.
        params.setPrice((float)_price);
        params.setExtension(extrasParam);
        
       SuperSYSDK.getInstance().pay(mActivity, params);
    }
    
    
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, returnedIntent);
    }
    
    public void onBackPressed() {
    	SuperSYSDK.getInstance().onBackPressed();
    }
    
    public void onCreate() {

    }

    public void onStart() {
        SuperSYSDK.getInstance().onStart();
    }

    public void onPause() {
        SuperSYSDK.getInstance().onPause();
    }
    
    public void onResume() {
        SuperSYSDK.getInstance().onResume();
    }
    
    public void onNewIntent(Intent newIntent){
        SuperSYSDK.getInstance().onNewIntent(newIntent);
    }

    public void onStop() {
        SuperSYSDK.getInstance().onStop();
    }
    
    public void onQuit() {
    	mActivity.finish();
    }
    
    public void onDestroy() {
        SuperSYSDK.getInstance().onDestroy();
        // Dropped so the destroyed activity is not kept alive. init must run again, as
        // MainActivity.onCreate does, before exit or getMobileInfo can use mActivity.
        mActivity = null;
    }
    
    public void onRestart() {
        SuperSYSDK.getInstance().onRestart();
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        SuperSYSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SuperSYSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
    
    public int getChannelType()
    {
        // A fixed channel identifier returned to the game unchanged.
        return 6522;
    }
   
    public String getMobileInfo()
    {
    	DeviceInfo info     = new DeviceInfo();
    	// Each helper fills its own fields of the same DeviceInfo, and only then is the object
    	// serialized.
    	getMobileModel(info);
        getResolution(info);
        getCpuInfo(info);

        String res          = Tools.parseObjToJson(info);
        // Logs when serialization gives nothing, but still returns res unchanged, so callers may
        // receive null or an empty string.
        if(res == null || res.isEmpty()){
        	com.ssy185.sdk.log.Log.d("mobile info", "无法获取设备信息");
        }
        
        return res;
    }
    private void getMobileModel(DeviceInfo info)
    {
        info.MobileBrand    = android.os.Build.BRAND;//手机品牌
        info.MobileModel    = android.os.Build.MODEL;//手机型号
        info.OSVesion       = android.os.Build.VERSION.RELEASE;//Android 系统版本

        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            info.UUID       = tm.getDeviceId();//IMEI 唯一标识码
        } catch (SecurityException e) {
            // Without the phone-state permission, or where apps may not read it, UUID stays null.
        }
    }
    //获取分辨率
    private void getResolution(DeviceInfo info)
    {
        Display display                 = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics   = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // This stores the density scale factor, not dots per inch. A 480 dpi screen gives 480/160
        // = 3.0.
        info.ScreenDpi = displayMetrics.density;//像素密度
        info.ScreenW   = displayMetrics.widthPixels;//手机宽度
        info.ScreenH   = displayMetrics.heightPixels;//手机高度
    }
    private void getCpuInfo(DeviceInfo info)
    {
        String path         = "/proc/cpuinfo";
        String[] cpuInfo    = {"", ""};
        String[] tokens;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr, 8192);

            // The first line of /proc/cpuinfo is split on whitespace, and tokens from index 2
            // onward are joined with trailing spaces. For example, "Name : X Y" gives "X Y ".
            tokens = reader.readLine().split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                cpuInfo[0] += tokens[i] + " ";
            }
            tokens = reader.readLine().split("\\s+");

            // The second line contributes only its third token. A line such as "key : 0" gives
            // "0".
            cpuInfo[1] += tokens[2];

            reader.close();
        } catch (IOException e) {
        	com.ssy185.sdk.log.Log.d("cpu info", "无法获取手机CPU信息");
        }
        Log.i("Unity", "cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);

        info.CpuType        = cpuInfo[0];
        info.CpuFrequency   = cpuInfo[1];
    }
}
