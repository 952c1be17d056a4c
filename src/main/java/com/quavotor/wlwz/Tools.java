/*
 * Static helpers that a Unity game calls through the shared mainActivity field. They cover JSON
 * conversion with one lazily built ObjectMapper, clearing shader cache folders, downloading and
 * opening an installer package, resuming OBB downloads, checking OBB files by CRC-32, and
 * scheduling local notifications by alarm. Work that touches dialogs, starts an activity or
 * messages Unity is posted to mainActivity.mHandler. Network and file I/O run on a new thread
 * started from inside that posted runnable. mainActivity must be assigned before any method that
 * uses it, and CheckCRC produces the JSON list that DownloadObb takes as input.
 */
package com.quavotor.wlwz;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.evrinix.sysdk.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {
	
	/**
	 * Created on first use by either JSON method and then reused for every later conversion.
	 */
	public static ObjectMapper objectMapper;
	/**
	 * Serializes any object to JSON text; on any failure it logs the message and returns null, so
	 * callers must handle a null result.
	 */
	public static String parseObjToJson(Object value) {
		
		if (objectMapper == null)
        {
            objectMapper = new ObjectMapper();
        }
		String ret = null;
		try {
			
			ret = objectMapper.writeValueAsString(value);
		} catch (Exception e) {
			
			Log.d("Tools", "Parse Object to Json Failed! " + e.getMessage());
		}

		return ret;

	}

	/**
	 * Maps jsonStr onto a new instance of valueType; a parse or mapping failure prints the stack
	 * trace and yields null instead of throwing.
	 */
	public static <T> T parseJsonToObj(String jsonStr, Class<T> valueType) {
		if (objectMapper == null)
        {
            objectMapper = new ObjectMapper();
        }
        T ret = null;
        try
        {
            ret = objectMapper.readValue(jsonStr, valueType);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        return ret;
    }
	
	/**
     * 清除Unity Shader Cache
     */
    public static void ClearShaderCache()
    {
    	// Clear shader Cache
		String CacheDir= CApplication.getInstance().getCacheDir().getPath() + "/UnityShaderCache";
			
		// The internal cache copy is handled first; a failed delete is only logged and does not
		// stop the external copy below from being tried.
		File dir = new File(CacheDir);
		if(dir.exists())
		{
			boolean ret = deleteDir(dir);
			if(ret)
				Log.i("Unity", "delete  "+CacheDir+" success");	
			else
				Log.e("Unity", "delete  "+CacheDir+" failed");
		}
		
		// Same removal for the copy under the external cache directory.
		CacheDir= CApplication.getInstance().getExternalCacheDir().getPath() + "/UnityShaderCache";
		dir = new File(CacheDir);
		if(dir.exists())
		{
			boolean ret = deleteDir(dir);
			if(ret)
				Log.i("Unity", "delete  "+CacheDir+" success");	
			else
				Log.e("Unity", "delete  "+CacheDir+" failed");
		}
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory, so each child goes
     * before its parent. It stops at the first child that cannot be removed and returns false,
     * leaving later siblings and the parent in place. For a plain file it is a single delete.
     */
    private static boolean deleteDir(File dir)
    {
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i=0; i<children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		return dir.delete();
    } 
    
    //获取可写的路径
    public static String GetWriteablePath()
    {
    	String path;
    	// Uses the app's external Downloads folder when external storage is mounted, otherwise the
    	// internal files directory. The APK download and its install intent both call this, so
    	// they agree on the folder as long as the storage state does not change between the two
    	// calls.
    	if (Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED)) {
    		path = CApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
		}else{
			path = CApplication.getInstance().getFilesDir().getPath();
		}
    	return path;	
    }
    //UNity所在的主Activity
    public static MainActivity mainActivity;

	//unity开启下载并安装
	public static void DownloadAndInstall(final String apkName,final String url) {
		// The dialog is built on the handler's thread because it belongs to mainActivity's window;
		// the HTTP transfer then runs on its own thread and posts every dialog change back.
		mainActivity.mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{

				final ProgressDialog progressbar = new ProgressDialog(mainActivity);
				progressbar.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
				progressbar.setTitle("正在下载");
				progressbar.setMessage("请稍后......");
				progressbar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressbar.setCanceledOnTouchOutside(false);
				
				// With the back key swallowed and outside touches ignored, the dialog stays up
				// until the code cancels it after success or failure.
				progressbar.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});
	        	  
				Thread thread = new Thread() {
					public void run() {

						HttpClient client = new DefaultHttpClient();// 创建DefaultHttpClient对象   
	            		HttpGet get = new HttpGet(url); 
	            		
	            		try {
	                    	final HttpResponse httpResponse = client.execute(get);// 获取请求响应码
	                    	// Only status 200 is accepted; any other status is thrown into the
	                    	// catch below, which just closes the dialog.
	                    	if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	                    		throw new IOException(url + ": " + httpResponse.getStatusLine());
	                    	}
	                    	HttpEntity httpEntity = httpResponse.getEntity();
							InputStream is = httpEntity.getContent();// 获取输入流对象
							// getContentLength is negative when the server sends no length; the
							// value is cast to int for the bar maximum.
							final long fileSize = httpEntity.getContentLength();
							
							// The dialog is shown only after the response has arrived, with
							// progress reset to zero.
							mainActivity.mHandler.post(new Runnable() 
							{
								public void run() 
								{
									progressbar.setMax((int) fileSize);
									progressbar.setProgress(0);
									progressbar.show(); 
								}
							});	
						
							FileOutputStream fileOutputStream = null;
							if (is != null) {
								
								File downloadDir = new File( GetWriteablePath());
								if(!downloadDir.exists()){
									downloadDir.mkdirs();
								}
								
								String filePath = GetWriteablePath()+"/"+ apkName;
					        	Log.i("APK Update", filePath);
								
								File file = new File(filePath);
								// createNewFile keeps an existing file, but the stream below opens
								// it without append, so an older copy is overwritten from the
								// start. Read, write and execute are granted to all users, not
								// only the owner.
								file.createNewFile();
								file.setExecutable(true, false);
								file.setReadable(true, false);
								file.setWritable(true, false);
								
								fileOutputStream = new FileOutputStream(file);
								byte[] buf = new byte[4096];
								
								long downSize = 0;
								int ch = -1;
								// Each read posts one progress update with the running total. For
								// example, a 10,000-byte body read in full 4096-byte chunks posts
								// 4096, 8192 and then 10000.
								while ((ch = is.read(buf)) != -1) {
									fileOutputStream.write(buf, 0, ch);
									downSize += ch;
									
									// Copied into a final local because the posted runnable may
									// run after downSize has grown further.
									final int value=(int)downSize;
									mainActivity.mHandler.post(new Runnable() 
									{
										public void run() 
										{
											progressbar.setProgress(value);
										}
									});	
								}
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							
							// After the stream is closed, the dialog is dismissed and a VIEW
							// intent with the package-archive MIME type hands the file URI to the
							// system installer.
							mainActivity.mHandler.post(new Runnable()
							{
								@Override
								public void run() 
								{
									
									progressbar.cancel();

									Intent intent = new Intent(Intent.ACTION_VIEW);   

							        intent.setDataAndType(Uri.fromFile(new File(GetWriteablePath() + "/"+apkName)), 
							        		"application/vnd.android.package-archive");        
							        mainActivity.startActivity(intent); 
								}
							});							
							
						} catch (Exception e) {
							// Any failure, including a non-200 status, only logs and dismisses the
							// dialog; Unity receives no message.
							e.printStackTrace();
							mainActivity.mHandler.post(new Runnable()
							{
								public void run() 
								{
									progressbar.cancel();
								}
							});
						}
					}
				};
				
				thread.start();
			}
			
		});
	}
	//获取OBB包所在路径
	public static String GetObbPath() {
		// Both DownloadObb and CheckCRC build their file paths under this directory.
		return CApplication.getInstance().getObbDir().getPath();
	}
	
	/**
	 * Returns 0 for a missing file, which makes DownloadObb request its range from byte 0.
	 */
	public static long getFileSize(String strpath){
  	    File file = new File(strpath);
  	    if(!file.exists()){
  	    	Log.i("Unity", strpath+"不存在");
  	    	return 0;
  	    }
  	    return file.length();
  	 }

	//通知Unity开启下载Obb并通知unity下载进度以及下载完成时调用下面的接口
	public static void DownloadObb(final String gameobject,final String progressfun,final String finishfun,final String jsonstr) {
		
		mainActivity.mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Thread thread = new Thread() {
					public void run() {
						try
						{
							// Entries are fetched one after another on this one thread, each with
							// its own client. finishfun is sent with an empty string after each
							// entry, so Unity gets it once per file. An exception ends the
							// remaining entries and sends finishfun with the exception text.
							JSONArray toDownLoadArray =new JSONArray(jsonstr);
							for(int i=0;i<toDownLoadArray.length();i++){
								JSONObject obj=toDownLoadArray.getJSONObject(i);
								final String url =obj.getString("url");
								final String obbName = obj.getString("name");   
								String requireSize=obj.getString("size");
								
				        		HttpClient client = new DefaultHttpClient();// 创建DefaultHttpClient对象   
			            		HttpGet get = new HttpGet(url); 
			            		
			            		String filePath = GetObbPath() + "/" + obbName;
			            		
			            		// The range runs from the current local length to the declared
			            		// size. For example, 3000 bytes on disk and size "10000" send
			            		// bytes=3000-10000.
			            		get.addHeader("Range","bytes="+getFileSize(filePath)+"-"+requireSize);
			            		
	                    		final HttpResponse httpResponse = client.execute(get);// 获取请求响应码
	                    		int status = httpResponse.getStatusLine().getStatusCode();
	                    		// 200 means the whole body was sent and 206 a partial one; any
	                    		// other status aborts this and all later entries.
	                    		if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
	                    			throw new IOException(url + ": " + httpResponse.getStatusLine());
	                    		}
	                    		
	                    		HttpEntity httpEntity = httpResponse.getEntity();
								InputStream is = httpEntity.getContent();// 获取输入流对象
								
								FileOutputStream fileOutputStream = null;
								if (is != null) {
									
									File obbDir = new File( GetObbPath());
									if(!obbDir.exists()){
										obbDir.mkdirs();  
									}
									obbDir.setExecutable(true, false);
									obbDir.setReadable(true, false);
									obbDir.setWritable(true, false);
														
						        	Log.i("DownloadObb Update", filePath);
									File file = new File(filePath);
									if(!file.exists()){
										file.createNewFile();
									}
									
									file.setExecutable(true, false);
									file.setReadable(true, false);
									file.setWritable(true, false);
									
									//服务器忽略Range时返回整个文件，从头写起
									boolean resume = status == HttpStatus.SC_PARTIAL_CONTENT;
									// On 206 the stream appends after the existing bytes and
									// counting starts at the file length. On 200 the file is
									// truncated and counting starts at 0, so a full body is not
									// stacked onto old data.
									long downloadedSize=resume ? file.length() : 0;
									fileOutputStream = new FileOutputStream(file,resume);
									byte[] buf = new byte[4096];
									
									int ch = -1;
									long totalsize=Long.parseLong(requireSize);
									while ((ch = is.read(buf)) != -1) {	
										fileOutputStream.write(buf, 0, ch);
										downloadedSize += ch;
										
									    // The percentage is taken against the declared size. For
									    // example, 2,500,000 of 10,000,000 bytes gives 25.00, sent
									    // as name:25.00%. Each read builds its own final string,
									    // so every posted message carries its own value.
									    double  baifenbi=(double)downloadedSize*100/totalsize;
										final String strsize=obbName +String.format(":%1$.2f",baifenbi)+"%";
										Log.i("Unity", "已下载："+strsize);
										mainActivity.mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												UnityPlayer.UnitySendMessage(gameobject, progressfun, strsize);
											}
										});
									}
								}
								fileOutputStream.flush();
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
								
								mainActivity.mHandler.post(new Runnable(){
									@Override
									public void run(){
										UnityPlayer.UnitySendMessage(gameobject, finishfun, "");
									}
								});
								
							}
						} catch (final Exception e) {
							e.printStackTrace();
							//下载失败时也通知Unity结束，附上错误信息
							mainActivity.mHandler.post(new Runnable(){
								@Override
								public void run(){
									UnityPlayer.UnitySendMessage(gameobject, finishfun, e.toString());
								}
							});
						}
					}
				};
				thread.start();
			}
			
		});
	}
	
	/**
	 * Returns true only when the file exists, has exactly size bytes and its CRC-32 equals
	 * expectcrc. A file of the right size with a wrong CRC, or one larger than size, is deleted so
	 * it is later fetched from byte 0. A smaller file is kept, which lets DownloadObb resume it
	 * with a Range request. Missing files, smaller files and exceptions all give false.
	 */
	public static boolean GetCRC(String fileName,long size, long expectcrc){
		boolean samecrc = false;
		try{
			File file = new File(fileName);
			if(file.exists() && file.length()==size ){
				CRC32 crc=new CRC32();
			    FileInputStream is= new FileInputStream(file);
			    // Reads in 10 KB chunks until read returns -1 at end of file.
			    byte[]buffer = new byte[10*1024];
			    int sz;
			    if (is != null){
			        sz = is.read(buffer); // Read from file
			        while (sz > 0){
			            crc.update(buffer, 0, sz); // Compute CRC-32
			            sz = is.read(buffer);
			        }
			        // get result in crc.getValue()
			        long crcvalue =crc.getValue();
			        if(expectcrc==crcvalue){
			            samecrc = true;
			        }
			        else{
			            file.delete();
			        }
			    }
			    if (is != null) is.close();
			}
			else if(file.exists() && file.length()>size){
				Log.i("Unity",fileName +"实际大小"+Long.toString(file.length()));
				file.delete();
				return false;
			}
			else if (!file.exists()){
			    Log.i("Unity", fileName+"crc不存在");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return samecrc;   
	}
	//检查OBB包的CRC
	//Json:[{"url":"","size":"","crc":"","name":""},...]
	public static void CheckCRC(final String gameobject,final String fun,final String jsonstr) {
		mainActivity.mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Thread thread = new Thread() {
					public void run() {
						try
						{
							// Collects every entry whose local file fails GetCRC and sends the
							// collection to fun on gameobject as a JSON array string. An empty
							// "[]" means every file matched. A parse error in any entry ends the
							// check with no message to Unity.
							JSONArray toCheckArray=new JSONArray(jsonstr);
							JSONArray toDownLoadArray=new JSONArray();
							for(int i=0;i<toCheckArray.length();i++){
								JSONObject obj=toCheckArray.getJSONObject(i);
								String obbfilename = obj.getString("name");   // OBB 的名字
								// getLong also accepts numeric strings, so the quoted values of
								// the documented format parse as numbers here.
								long inputobbcrc = obj.getLong("crc");    
								long size=obj.getLong("size");
								if(!GetCRC(GetObbPath()+"/"+obbfilename,size,inputobbcrc)){
									JSONObject jsonObj=new JSONObject();
									// The fields are copied back as strings, the form DownloadObb
									// reads with getString and Long.parseLong.
									jsonObj.put("size",obj.getString("size"));
									jsonObj.put("name",obj.getString("name"));
									jsonObj.put("url",obj.getString("url"));
									jsonObj.put("crc",obj.getString("crc"));
									toDownLoadArray.put(jsonObj);
								}								
							}
							final String str=toDownLoadArray.toString();
							mainActivity.mHandler.post(new Runnable(){
								@Override
								public void run(){
									UnityPlayer.UnitySendMessage(gameobject, fun, str);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			}
		});
	}
	//是否有网络
	@SuppressWarnings("deprecation")
	private boolean checkNetworkState(){
		// Returns true when any network reported by the connectivity service is CONNECTED.
		// Otherwise it shows a non-cancelable dialog whose only button ends the process with
		// System.exit(0), and returns false while the dialog is still up. As an instance method it
		// needs a Tools object, and showing the dialog requires mainActivity's UI thread.
		boolean flag = false;
		ConnectivityManager manager =(ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(manager != null){
			NetworkInfo [] infos = manager.getAllNetworkInfo();
			if(infos != null){
				for(int i=0;i<infos.length;i++){
					if(infos[i].getState() == NetworkInfo.State.CONNECTED){
						flag =true;
						break;
					}
				}
			}
		}
		
		if(!flag){ 
    		
			android.app.AlertDialog.Builder builder =new AlertDialog.Builder(mainActivity);
			builder.setMessage("没有可用的网络连接,请检查您的网络连接是否正常");
			builder.setTitle("网络异常");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					System.exit(0);
				}
			});
			builder.show();
    	   
		}
		return flag;
    }
	
	//设置通知  
	//message 通知的消息内容
	//afterMilliseconds 多久之后显示这条通知
	public static void LocalNotification(int id,String message,long afterMilliseconds,boolean repeatDay) {
		 //生成一个Notification
		 Notification  notify=new Notification();
		 //设置通知栏显示的图标
		 notify.icon=R.drawable.ic_launcher;
		 
		 // The alarm fires at the current wall-clock time plus afterMilliseconds; for example,
		 // 3,600,000 schedules it one hour ahead.
		 notify.when=System.currentTimeMillis()+afterMilliseconds;
		 notify.defaults=Notification.DEFAULT_SOUND;

		 //震动
		 notify.vibrate=new long[]{100,250,100,500};
		 //定义下拉列表中点击之后的意图,即点击之后关闭通知并开启新的Activity
		 Intent intent =new Intent(mainActivity,MainActivity.class);
		 //用PendingIntent包装Intent，一遍启动
		 PendingIntent pi=PendingIntent.getActivity(mainActivity, 0, intent, 0);
		 notify.setLatestEventInfo(mainActivity, "葵花点穴手", message, pi);
		 //到时间由NotificationReceiver发出通知，repeatDay时每天重复
		 Intent alarm = new Intent(mainActivity, NotificationReceiver.class);
		 // The built notification travels as an extra, and NotificationReceiver posts it when the
		 // alarm fires.
		 alarm.putExtra("id", id);
		 alarm.putExtra("notify", notify);
		 // id is the request code and FLAG_UPDATE_CURRENT refreshes the extras, so scheduling the
		 // same id again replaces the earlier alarm instead of adding a second one.
		 PendingIntent operation = PendingIntent.getBroadcast(mainActivity, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
		 AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
		 // With repeatDay the alarm repeats every INTERVAL_DAY from that first time; RTC_WAKEUP
		 // wakes the device to deliver it.
		 if (repeatDay) {
			 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, notify.when, AlarmManager.INTERVAL_DAY, operation);
		 } else {
			 alarmManager.set(AlarmManager.RTC_WAKEUP, notify.when, operation);
		 }
	}

	//清除所有通知
	public static void ClearAllNotifications() {
		// cancelAll removes shown notifications only; alarms scheduled by LocalNotification stay
		// set and can post again.
		NotificationManager mgr = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);       
		//取消的只是当前Context创建的通知，这里也就是只取消掉创建的Notification
		mgr.cancelAll();
	}

}
