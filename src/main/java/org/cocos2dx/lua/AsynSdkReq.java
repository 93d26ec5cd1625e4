/*
 * Turns JSON requests from the Lua side into SDK actions and queues JSON results for the main
 * thread. doSdkReq runs each request through parseReq, which admits it only when init has run, the
 * request names an sdkCmd, no command is active and no type-1 result is waiting, then dispatches
 * on mSdkCmd. Handlers and callbacks report through setRet, which wraps retType, retCode and data
 * into one JSON string stored in resultList under its reqType, and getRet later drains that map
 * into AppActivity.setResult. The lifecycle hooks here do nothing or return defaults.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsynSdkReq implements PfHandler,PfProtocol{
	/**
	 * Static, so every instance shares the activity last passed to init; showQuit builds its
	 * dialog on it.
	 */
	static protected Activity curActivity;
	
	/**
	 * Command codes compared with a request's sdkCmd; doSdkReq's switch acts only on LOGIN, PAY,
	 * QUIT, LOGOUT and ISLOGIN.
	 */
	protected static final int LOGIN = 1;
	protected static final int PAY = 2;
	protected static final int QUIT = 3;
	protected static final int SWITCH_ACCOUNT = 4;
	protected static final int EXTENDDATA = 5;
	protected static final int GET_PF_INFO = 6;
	protected static final int SHARE = 7;
	protected static final int LOGOUT = 8;
	protected static final int GET_GAME_TOP_FRIEND = 9;
	protected static final int GET_GAME_TOP = 10;
	protected static final int INVITE_FIREND = 11;
	protected static final int DISPLAY_RANK = 12;
	protected static final int INVITE_FRIEND = 13;
	protected static final int BBS = 14;
	protected static final int SOCIAL = 15;
	protected static final int UPLOAD_SCORE = 16;
	protected static final int REALNAMEREG = 17;
	protected static final int ANTADDITION = 18;
	protected static final int SET_APP_USER_INFO = 19;
	protected static final int GET_CONTACT_CONTENT = 20;
	protected static final int AFTER_LOGIN = 21;
	protected static final int CONNECT_STATE = 23;
	protected static final int UPDATE_INFO = 24;
	protected static final int UPDATE_MISSION = 25;
	protected static final int PAY_CALLBACK = 26;
	protected static final int SELECT_ROLE = 27;
	protected static final int INVALID_TOKEN = 28;
	protected static final int ISLOGIN = 29;
	protected static final int QUERYPAY = 30;
	protected static final int CHECKAPK = 31;
	protected static final int LOAD_DURATION = 32;
	protected static final int USER_CENTER = 36;
	
	protected static final int SDK_REQ_END = 100;
	
	protected static final int RET_END_CODE = 1000;
	/**
	 * Generic retCode values; every handler and callback here reports RET_OP_SUCCESS.
	 */
	protected static final int RET_OP_SUCCESS = 0;
	protected static final int RET_OP_FAIL = -1;
	protected static final int RET_OP_CANCEL = -2;
	
	/**
	 * Codes placed in result data under errno: doSdkLogout sends RET_LOGOUT_SUCCESS and doSdkPay
	 * RET_PAY_SUCCESS.
	 */
	protected static final int RET_LOGIN_SUCCESS = 1;
	protected static final int RET_LOGIN_CANCEL = 2;
	protected static final int RET_LOGIN_FAIL = 3;
	protected static final int RET_LOGIN_INVALIDPARAM = 4;
	protected static final int RET_LOGIN_DONE = 5;
	protected static final int RET_PAY_SUCCESS = 11;
	protected static final int RET_PAY_CANCEL = 12;
	protected static final int RET_PAY_FAIL = 13;
	protected static final int RET_PAY_INVALIDPARAM = 14;
	protected static final int RET_PAY_WAIT = 15;
	protected static final int RET_PAY_DONE = 16;
	protected static final int RET_PAY_TOKEN_INVALID = 17;
	protected static final int RET_PAY_PASS = 18;
	protected static final int RET_LOGOUT_SUCCESS = 21;
	protected static final int RET_LOGOUT_CANCEL = 22;
	protected static final int RET_LOGOUT_FAIL = 23;
	protected static final int RET_SWITCHACCOUNT_SUCCESS = 31;
	protected static final int RET_SWITCHACCOUNT_CANCEL = 32;
	protected static final int RET_SWITCHACCOUNT_FAIL = 33;
	protected static final int RET_SWITCHACCOUNT_INVALIDPARAM = 34;
	protected static final int RET_SWITCHACCOUNT_WAIT = 35;
	
	/**
	 * isSdkInit is set by init and checked first in parseReq; initSdkRetCode is what checkInitSdk
	 * reports before init has run, with -3 as its reset value.
	 */
	protected boolean isSdkInit = false;
	protected int initSdkRetCode = -3;
 
	
	/**
	 * Results keyed by reqType, so a newer result of the same type replaces one getRet has not yet
	 * taken; every access locks the map itself.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer,String> resultList = new HashMap<Integer,String>();

	/**
	 * 保存返回信息到resultList
	 * 
	 * @param reqType
	 *        调用sdk的接口类型
	 * @param retType
	 *        返回的type
	 * @param retCode
	 *        返回code
	 * @param data
	 *        携带的json数据
	 * @param sdkCmd
	 *        对应SdkCommand类型
	 */
	protected void setRet(int reqType, int retType, int retCode, String data, int sdkCmd){
		// Data that parses as a JSON object is nested as an object; any other text is kept below
		// as a plain string.
		JSONObject jdata = null;
		if (data != null)
		{
			try {
				jdata = new JSONObject(data);
			} catch (JSONException e) {}
		}

		// 包装返回数据
		JSONObject jresult = new JSONObject();
		try {
			jresult.put("retType", retType);
			jresult.put("retCode", retCode);
						
						
			// Example: setRet(1, 2, 0, "{\"isLogin\":true}", 29) stores retType 2, retCode 0 and
			// data {sdkCmd:29, data:{isLogin:true}}.
			JSONObject jdatas = new JSONObject();
			jdatas.put("sdkCmd", sdkCmd);
			if (jdata != null)
			{
				jdatas.put("data", jdata);
			}
			else if (data != null)
			{
				jdatas.put("data", data);
			}
									
			jresult.put("data", jdatas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A type-1 result ends the current command, so parseReq accepts the next one. Init and
		// memory reports don't, nor do parseReq's rejections, which put the command back.
		if (reqType == 1) {
			mSdkCmd = -1;
		}
		synchronized (resultList) {
			resultList.put(reqType, jresult.toString());
		}				
	}
	
	/**
	 * Tags the result with the active mSdkCmd, so a rejection in parseReq carries whatever command
	 * was running, or -1 when none was.
	 */
	protected void setRet(int reqType, int retType, int retCode, String data){
		setRet(reqType, retType, retCode, data, mSdkCmd);
	}
	
	/**
	 * Sending and clearing happen under one lock, so setRet cannot add a result between them that
	 * would then be dropped.
	 */
	protected void getRet(){
		
		synchronized (resultList) {
			//发送返回给mainthread
			for(Integer key:resultList.keySet())
			{
				String value = resultList.get(key);
				AppActivity.setResult(value);				
			}
			resultList.clear();
		}
	}
	
	/**
	 * 检查handle是否空闲
	 */
	protected boolean checkReqEmpty(){
		// Busy means a type-1 result still waits for getRet; results of other types, such as init
		// or memory reports, do not block.
		boolean isEmpty = true;
		synchronized(resultList){
			for(Integer key:resultList.keySet())
			{
				if (1 == key)
				{
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty;		
	}	
	
	/**
	 * 解析sdk lua数据
	 * @param data 数据
	 * @return 解析完成，返回获取到的sdk lua数据
	 */
	protected JSONObject parseReq(JSONObject data){		
		JSONObject sdkInfo = null;
		int current = mSdkCmd;

		// Rejections report retType 2 with retCode -1 when init has not run, -4 for a null
		// request, -2 for a missing sdkCmd and -3 while another command is active.
		if (!isSdkInit){
			setRet(1, 2, -1, null);
		}
		else if (data == null){
			setRet(1, 2, -4, null);
		}
		else{
			int sdkCmd = data.optInt("sdkCmd", -1);
			if (sdkCmd == -1)
			{
				setRet(1, 2, -2, null);
			}
			else if (mSdkCmd != -1){
				setRet(1, 2, -3, null);
			}
			else if (checkReqEmpty()){
				// Admitted: the command becomes active and its data object, or an empty one when
				// absent, is returned.
				mSdkCmd = sdkCmd;
				sdkInfo = data.optJSONObject("data");
				if (sdkInfo == null)
				{
					sdkInfo = new JSONObject();
				}
			}
			else {
				// A type-1 result not yet pulled by getRet would be replaced, so the request waits
				// for it.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						doSdkReq(data);
					}
				}, 100);
			}
		}
		// Example: a request arriving while command 2 is active calls setRet(1, 2, -3, null),
		// which sets mSdkCmd to -1; this step sets it back to 2 so the running payment keeps its
		// slot.
		if (sdkInfo == null) {
			mSdkCmd = current;
		}
		return sdkInfo;
	}

	@Override
	public void init(Activity activity) {
		curActivity = activity;	
		isSdkInit = true;
	}
	
	public boolean isEnablePullMsg(){
		return true;
	}

	/**
	 * initSdkRetCode is reset before onCreate runs, and init comes last, so isSdkInit turns true
	 * only after onCreate returns.
	 */
	public void initSdk(Activity activity, Bundle savedInstanceState) {	
		initSdkRetCode = -3;
		onCreate(savedInstanceState);
		init(activity);
	}
	
	public void checkInitSdk(){		
		// Reports under reqType 0 with retType 0, leaving mSdkCmd alone; before init, the stored
		// initSdkRetCode is reported once and then reset to -3.
		if (isSdkInit){
			setRet(0, 0, RET_OP_SUCCESS, null);
		}
		else{
			setRet(0, 0, initSdkRetCode, null);
			initSdkRetCode = -3;
		}
	}

	@Override
	public void destroy(){		
	}



	protected void onCreate(Bundle savedInstanceState){	
	}

	protected void onResume() {
	}

	protected void onPause(){
	}

	protected void onStop(){
	}

	protected void onStart(){
	}
	
	protected void onRestart(){
	}

	protected void onDestroy() {		
	}

	protected void onNewIntent(Intent intent) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	/**
	 * 内存回收等级callback
	 * @param level
	 */
	public void onTrimMemory(int level){
		JSONObject data = new JSONObject();
		try {
			data.put("level", level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Memory reports use their own reqTypes, 9 here and 11 below, so they sit beside a pending
		// type-1 result rather than replacing it and never clear mSdkCmd.
		setRet(9, 10, RET_OP_SUCCESS, data.toString());		
	}
	
	/**
	 * 内存不足callback
	 */
	public void onLowMemory(){
		setRet(11, 12, RET_OP_SUCCESS, null);		
	}
	
	/**
	 * The active command, or -1 when none; set by parseReq, cleared by any type-1 setRet or by
	 * cancelSdkReq.
	 */
	protected int mSdkCmd = -1;
	
	public void cancelSdkReq(){
		mSdkCmd = -1;		
	}
	

	@Override
	public void doSdkReq(JSONObject data) {
		JSONObject sdkInfo = parseReq(data);
		if (sdkInfo != null) {
			// parseReq has already copied the request's sdkCmd here; each handled branch ends in a
			// type-1 setRet, which frees mSdkCmd for the next request.
			switch (mSdkCmd) {
			case LOGIN:// 登陆
				doSdkLogin(sdkInfo);
				break;
				
			case PAY:// 支付	
				doSdkPay(sdkInfo);
				break;			
			case QUIT:// 退出游戏	
				doSdkQuit(sdkInfo);				
				break;
			case LOGOUT:// 注销
				doSdkLogout();
				break;
			case ISLOGIN:// 检查是否登录
				isLogin();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 注销
	 */
	private void doSdkLogout(){
		JSONObject ret = new JSONObject();
    	try {
			ret.put("errno", RET_LOGOUT_SUCCESS);			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	   setRet(1, 2, RET_OP_SUCCESS, ret.toString(), LOGOUT);
	}

	/**
	 * 登录
	 * @param data
	 */
	private void doSdkLogin(JSONObject data){	
		// Answers at once with success and no data; the request's data is not read.
		setRet(1, 2, RET_OP_SUCCESS, null);
	}
	
	/**
	 * 自定义显示退出框
	 */
	protected void showQuit(JSONObject data){
		// 自定义退出框    
	    AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);    
	    // If a text key is missing, the dialog is still shown with only the parts set before the
	    // failing getString.
	    try {
			builder.setTitle(data.getString("title"));
		    builder.setMessage(data.getString("msg"));    		    
		    builder.setPositiveButton(data.getString("ok"), new DialogInterface.OnClickListener() {
		    	      
		      public void onClick(DialogInterface dialog, int which) {
		    	  // Confirming runs destroy before AppActivity.exitGame.
		    	  destroy();
		    	  AppActivity.exitGame();
		      }
		    });
		     builder.setCancelable(true);
		     builder.setNegativeButton(data.getString("cancel"), new DialogInterface.OnClickListener() {
		    	      
				    public void onClick(DialogInterface dialog,int which) {
				    }    	      
		     });
				
		    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
				    public void onCancel(DialogInterface dialog) {
				    }
			});    		
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		// Showing a dialog on a finishing activity can fail, so it is skipped then.
		if(!curActivity.isFinishing()){
			builder.show();
		}    
	}
	
	/* 退出游戏
	 * @param data
	 */
	protected void doSdkQuit(JSONObject data){
		// The result is stored right after the dialog appears, before the user answers, so it does
		// not carry the user's choice.
		showQuit(data);		
		setRet(1, 2, RET_OP_SUCCESS, null, QUIT);
	}
		
	/**
	 * 支付
	 * @param data
	 */
	private void doSdkPay(JSONObject data){	
		try {
			// errno is added to the request's own data object, which is echoed back whole as the
			// result data.
			data.put("errno", RET_PAY_SUCCESS);			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	   setRet(1, 2, RET_OP_SUCCESS, data.toString(), PAY);
	}

	/**
	 * Reported by isLogin; nothing in this class sets it to true.
	 */
	protected boolean isLogin = false;
	
	protected void isLogin(){
		JSONObject ret = new JSONObject();
		try {
			ret.put("isLogin", isLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setRet(1, 2, RET_OP_SUCCESS, ret.toString(), ISLOGIN);		 	
	}
	
}
