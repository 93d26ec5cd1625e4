/*
 * Bridges script in a web page to native actions: the page calls mobAppSDKexecute with a command
 * name and a parameter string, the name is matched to an enum constant, and a switch forwards the
 * call to the singleton handlers CmdLogin, CmdDashboard or CmdPayment. Each constructor stores the
 * activity and at most one fragment, leaving the other fragment fields null. The constructor
 * chosen therefore decides which commands can run: login and image commands need webFragment, and
 * mobCloseWindow needs webDialogFragment.
 */
package com.caldaza.js;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.caldaza.gui.CaldaZaHaveBackButtonFragment;
import com.caldaza.gui.CaldaZaSocialDialogFragment;
import com.caldaza.gui.CaldaZaWebFragment;

public class JsHandler {

	private Activity activity;
	/**
	 * Set only by the CaldaZaWebFragment constructor; otherwise null, and the login and image
	 * handlers then receive null.
	 */
	private CaldaZaWebFragment webFragment;
	/**
	 * Set only by the CaldaZaSocialDialogFragment constructor; mobCloseWindow dismisses it.
	 */
	private CaldaZaSocialDialogFragment webDialogFragment;
	private CaldaZaHaveBackButtonFragment webDialogHaveBackButton;
	private static String TAG = JsHandler.class.getSimpleName();

	public JsHandler(Activity activity) {
		this.activity = activity;
	}

	public JsHandler(Activity activity, CaldaZaWebFragment fragment) {
		this.activity = activity;
		this.webFragment = fragment;
	}

	public JsHandler(Activity activity, CaldaZaSocialDialogFragment fragment) {
		this.activity = activity;
		this.webDialogFragment = fragment;
	}

	public JsHandler(Activity activity,
			CaldaZaHaveBackButtonFragment fragment) {
		this.activity = activity;
		this.webDialogHaveBackButton = fragment;
	}

	/**
	 * Constant names are the command protocol: valueOf matches the command string to a name
	 * exactly and case-sensitively, so "mobOpenBrowser" selects mobOpenBrowser while
	 * "mobopenbrowser" is rejected. Renaming a constant breaks page scripts that send the old
	 * name.
	 */
	private enum switchCommandJS {

		mobLoginSuccess,
		mobLoginStartFb,
		mobFacebookForUpdate,
		mobLoginGuest,
		mobLoginGooglePlay,
		mobLoginStartGg,
		mobOpenFanPage,
		mobOpenGroup,
		mobOpenContact,
		mobPaymentStartIAP,
		mobPaymentStartPayPal,
		mobPaymentSuccess,
		mobOpenBrowser,
		mobOpenModal,
		mobSendEmail,
		mobSendSMS,
		mobAppInvite,
		mobOpenOfferWall,
		mobMakePhoneCall,
		mobActionShareFB,
		mobCopyToClipboard,
		loadImageUpload,
		mobGetIssue,
		deleteImageData,
		mobGetError,
		mobCloseWindow,
		mobChooseFriend,
	}

	/**
	 * Only annotated methods are reachable from page script, and WebView calls them on its own
	 * background thread rather than the UI thread. paramString is passed on unparsed, and each
	 * handler interprets it.
	 */
	@JavascriptInterface
	public void mobAppSDKexecute(String command, String paramString) {
		// Logged before validation, so rejected names show up in the log too.
		Log.i(TAG, "mobAppSDKexecute: command = " + command + "; params = "
				+ paramString);
		switchCommandJS cmd;
		try {
			cmd = switchCommandJS.valueOf(command);
		} catch (RuntimeException e) {
			// A null command or a name not listed above does nothing.
			return;
		}
		switch (cmd) {
		// The CmdLogin commands pass webFragment, which is null unless a CaldaZaWebFragment was
		// given.
		case mobLoginSuccess:
			CmdLogin.getInstance().mobLoginSuccess(activity, webFragment,
					paramString);
			break;
		case mobLoginStartFb:
			CmdLogin.getInstance().mobLoginFacebook(activity, webFragment,
					paramString);
			break;
		case mobFacebookForUpdate:
			CmdLogin.getInstance().mobUpgradeFacebook(activity, webFragment,
					paramString);
			break;
		case mobLoginGuest:
			CmdLogin.getInstance().mobLoginGuest(activity, webFragment,
					paramString);
			break;
		case mobLoginGooglePlay:
			CmdLogin.getInstance().mobLoginGooglePlay(activity, webFragment,
					paramString);
			break;
		case mobLoginStartGg:
			CmdLogin.getInstance().mobLoginGoogleAccount(activity, webFragment,
					paramString);
			break;
		// Commands taking only the activity and parameter string work whichever constructor built
		// the handler.
		case mobOpenFanPage:
			CmdDashboard.getInstance().mobOpenFBFanpage(activity, paramString);
			break;
		case mobOpenGroup:
			CmdDashboard.getInstance().mobOpenFBGroup(activity, paramString);
			break;
		case mobOpenContact:
			CmdDashboard.getInstance().mobOpenContact(activity, paramString);
			break;
		case mobPaymentStartIAP:
			CmdPayment.getInstance().mobPaymentStartIAP(activity, paramString);
			break;
		case mobPaymentSuccess:
			CmdPayment.getInstance().mobPaymentSuccess(activity, paramString);
			break;
		case mobOpenBrowser:
			CmdDashboard.getInstance().mobOpenBrowser(activity, paramString);
			break;
		case mobOpenModal:
			CmdDashboard.getInstance().mobOpenModal(activity, paramString);
			break;
		case mobSendEmail:
			CmdDashboard.getInstance().mobSendEmail(activity, paramString);
			break;
		case mobSendSMS:
			CmdDashboard.getInstance().mobSendSMS(activity, paramString);
			break;
		case mobAppInvite:
			CmdDashboard.getInstance().mobAppInvite(activity, paramString);
			break;
		case mobOpenOfferWall:
			CmdDashboard.getInstance().mobOpenOfferWall(activity, paramString);
			break;
		case mobMakePhoneCall:
			CmdDashboard.getInstance().mobMakePhoneCall(activity, paramString);
			break;
		case mobActionShareFB:
			CmdDashboard.getInstance().mobAppShare(activity, paramString);
			break;
		case mobCopyToClipboard:
			CmdDashboard.getInstance().mobCopyToClipboard(activity, paramString);
			break;
		// loadImageUpload is served by mobSelectImage; this case and the next two also pass
		// webFragment.
		case loadImageUpload:
			CmdDashboard.getInstance().mobSelectImage(activity, webFragment,
					paramString);
			break;
		case mobGetIssue:
			CmdDashboard.getInstance().mobGetIssue(activity, webFragment,
					paramString);
			break;
		case deleteImageData:
			CmdDashboard.getInstance().deleteImageData(activity, webFragment,
					paramString);
			break;
		// paramString is ignored; this command only calls clearImageData.
		case mobGetError:
			CmdDashboard.getInstance().clearImageData(activity);
			break;
		// Needs the CaldaZaSocialDialogFragment constructor; otherwise webDialogFragment is null
		// and dismiss() throws a NullPointerException.
		case mobCloseWindow:
			webDialogFragment.dismiss();
			break;
		case mobChooseFriend:
			CmdDashboard.getInstance().mobChooseFriend(activity, paramString);
			break;
		}
	}

}
