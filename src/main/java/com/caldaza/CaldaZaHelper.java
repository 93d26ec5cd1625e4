/*
 * Keeps one floating button and one notification button as static overlay views, shared by every
 * method here and tied to the activity read at class load. Showing the floating button needs
 * permission: in noti mode CaldaZaSDK's grant check must pass, otherwise checkDrawOverApps must,
 * and it prompts for overlay permission at most once. Most view changes are posted to the UI
 * thread through runOnUiThread. FloatButtonTimerHelper decides whether a timer is started and what
 * timer state is passed to show. Exceptions are printed and not passed on to callers.
 */
package com.caldaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.caldaza.gui.floatbutton.CaldaZaOverlayView;
import com.caldaza.gui.notifloatbutton.NotiOverlayView;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.Utils;

public class CaldaZaHelper {
    /**
     * Read once, when the class initializes. A later change to CaldaZaSDK.activity is not seen
     * here.
     */
    static Activity activity = CaldaZaSDK.activity;
    /**
     * Null until initFloatButton or initFloatButtonIfNeeded builds it. Only dismissFloatButton
     * sets it back to null, which lets the next show build a fresh view.
     */
    static CaldaZaOverlayView floatButton;

    /**
     * Static, so the permission dialog in checkDrawOverApps appears at most once while the class
     * stays loaded.
     */
    static private boolean didShowPermissionDialog = false;

    /**
     * ************************************** NotiFloatButton ***************************************
     */
    private static NotiOverlayView notiFloatButton;

