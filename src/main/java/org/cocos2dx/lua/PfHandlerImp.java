/*
 * Routes script-side SDK commands to the CaldaZa SDK and to Facebook sharing and invites, and
 * returns each outcome to the script. doSdkReq parses a request and dispatches on the command to a
 * single handler. Most handlers reply at once, while login, payment, share and invite also or only
 * reply later from SDK or Facebook callbacks. The request handlers, the CaldaZa listener and
 * onResume share isLogin, SDK_ERROR_TYPE and the cached account id and token, which is how the
 * listener's onError can tell a login failure from a payment failure. init must run before any
 * request, because it fetches the SDK instance and attaches the listener.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.caldaza.CaldaZaListener;
import com.caldaza.CaldaZaSDK;
import com.caldaza.component.FacebookManager;
import com.caldaza.utils.Constants;
import com.jaltavio.utils.ConstantControl;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges script requests to the CaldaZa SDK and Facebook sharing. Every reply goes through
 * setRet, and its last argument is mostly the command number handled in doSdkReq.
 */
public class PfHandlerImp extends AsynSdkReq {

    /**
     * Assigned only in init; every handler and callback that touches the SDK dereferences it, so a
     * request arriving before init would hit a null field.
     */
    CaldaZaSDK caldaZaSDK;
    /**
     * Non-null once onLoginSuccessful has run and until doSdkLogout clears it; doSdkLogin uses
     * this to answer from cache instead of calling the SDK again.
     */
    String mobAccountId = null;
    String mobAssessToken = null;
    /**
     * Set just before caldaZaSDK.login(). Whichever runs first, onLoginSuccessful or onResume,
     * clears it and reports; the other then sends nothing.
     */
    boolean isLogin = false;

    /**
     * Values 1 to 8 are the "type" codes read by doSdkUpLoad from an UPLOAD_SCORE request.
     */
    private final  int BEGIN_DOWNLOAD_RES = 1;
    private final  int END_DOWNLOAD_RES = 2;
    private final  int BEGIN_TUTORIAL = 3;
    private final  int END_TUTORIAL = 4;
    private final  int ROLE_LEVELUP = 5;
    private final  int CREATE_CHARACTOR = 6;
    private final  int LAUNCH_GAME = 7;
    private final  int DOWNLOAD_ERROR = 8;
    /**
     * Values 100 to 102 record which operation is in flight, so the shared onError callback knows
     * which failure reply to send.
     */
    private final  int SDK_START_ERROR = 100;
    private final  int SDK_LOGIN_ERROR = 101;
    private final  int SDK_PAY_ERROR = 102;
    /**
     * Starts as SDK_START_ERROR, which makes onError send nothing. doSdkLogin and doSdkPay raise
     * it, and each listener callback resets it after use.
     */
    private  int SDK_ERROR_TYPE = SDK_START_ERROR;


    @Override
    public void init(Activity activity) {
        // curActivity is kept for the rest of the handler's life; share, invite, tracking and the
        // preference reads all use it.
        curActivity = activity;

        CrashReport.setUserSceneTag(curActivity, ConstantControl.INIT);

        caldaZaSDK = CaldaZaSDK.getInstance();
        // The listener is attached right after init. mOnLoginListener is a field initializer, so
        // it already exists when init runs on a constructed object.
        caldaZaSDK.init(curActivity, appKey);

        caldaZaSDK.setCaldaZaListener(mOnLoginListener);
        // isSdkInit is inherited and set only after init and the listener attach have both run.
        isSdkInit = true;

    }

    private final String appKey = "YOUR_CALDAZA_APP_KEY";

