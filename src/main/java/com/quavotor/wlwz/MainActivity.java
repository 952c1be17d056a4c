/*
 * Hosts the Unity player inside a NativeActivity and connects it to the channel SDK wrapper.
 * Public methods such as Login, Pay and getMobileInfo are entry points for the game, and each one
 * delegates to the SySDKMgr singleton. onCreate builds the UnityPlayer view, records the screen
 * size and initializes SySDKMgr with this activity and a Handler. That initialization has to
 * happen before any other SySDKMgr call. Every lifecycle callback is forwarded to SySDKMgr and,
 * where relevant, to the UnityPlayer, and input events are injected into the player.
 */
package com.quavotor.wlwz;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends NativeActivity{	
	 /**
	  * The activity is constructed on the main thread, so this Handler is bound to the main
	  * looper. It is handed to SySDKMgr in onCreate.
	  */
	 Handler mHandler = new Handler();

	 protected UnityPlayer mUnityPlayer;

  /**
   * Screen size in pixels, captured once in onCreate. onConfigurationChanged reapplies it to the
   * player view.
   */
  private int width = 0;
  private int height = 0;

	 public void Login(){
	    	SySDKMgr.Instance().onLogin();
	    }

	    public void Logout(){
	    	SySDKMgr.Instance().onLogout();
	    }

	    public void Quit(){
	    	finish();
	    }

	    public void Exit(){
	    	SySDKMgr.Instance().exit();
	    }

	    public void Pay(String serverName, String serverID, String gameRoleName, String gameRoleID
                         ,String gameUserBalance, String vipLvel, String gameUserLevel, String partyName
                         ,String productID, String productName, String productDesc, String productOrderID
                         , float _price, int Quantity, float rate, String callbackUrl, String extrasParam, String quantifier){
	    	// The price is truncated, not rounded, to two decimals before the SDK sees it. For
	    	// example, 12.345 becomes 1234.5, then 1234 after the int cast, then 12.34.
	    	SySDKMgr.Instance().onPay(serverName, serverID,
					gameRoleName, gameRoleID,gameUserBalance, vipLvel, gameUserLevel, partyName,
					productID, productName,productDesc,productOrderID,  (int)(_price*100)/100.00, Quantity,
					rate, callbackUrl, extrasParam, quantifier);

	    }
	    
	    public void setGameRoleInfo(String serverID, String serverName,String gameRoleID, String gameRoleName,
	    		String gameRoleBalance,String gameUserLevel, String gameRolePower,
	    		String vipLevel,String partyID,String partyName, String partyRoleID, String partyRoleName,
	    		String friendList,String flag){
	        // Only the exact lowercase string "true" yields true, so "True" or "1" yield false. A
	        // null flag throws NullPointerException.
		SySDKMgr.Instance().setGameRoleInfo(serverID, serverName,gameRoleID,gameRoleName,gameRoleBalance,gameUserLevel,gameRolePower,vipLevel,partyID,partyName,partyRoleID,partyRoleName,friendList,flag.equals("true"));
	}
	    
	    public int getChannelType()
	    {
	    	return SySDKMgr.Instance().getChannelType();
	    }
	   
	    public String getMobileInfo()
	    {
	    	return SySDKMgr.Instance().getMobileInfo();
	    }
	    
	    public String GetBundleID()
	    {
	    	return getPackageName();
	    }
	    
	    public String GetBundleVersion()
	    {
	    	// Returns an empty string instead of throwing when the package lookup fails.
	    	String pkName = getPackageName();
	    	String versionName = null;
	    	try {
	    		versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
	    	 }catch (PackageManager.NameNotFoundException e) {
	    		Log.e("WLWZ", "Not Found Package Manager ----------");
	    		versionName = "";
	    	}
	    	return versionName;
	    }
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		 // Setup Unity Player.
  		getWindow().takeSurface(null);
  		// The preceding takeSurface(null) keeps NativeActivity from claiming the window surface,
  		// so the UnityPlayer view can render into it. The format is 32-bit with no alpha channel.
  		getWindow().setFormat(PixelFormat.RGBX_8888);

      mUnityPlayer = new UnityPlayer(this);
      // The setting defaults to true when absent, so the window goes fullscreen unless the player
      // settings say otherwise.
      if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
      		getWindow().setFlags(
      		WindowManager.LayoutParams.FLAG_FULLSCREEN,
      		WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(mUnityPlayer);
      mUnityPlayer.requestFocus();

      //获取设备屏幕参数
      DisplayMetrics dm = getResources().getDisplayMetrics();
      width = dm.widthPixels;
      height = dm.heightPixels;

		Tools.mainActivity = this;
	    // init stores the activity that login, pay, exit and device queries rely on, so it must
	    // run before onCreate and every other SySDKMgr call.
	    SySDKMgr.Instance().init(mHandler,this);
	    SySDKMgr.Instance().onCreate();

	    SpeechUtility.createUtility(MainActivity.this, "appid=" + "YOUR_APP_ID");
	}
	
	/**
	 * The SDK sees the result before the default activity handling runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent){
		SySDKMgr.Instance().onActivityResult(requestCode, resultCode, returnedIntent);
		
		super.onActivityResult(requestCode, resultCode, returnedIntent);
	}
	
	@Override
	public void onBackPressed()
	{
		SySDKMgr.Instance().onBackPressed();
		
		super.onBackPressed();
	}
	
	@Override
	protected void onStart(){
		SySDKMgr.Instance().onStart();

		super.onStart();
	}
	
	@Override
	protected void onPause(){
		SySDKMgr.Instance().onPause();

		super.onPause(); 
    // The player is paused only after the SDK and the framework have handled the pause.
    mUnityPlayer.pause();
	}

	@Override
	protected void onResume(){
		SySDKMgr.Instance().onResume();
		
		super.onResume();
    mUnityPlayer.resume();
    
    
	}
	
	@Override
	protected void onNewIntent(Intent newIntent){
		SySDKMgr.Instance().onNewIntent(newIntent);
		
		super.onNewIntent(newIntent);
	}
	
	@Override
	protected void onStop(){
		SySDKMgr.Instance().onStop();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		SySDKMgr.Instance().onDestroy();
    // SySDKMgr.onDestroy clears its activity reference first, and the player quits before the
    // activity itself is torn down.
    mUnityPlayer.quit();
		super.onDestroy();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		SySDKMgr.Instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onRestart(){
		SySDKMgr.Instance().onRestart();
		
		super.onRestart();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		SySDKMgr.Instance().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
		// Pins the player view to the size captured at creation. A view created at 1080x1920 keeps
		// those layout dimensions after rotation, and Unity is then told about the new
		// configuration.
		mUnityPlayer.getView().getLayoutParams().width = width;
		mUnityPlayer.getView().getLayoutParams().height = height;
      mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
      super.onWindowFocusChanged(hasFocus);
      mUnityPlayer.windowFocusChanged(hasFocus);
  }
  

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
      // ACTION_MULTIPLE events go straight to Unity. All other key events follow normal dispatch
      // and so reach the onKeyDown and onKeyUp overrides below.
      if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
          return mUnityPlayer.injectEvent(event);
      return super.dispatchKeyEvent(event);
  }

  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
      return mUnityPlayer.injectEvent(event);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
	  boolean result = false;
	  
	  // On key down, Back never reaches Unity. It starts the SDK exit flow and returns false.
	  if (keyCode == KeyEvent.KEYCODE_BACK)
	  {
		 this.Exit();
	  }
	  else
	  {
		  result = mUnityPlayer.injectEvent(event);
	  }
	  
	  return result;
  }
  
  /**
   * Every touch event is handed to the player, and its return value decides whether the event
   * counts as consumed.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
	  return mUnityPlayer.injectEvent(event);
  }
  @Override
	public boolean onGenericMotionEvent(MotionEvent event) 
  {
	  return mUnityPlayer.injectEvent(event);
  }
  
}