    /**
     * Unlike initFloatButtonIfNeeded, this replaces an existing view. It dismisses the old one
     * first so two overlays are not left on screen. Without overlay permission it builds nothing
     * and may open the permission dialog.
     */
    static void initFloatButton() {
        try {
            if (checkDrawOverApps()) {
                if (floatButton != null) {
                    floatButton.dismiss();
                }
                floatButton = new CaldaZaOverlayView(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void initFloatButtonIfNeeded() {
        try {
            // Builds a view only when the SDK grant check passes and none exists yet, so repeated
            // calls keep the same instance.
            if (CaldaZaSDK.getInstance().isGrantedPermission(activity) && floatButton == null) {
                Log.e("TAG", "Vao Day 3");
                floatButton = new CaldaZaOverlayView(activity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creation and show run on the calling thread, whereas hideNotiFloatButton posts its work to
     * the UI thread.
     */
    static void showNotiFloatButton() {
        if (notiFloatButton == null) {
            notiFloatButton = new NotiOverlayView(activity);
        }
        notiFloatButton.show();
        Log.e("NotiButton", "Showing");
    }


    static void hideNotiFloatButton() {
        // The activity must be non-null because it is used to post to the UI thread. A button that
        // is not showing is left alone.
        if (notiFloatButton != null && activity != null) {
            if (notiFloatButton.isShowing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the Runnable runs later on the UI thread.
                        if (notiFloatButton != null) {
                            notiFloatButton.hide();
                        }
                    }
                });
            }
        }
        Log.e("NotiButton", "Hiding");
    }

    static boolean isShowingNotiFloatButton() {
        if (notiFloatButton != null) {
            return notiFloatButton.isShowing();
        } else {
            return false;
        }
    }


/**
     * ************************************** FloatButton *******************************************
     */

    static void showFloatButton(boolean isShowingHello, boolean isMoveCenter) {
        // Local copies that the anonymous Runnables below capture.
        boolean finalIsShowingHello = isShowingHello;
        boolean moveCenter = isMoveCenter;
        try {
            Log.e("TAG", "Vao Day 0 : " + CaldaZaSDK.getInstance().isGrantedPermission(activity));
            // With noti mode on, only the SDK grant check gates showing. With noti mode off, only
            // checkDrawOverApps does. Example: noti mode on and no grant makes both conditions
            // false, so nothing is shown and no dialog appears.
            if (CaldaZaSDK.getInstance().isGrantedPermission(activity) && CaldaZaSDK.isShowNotiMode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalIsShowingHello) {
                            // The Handler is created inside runOnUiThread, so it posts to the UI
                            // thread. After 500 ms the method calls itself with the hello flag
                            // false. That call repeats the permission checks and then takes the
                            // else path.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFloatButton(false, moveCenter);
                                    Log.e("TAG", "Vao Day 1");
                                }
                            }, 500);
                        } else {
                            initFloatButtonIfNeeded();
                            // The button is shown only when it is hidden and no confirm dialog is
                            // open. When the timer is enabled it is started before show, so
                            // isRuningTimer reflects it.
                            if (!floatButton.isShowing() && !floatButton.isShowingConfirmDialog()) {
                                if (FloatButtonTimerHelper.isEnableFloatButtonTimer(activity)) {
                                    startFloatButtonTimer();
                                }
                                floatButton.show(FloatButtonTimerHelper.isRuningTimer(), moveCenter);
                            }
                            // This also runs when the block above has just shown the button. With
                            // the timer enabled, startFloatButtonTimer and show are then called a
                            // second time in the same pass.
                            if (floatButton.isShowing() && !floatButton.isShowingConfirmDialog() && FloatButtonTimerHelper.isEnableFloatButtonTimer(activity)) {
                                startFloatButtonTimer();
                                floatButton.show(FloatButtonTimerHelper.isRuningTimer(), moveCenter);
                                Log.e("show Floatbutton", "2");
                            }
                        }
                    }
                });
            } else if (!CaldaZaSDK.isShowNotiMode) {
                // The same steps as the noti-mode branch, gated by overlay permission instead.
                // This gate can open the one-time permission dialog.
                if (checkDrawOverApps()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalIsShowingHello) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFloatButton(false, moveCenter);
                                        Log.e("TAG", "Vao Day 1");
                                    }
                                }, 500);
                            } else {
                                initFloatButtonIfNeeded();
                                if (!floatButton.isShowing() && !floatButton.isShowingConfirmDialog()) {
                                    if (FloatButtonTimerHelper.isEnableFloatButtonTimer(activity)) {
                                        startFloatButtonTimer();
                                    }
                                    floatButton.show(FloatButtonTimerHelper.isRuningTimer(), moveCenter);
                                }
                                if (floatButton.isShowing() && !floatButton.isShowingConfirmDialog() && FloatButtonTimerHelper.isEnableFloatButtonTimer(activity)) {
                                    startFloatButtonTimer();
                                    floatButton.show(FloatButtonTimerHelper.isRuningTimer(), moveCenter);
                                    Log.e("show Floatbutton", "2");
                                }
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is checked again inside the Runnable, since dismissFloatButton may set it to null
     * before the posted work runs.
     */
    static void hideFloatButton() {
        if (floatButton != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (floatButton != null) {
                            floatButton.hide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread and does nothing when no view exists.
     */
    static void notifyFloatButton() {
        try {
            if (floatButton != null) {
                floatButton.viberate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showTimer() {
        try {
            // Unlike startFloatButtonTimer, this also needs FloatButtonTimerHelper.canRunTimer()
            // and an activity that is not finishing.
            if (floatButton != null && FloatButtonTimerHelper.canRunTimer() && !activity.isFinishing()) {
                floatButton.startTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void updateFloatButtonMenu() {
        try {
            if (floatButton != null && !activity.isFinishing()) {
                floatButton.updateMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissFloatButton() {
        // Public entry point. Clearing the field lets the next show build a new view. If the
        // activity is finishing, the view is kept and the field is left set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (floatButton != null && !activity.isFinishing()) {
                        floatButton.dismiss();
                        floatButton = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false until overlay permission is held, and on any exception.
     */
    private static boolean checkDrawOverApps() {
        try {

            // When overlay permission is already held, it returns true and no dialog is shown.
            if (Utils.canDrawOverApp(activity)) {
                return true;
            } else {
                // Only the first denied call shows the dialog. The dialog is not cancelable, so it
                // closes through OK, which opens the system overlay settings for this package with
                // request code 1234.
                if (!didShowPermissionDialog) {


                    new AlertDialog.Builder(Utils.getContextThemeWrapper(activity))
                            .setTitle("Warning")
                            .setCancelable(false)
                            .setMessage("We need permission to bring you our best features")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                                    activity.startActivityForResult(intent, 1234);
                                    dialog.dismiss();

                                }
                            })
                            .show();
                    // Set as soon as the dialog is shown, before the user answers. Later denied
                    // calls return false silently even if the user never grants permission.
                    didShowPermissionDialog = true;
                }
                // False is returned while the dialog is still open, so callers must call again
                // once permission has been granted.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the timer on any existing view, without the canRunTimer or finishing checks that
     * showTimer makes.
     */
    static void startFloatButtonTimer() {
        try {
            if (floatButton != null) {
                Log.d("TAG", "fuck");
                floatButton.startTimer();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isStartShowMiniMenu(){
        try {
            Log.d("CaldaZaHelper", "isStartShowMiniMenu: "+ CaldaZaOverlayView.isStartShowMenu());
            // A static query on CaldaZaOverlayView, so it answers even when no floatButton exists.
            return CaldaZaOverlayView.isStartShowMenu();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