    /**
     * One listener handles login, payment and errors for the whole session; its callbacks rely on
     * isLogin and SDK_ERROR_TYPE being set by the request handlers beforehand.
     */
    CaldaZaListener mOnLoginListener = new CaldaZaListener() {

        @Override
        public void onLoginSuccessful(String accountID, String accessToken) {
            JSONObject ret = new JSONObject();
            // Resetting the error context here stops a later, unrelated SDK error from being
            // reported as a login failure.
            SDK_ERROR_TYPE = SDK_START_ERROR;
            try {

                // The credentials are cached even when isLogin is false, so a later LOGIN request
                // can be answered by doSdkLogin without calling the SDK again.
                mobAccountId = accountID;
                mobAssessToken = accessToken;

                // Only the first of this callback and onResume reports the login; the credentials
                // reply is sent only when this callback wins.
                if(isLogin){
                    isLogin = false;
                    ret.put("errno", RET_LOGIN_SUCCESS);
                    ret.put("accountId", accountID);
                    ret.put("accessToken",accessToken);
                    CrashReport.setUserId(mobAccountId);
                    setRet(1, 2, RET_OP_SUCCESS, ret.toString(), LOGIN);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPaySuccessful(String userId, String orderId,
                                    String orderProduct, String orderInfo, String orderTime,
                                    String platformPrice, String gamePrice, String state,
                                    String game_role_id, String game_area_id, String is_sandbox) {
            // 支付成功

            JSONObject ret = new JSONObject();
            try {
                ret.put("errno",RET_PAY_SUCCESS);
                ret.put("userId", userId);
                ret.put("orderId", orderId);
                ret.put("orderProduct", orderProduct);
                ret.put("orderInfo", orderInfo);
                ret.put("orderTime", orderTime);
                ret.put("platformPrice", platformPrice);
                ret.put("gamePrice", gamePrice);
                ret.put("state", state);
                ret.put("game_role_id", game_role_id);
                ret.put("game_area_id", game_area_id);
                ret.put("is_sandbox", is_sandbox);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This is the second reply for PAY: doSdkPay already answered success when it started
            // the payment, and this one carries the order details.
            setRet(1, 2, RET_OP_SUCCESS, ret.toString(), PAY);
            SDK_ERROR_TYPE = SDK_START_ERROR;
            CrashReport.setUserSceneTag(curActivity, ConstantControl.PAYEND);
        }

        // Error callback shared by login and payment. Its last setRet argument is a failure code,
        // not the command number.
        @Override
        public void onError(int errorCode, String message) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errMsg", message);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: after doSdkLogin sets SDK_LOGIN_ERROR, an SDK error sends RET_LOGIN_FAIL.
            // With SDK_START_ERROR, for instance after a completed payment, no reply is sent at
            // all.
            if (SDK_ERROR_TYPE == SDK_LOGIN_ERROR) {
                setRet(1, 2, 0, ret.toString(), RET_LOGIN_FAIL);
            } else if (SDK_ERROR_TYPE == SDK_PAY_ERROR) {
                setRet(1, 2, 0, ret.toString(), RET_PAY_FAIL);
                CrashReport.setUserSceneTag(curActivity, ConstantControl.PAYEND);
            }
            SDK_ERROR_TYPE = SDK_START_ERROR;
        }

    };

    /**
     * Serves both the link and the photo share. Success replies with RET_OP_SUCCESS as status,
     * while error and cancel reply with status 0 and distinguish themselves by errno.
     */
    FacebookManager.ShareCallback shareListener = new FacebookManager.ShareCallback() {
        @Override
        public void onSuccess(String postId) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errno",RET_OP_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setRet(1, 2, RET_OP_SUCCESS, ret.toString(), SHARE);
        }

        @Override
        public void onError(Throwable t) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errno",RET_OP_FAIL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setRet(1, 2, 0, ret.toString(), SHARE);
        }

        @Override
        public void onCancel() {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errno",RET_OP_CANCEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setRet(1, 2, 0, ret.toString(), SHARE);
        }
    };


    @Override
    public void doSdkReq(JSONObject data){
        // A null result from parseReq ends the request with no reply. Commands that match no case
        // below are also dropped silently.
        JSONObject sdkInfo = parseReq(data);
        if (sdkInfo == null)
            return;

        switch (mSdkCmd) {

            // The crash-report scene tag is updated before login and payment so that crashes
            // during those flows are labelled.
            case LOGIN: {
                CrashReport.setUserSceneTag(curActivity, ConstantControl.LOGIN);
                doSdkLogin(sdkInfo);
            }
            break;

            case PAY: {
                CrashReport.setUserSceneTag(curActivity, ConstantControl.PAY);
                doSdkPay(sdkInfo);
            }
            break;

            case SELECT_ROLE:
                doSdkExtendData(sdkInfo);
                break;

            case LOGOUT:
                doSdkLogout(sdkInfo);
                break;

            case QUIT:
                doSdkQuit(sdkInfo);
                break;

            case SHARE:
                doFaceBookShare(sdkInfo);
                break;

            case UPLOAD_SCORE:
                doSdkUpLoad(sdkInfo);
                break;

            // Literal command numbers are matched here alongside the named ones; each handler
            // echoes the same number back through setRet.
            case 31:
                doSdkFBFunction();
                break;

            case 5:
                doFunVip(sdkInfo);
                break;

            case INVITE_FRIEND:
                doFaceBookInvite(sdkInfo);
                break;

            case SOCIAL:
                doFaceBookSocial(sdkInfo);
                break;
        }
    }

    /**
     * Forwards a tracking event chosen by "type" and always replies success for UPLOAD_SCORE.
     * CREATE_CHARACTOR sends that reply itself and returns early, so exactly one reply goes out in
     * every case.
     */
    private void doSdkUpLoad(JSONObject data) {
        int type = data.optInt("type", 0);
        switch (type) {
            case BEGIN_DOWNLOAD_RES:{
                SharedPreferences settings = curActivity.getSharedPreferences("M48EN_sharepreference", Context.MODE_PRIVATE);
                // A missing preference counts as true, so the first event ever sent carries
                // first=1 and stores false. Every later call sends first=0. The same pattern is
                // used for the completed and failed download events.
                if(settings.getBoolean("ft_res_dl_started", true)){
                    HashMap<String, Object> elementValue = new HashMap<>();
                    elementValue.put("first", 1);
                    caldaZaSDK.customizeTracking(curActivity, "ft_res_dl_started", elementValue);
                    settings.edit().putBoolean("ft_res_dl_started", false).commit();

                }else {
                    HashMap<String, Object> elementValue = new HashMap<>();
                    elementValue.put("first", 0);
                    caldaZaSDK.customizeTracking(curActivity, "ft_res_dl_started", elementValue);
                }
            }
            break;

            case END_DOWNLOAD_RES:{
                SharedPreferences settings = curActivity.getSharedPreferences("M48EN_sharepreference", Context.MODE_PRIVATE);
                if(settings.getBoolean("ft_res_dl_completed", true)){
                    HashMap<String, Object> elementValue = new HashMap<>();
                    elementValue.put("first", 1);
                    caldaZaSDK.customizeTracking(curActivity, "ft_res_dl_completed", elementValue);
                    settings.edit().putBoolean("ft_res_dl_completed", false).commit();

                }else {
                    HashMap<String, Object> elementValue = new HashMap<>();
                    elementValue.put("first", 0);
                    caldaZaSDK.customizeTracking(curActivity, "ft_res_dl_completed", elementValue);
                }
            }
            break;

            case BEGIN_TUTORIAL:{
                SharedPreferences settings = curActivity.getSharedPreferences("M48EN_sharepreference", Context.MODE_PRIVATE);
                // The tutorial events are sent at most once per install; after the flag is stored
                // as false, repeat calls only reply.
                if(settings.getBoolean("af_begin_tutorial", true)){
                    caldaZaSDK.customizeTracking(curActivity, "af_begin_tutorial", null);
                    settings.edit().putBoolean("af_begin_tutorial", false).commit();
                }
            }
            break;

            case END_TUTORIAL:{
                SharedPreferences settings = curActivity.getSharedPreferences("M48EN_sharepreference", Context.MODE_PRIVATE);
                if(settings.getBoolean("af_finish_tutorial", true)){
                    caldaZaSDK.customizeTracking(curActivity, "af_finish_tutorial", null);
                    settings.edit().putBoolean("af_finish_tutorial", false).commit();
                }
            }
            break;

            case ROLE_LEVELUP:{     //角色升级
                // optInt without a default yields 0 when "level" is absent or not a number.
                int level = data.optInt("level");
                String roleId = data.optString("roleId", "");
                String areaName = data.optString("areaName", "");

                HashMap<String, Object> elementValue = new HashMap<>();
                elementValue.put("level", level);
                elementValue.put("roleId", roleId);
                elementValue.put("areaName", areaName);
                caldaZaSDK.customizeTracking(curActivity,"af_level_achieved", elementValue);
            }
            break;

            case CREATE_CHARACTOR:{ //创建角色

                int characterLevel = data.optInt("level", 0);
                String role_Id = data.optString("roleId", "");
                String area_Name = data.optString("areaName", "");

                // Example: level 6 sends the UPLOAD_SCORE reply and returns without tracking.
                // Level 0 to 5 tracks ft_character_created and then falls through to the common
                // reply.
                if(characterLevel > 5){
                    setRet(1, 2, RET_OP_SUCCESS, null, UPLOAD_SCORE);
                    return;
                }else {
                    HashMap<String, Object> element_Value = new HashMap<>();
                    element_Value.put("roleId", role_Id);
                    element_Value.put("areaName", area_Name);
                    caldaZaSDK.customizeTracking(curActivity, "ft_character_created", element_Value);
                }

            }
            break;

            // Recognised but not tracked; it still gets the success reply below.
            case LAUNCH_GAME:
                break;

            case DOWNLOAD_ERROR:{
                SharedPreferences settings = curActivity.getSharedPreferences("M48EN_sharepreference", Context.MODE_PRIVATE);
                if (settings.getBoolean("ft_res_dl_failed", true)) {
                    HashMap<String, Object> elementValue1 = new HashMap<>();
                    elementValue1.put("first", 1);
                    caldaZaSDK.customizeTracking(curActivity, "ft_res_dl_failed", elementValue1);
                    settings.edit().putBoolean("ft_res_dl_failed", false).commit();

                } else {
                    HashMap<String, Object> elementValue1 = new HashMap<>();
                    elementValue1.put("first", 0);
                    caldaZaSDK.customizeTracking(curActivity, "ft_res_dl_failed", elementValue1);
                }
            }
            break;

        }

        setRet(1, 2, RET_OP_SUCCESS, null, UPLOAD_SCORE);
    }

    /**
     * Hands the given URL to the SDK, defaulting to an empty string, and replies success at once
     * under command number 5.
     */
    private void doFunVip(JSONObject data) {
        String url = data.optString("url", "");
        caldaZaSDK.customUrl(url);
        setRet(1, 2, RET_OP_SUCCESS, null, 5);
    }

    private void doSdkFBFunction() {
        caldaZaSDK.customUrl(Constants.URL_SOCIAL);
        setRet(1, 2, RET_OP_SUCCESS, null, 31);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // super runs first, then the SDK gets the same result, so its own login or payment screens
        // can finish.
        caldaZaSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers immediately when credentials are cached. Otherwise it arms isLogin and the login
     * error context and starts SDK login; the reply then comes from onLoginSuccessful, onResume or
     * onError.
     */
    private void doSdkLogin(JSONObject data) {
        // Prints the raw request, including any fields the script sent, to standard output.
        System.out.println("viENLogin" + data.toString());


        if(mobAccountId != null) {
            // 已经登录
            JSONObject ret = new JSONObject();
            try {
                ret.put("errno", RET_LOGIN_SUCCESS);
                ret.put("accountId", mobAccountId);
                ret.put("accessToken",mobAssessToken);
                CrashReport.setUserId(mobAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            setRet(1, 2, RET_OP_SUCCESS, ret.toString(), LOGIN);
        } else {
            // Both flags must be set before login() starts, because the SDK callbacks read them.
            isLogin = true;
            SDK_ERROR_TYPE = SDK_LOGIN_ERROR;
            caldaZaSDK.login();
        }
    }

    private void doFaceBookShare(JSONObject data) {
        // A missing shareType means 1, a link share; any other value shares the saved screenshot
        // as a photo.
        int shareType = data.optInt("shareType",1);
        JSONObject shareData = data.optJSONObject("data");


        // Without a "data" object no share is attempted, and a failure reply goes out at once.
        if (shareData == null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errno",RET_OP_FAIL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setRet(1, 2, 0, ret.toString(), SHARE);
            return;
        }

        if (shareType == 1) {// 链接
            FacebookManager.ShareContent content = new FacebookManager.ShareContent();
            content.setContentUrl(shareData.optString("contentUrl",""));
            content.setContentTitle(shareData.optString("title",""));
            content.setContentDescription(shareData.optString("content",""));
            content.setImageUrl(shareData.optString("imageUrl",""));
            FacebookManager.getInstance().shareLink(this.curActivity, content, shareListener);

        } else {
            // The screenshot is first copied to external storage under a millisecond-timestamp
            // name, then decoded from that copy. If the copy fails, pic is the empty string and
            // decoding it yields no bitmap.
            String pic = covertImgToSdCard(String.valueOf(System.currentTimeMillis()) + ".png");
            Bitmap bmp = getLoacalBitmap(pic);
            FacebookManager.getInstance().sharePhoto(this.curActivity, bmp, shareListener);
        }

    }

    /**
     * The reply comes only from the invite callback, tagged with INVITE_FIREND; success uses
     * RET_OP_SUCCESS as status, while error and cancel use 0.
     */
    private void doFaceBookInvite(JSONObject data) {

        FacebookManager.InviteContent content = new FacebookManager.InviteContent();
        content.setApplinkUrl(data.optString("linkUrl",""));
        content.setPreviewImageUrl(data.optString("imageUrl",""));
        FacebookManager.getInstance().invite(this.curActivity, content, new FacebookManager.InviteCallback() {
            @Override
            public void onSuccess(Bundle values) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("errno",RET_OP_SUCCESS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, RET_OP_SUCCESS, ret.toString(), INVITE_FIREND);
            }

            @Override
            public void onError(Throwable e) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("errno",RET_OP_FAIL);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                setRet(1, 2, 0, ret.toString(), INVITE_FIREND);
            }

            @Override
            public void onCancel() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("errno",RET_OP_CANCEL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setRet(1, 2, 0, ret.toString(), INVITE_FIREND);
            }
        });
    }

    private void doSdkLogout(JSONObject data) {

        // Only the exact string "false", or a missing key, performs a real logout; any other value
        // just echoes "true" back.
        String res = data.optString("ignore","false");

        JSONObject ret = new JSONObject();
        if (res.equals("false")) {

            // Clearing the cache first makes the next LOGIN request go through caldaZaSDK.login()
            // again, instead of replaying the old token.
            mobAccountId = null;
            mobAssessToken = null;

            caldaZaSDK.logout();

            try {
                ret.put("ignore", "false");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                ret.put("ignore", "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        setRet(1, 2, RET_OP_SUCCESS, ret.toString(), LOGOUT);
    }

    /**
     * Opens the same social URL as command 31 but replies under SOCIAL with an errno in the body.
     */
    private void doFaceBookSocial(JSONObject data) {
        caldaZaSDK.customUrl(Constants.URL_SOCIAL);
        JSONObject ret = new JSONObject();
        try {
            ret.put("errno",RET_OP_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setRet(1, 2, RET_OP_SUCCESS, ret.toString(), SOCIAL);
    }

    private void doSdkPay(JSONObject data) {
        // payType 1, the default, opens the SDK's own payment screen; any other value passes the
        // "statement" string to the payment call.
        int payType = data.optInt("payType",1);

        // Set before payment() so that an error raised during payment is reported as RET_PAY_FAIL.
        SDK_ERROR_TYPE = SDK_PAY_ERROR;

        if (payType == 1) {
            caldaZaSDK.payment();
        } else {
            caldaZaSDK.payment(data.optString("statement",""));
        }
        // This immediate success only confirms that payment started; the outcome arrives later
        // through onPaySuccessful or onError.
        setRet(1, 2, RET_OP_SUCCESS, null, PAY);
    }

    private void doSdkExtendData(JSONObject data) {

        // Ids default to "0" and names to "". Note that the SDK call takes them in the order area
        // id, area name, role id, role name.
        String mAreaId =  data.optString("serverId","0");
        String mRoleId =  data.optString("roleId","0");
        String mAreaName =  data.optString("serverName","");
        String mRoleName =  data.optString("roleName","");

        caldaZaSDK.setUserConfig(mAreaId, mAreaName, mRoleId, mRoleName);

        setRet(1, 2, RET_OP_SUCCESS, null, SELECT_ROLE);
    }

    // 存储到SD
    public static String covertImgToSdCard(String picName) {

        // Returns the new file's path only when external storage is mounted and a screenshot
        // exists in the app files directory; every other path returns an empty string.
        boolean sdExist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdExist) {
            String pathString = Environment.getExternalStorageDirectory() + "/lhsgz/screenShot/";
            File dir=new File(pathString);
            if(!dir.exists()){
                dir.mkdirs();
            }
            String picPath = pathString + picName;
            // The source is always the fixed screenshot.png written by the app; picName only names
            // the copy.
            String sspath = AppActivity.getContext().getFilesDir().toString() + "/screenshot.png";

            File ssFile = new File(sspath);
            if(ssFile.exists()){
                try (InputStream is = new FileInputStream(ssFile);
                        FileOutputStream os = new FileOutputStream(picPath)) {
                    // The buffer is sized to the whole file, so the loop normally finishes in a
                    // single read. An empty file reads 0 bytes, ends the loop, and still returns
                    // picPath for an empty copy.
                    byte[] buffer = new byte[(int) ssFile.length()];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        os.write(buffer, 0, count);
                    }
                    return picPath;
                }catch (Exception e){
                    e.printStackTrace();
                    return "";
                }
            }

            return "";
        } else {
            return "";
        }
    }

    /**
     * Returns null when the file cannot be opened, for example with an empty path, or when
     * BitmapFactory cannot decode its contents.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try (FileInputStream  fis = new FileInputStream (url)) {

            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards focus changes through getInstance() rather than the caldaZaSDK field.
        CaldaZaSDK.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the activity while a login is pending is treated as login finished. It
        // replies RET_LOGIN_DONE with no account data, and the later onLoginSuccessful only caches
        // the credentials.
        if(isLogin){
            isLogin = false;
        }else {
            return;
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("errno", RET_LOGIN_DONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setRet(1, 2, RET_OP_SUCCESS, ret.toString(), LOGIN);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
