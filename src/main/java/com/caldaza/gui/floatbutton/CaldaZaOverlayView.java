/*
 * Runs a floating button in a full-screen, pass-through window laid over the activity, with a
 * pop-up menu, a badge for pending notifications, a dismiss target at the bottom and an optional
 * countdown strip under the button. The constructor attaches the window, binds its subviews and
 * starts hidden; show() and viberate() bring the button back. Touches come in through the gesture
 * view's listener, which drags layoutFloat, snaps it to an edge, toggles the menu or dismisses the
 * button. A shared idleHandler slides the idle button half past the screen edge after 6 s and dims
 * it 2 s later; any touch or show cancels that chain. startTimer picks a stored timer, runs the
 * countdown and chains to the next timer when one ends.
 */
package com.caldaza.gui.floatbutton;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldaza.R;
import com.caldaza.component.GameConfigManager;
import com.caldaza.component.GoogleAnalyticsManager;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.model.MobMenuItem;
import com.caldaza.model.TimerData;
import com.caldaza.model.TimerObject;
import com.caldaza.utils.Constants;
import com.caldaza.utils.DeviceUtils;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Res;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class CaldaZaOverlayView {
	private static final String TAG = CaldaZaOverlayView.class.getSimpleName();
	private CaldaZaFloatGestureView floatArea;
	private CaldaZaFloatMenuView floatMenu;
	// Static, so every instance shares it and each new constructor replaces it; setNtf depends on
	// it because it has no instance.
	private static Activity activity;

	// Holds both idle runnables; removeCallbacksAndMessages(null) on it cancels the slide and the
	// dim steps together.
	private Handler idleHandler = new Handler();
	// Last clamped top of layoutFloat written by onMove; showMenu uses it as the menu's vertical
	// anchor.
	private int yFloatButton = 0;

	private View rootView;
	private View layoutBottom;
	private View layoutFloat;
	private View animationLayout;
	private View timerLayout;

	private ImageView floatButton;
	// Static so that setNtf can reach it; it points at the badge of the most recently built
	// instance.
	private static ImageView floatButtonNtf;
	private TextView txtDismiss;

	// Remembers which side of the bottom area the last move was on, so the bottom bar only
	// animates when a drag crosses that line.
	private boolean isOutsideBottomArea;
	// Changes only when the rotate animation in onShow or onHide ends, so it lags the menu by up
	// to ANIMAION_TIME_ROTATE ms.
	private boolean isShowingMenu;
	// True after fadeOut has slid the button off the edge; onMove uses it to put animationLayout
	// back at x 0 once.
	private boolean fadeOuted;
	// Guards the one-time move to the vertical centre in the first layout pass.
	private boolean isInit;

	// Root view size in pixels, written by the global layout listener; they stay 0 until that
	// listener has run.
	private int boundWidth;
	private int boundHeight;

	private float density;
	private int statusBarHeight;
	// Screen y of the root view's top, subtracted when placing the bottom bar.
	private int relativePositionOnScreen;
	// Read from preferences on dismiss, inverted by the dialog's checkbox and saved back only on
	// confirm.
	private boolean isShowDialogAgain;
	private CountdownChronometer countdownTimer;
	private int heightTimer;
	// Static flag set by showMenu and cleared by hideMenu, read through isStartShowMenu.
	private static boolean startShowMenu;

	private static final int ANIMAION_TIME_FADE_IN = 400;
	private static final int ANIMAION_TIME_FADE_OUT = 400;
	private static final int ANIMAION_TIME_ROTATE = 800;
	// Delay in ms from the last interaction to fadeOut; IDLE_TIME2 is the further delay from
	// fadeOut to the half-transparent step.
	private static final int IDLE_TIME = 6000;
	private static final int IDLE_TIME2 = 2000;

	// The order matters: enableTimer sets the running flag that initView reads, floatMenu and
	// floatArea must exist before attachView and initView use them, and density and status bar
	// height must be known before initView places the bottom bar.
	public CaldaZaOverlayView(Activity context) {
		activity = context;
		enableTimer();
		floatMenu = new CaldaZaFloatMenuView(activity);
		floatMenu.setClickOutsideListenter(new CaldaZaFloatMenuView.OnClickOutsideListener() {

			@Override
			public void onClickOutSide() {
				Log.d(TAG, "Float menu click outside");
				// Tapping outside the open menu brings back the countdown strip that showMenu made
				// invisible.
				showCountdownTimer(View.VISIBLE);
			}
		});
		floatArea = new CaldaZaFloatGestureView(activity);

		// Convert density independent pixels to pixels
		density = DeviceUtils.getDensity(context);
		statusBarHeight = DeviceUtils.getStatusBarHeightInPixels(activity);

		attachView();

		initView();

		// Starts hidden; the button appears only when show or viberate is called.
		hide();
	}

	// Sets the shared running flag from the stored timers. The flag becomes true at the first
	// timer whose start is at or before now and whose end is after now, and the loop stops there.
	// Each inactive timer checked before that sets it false. With data present but an empty list,
	// the flag is left as it was.
	public void enableTimer() {
		TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
		if (timerData != null) {
			long now = Calendar.getInstance().getTimeInMillis();
			ArrayList<TimerObject> timers = timerData.getListTimerObject();
			for (int i = 0; i < timers.size(); i++) {
				TimerObject timerObject = timers.get(i);
				// Example: start 1000, end 5000 and now 3000 counts as running; now 5000 does not,
				// because the end bound is exclusive.
				if (timerObject.getStartTime() <= now && timerObject.getEndTime() > now) {
					FloatButtonTimerHelper.setisRuningTimer(true);
					break;
				} else {
					FloatButtonTimerHelper.setisRuningTimer(false);
				}
			}
		} else
			FloatButtonTimerHelper.setisRuningTimer(false);
	}

	public void attachView() {
		try {
			// Get root view
			rootView = LayoutInflater.from(activity).inflate(R.layout.float_overlay_view, null);

			// Add root view
			WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params;
			// Full-screen, top-left anchored window of the phone overlay type with a transparent
			// pixel format.
			params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSPARENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			// Replaces the flags given to the constructor. FLAG_NOT_TOUCHABLE lets every touch
			// pass through this window, so drag and click input arrives only through floatArea's
			// listener.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

			windowManager.addView(rootView, params);

			// Bounds are unknown until the first layout pass, so they are read here rather than in
			// attachView.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					if (rootView != null) {
						// Get root view bounds
						boundWidth = rootView.getWidth();
						boundHeight = rootView.getHeight();

						// Hands the bounds to the gesture view so that its movement is limited to
						// the root's size.
						floatArea.setMovableWidth(boundWidth);
						floatArea.setMovableHeight(boundHeight);
						int[] location = new int[2];
						rootView.getLocationOnScreen(location);
						// Root's top on screen, e.g. 0 when the window starts at the screen top;
						// showLayoutBottom and hideLayoutBottom subtract it.
						relativePositionOnScreen = location[1];

						// Set initial position on first time, near the
						// vertical center
						if (!isInit) {
							isInit = true;
							// 88 / 2 is integer 44, so with boundHeight 1800 the button moves to
							// (0, 856).
							floatArea.moveTo(0, boundHeight / 2 - 88 / 2);
						}

						// The listener removes itself, so the bounds are captured once per attach
						// and are not updated by later layout passes.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Needs rootView from attachView; any missing view makes the catch end the method, leaving the
	// later fields unset.
	public void initView() {
		try {
			// Get subviews from root view
			layoutBottom = rootView.findViewById(R.id.layout_bottom);
			layoutFloat = rootView.findViewById(R.id.layout_float);
			txtDismiss = (TextView) rootView.findViewById(R.id.txt_dismiss);
			floatButton = (ImageView) rootView.findViewById(R.id.img_float);
			floatButtonNtf = (ImageView) rootView.findViewById(R.id.img_float_ntf);
			animationLayout = rootView.findViewById(R.id.animation_layout);
			timerLayout = rootView.findViewById(R.id.timer_layouts);

			// Load resources
			int imgRes = Res.drawableResource(activity, R.drawable.float_button);
			floatButton.setImageResource(imgRes);

			// Set Listener
			floatMenu.setEventListener(mMenuEventListener);
			floatArea.setEventListener(mButtonEventListener);
			// Set initial position near the vertical center
			floatArea.moveTo(0, boundHeight / 2 - 88 / 2);

			// Set text
			txtDismiss.setText(Res.string(activity, R.string.dismiss));

			// Move bottom button near bottom edge of screen
			layoutBottom.setY(boundHeight + statusBarHeight - relativePositionOnScreen - 125 * density);

			// Set countdown timer
			countdownTimer = (CountdownChronometer) rootView.findViewById(R.id.countdown_timer);
			// Hides the strip when enableTimer found no active timer.
			if (!FloatButtonTimerHelper.isRuningTimer()) {
				timerLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	public void fadeOut(boolean isAnimated) {
		try {
			// Also flips the badge to the side of the button that stays on screen.
			int newX = updateFloatButtonNotf();
			Log.d(TAG, "boundWidth: " + boundWidth + " - new X: " + newX);

			if (isAnimated) {
				Log.d(TAG, "GO HERE 1 ");

				animationLayout.clearAnimation();
				// Slides only animationLayout. layoutFloat keeps its x, so a later setX(0) on
				// animationLayout brings the button back.
				animationLayout.animate().setDuration(ANIMAION_TIME_FADE_OUT)
						.setInterpolator(new OvershootInterpolator(1.0f)).x(newX)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								Log.d(TAG, "AnimationLayout X: " + animationLayout.getX());
								Log.d(TAG, String.format("float layout: %sx%s - animate: %sx%s", layoutFloat.getX(), layoutFloat.getY(),
										animationLayout.getX(), animationLayout.getY()));

								layoutFloat.clearAnimation();
								animationLayout.clearAnimation();
								layoutFloat.refreshDrawableState();

							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});

			} else {
				Log.d(TAG, "GO HERE 2 ");
				// Same end position, set at once with no animation.
				animationLayout.setX(newX);
			}
			fadeOuted = true;
			// fadeOut half after 2s
			idleHandler.postDelayed(mIdleRunnable2, IDLE_TIME2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the x offset for animationLayout that hides half the button behind the nearest edge,
	// and moves the badge to the opposite side. With a 120 px button on the left half the result
	// is -60 and the badge is aligned right. On the right half it is +60 and the badge is aligned
	// left. If an exception is thrown after the size is read, boundWidth - size / 2 is returned
	// instead.
	private int updateFloatButtonNotf() {
		int newX = 0;
		try {
			int buttonSize = floatArea.getSizeInPixels();
			newX = boundWidth - buttonSize / 2;
			float currentX = layoutFloat.getX();
			// The midpoint uses integer division, so a button exactly on it counts as the left
			// side.
			if (currentX <= (boundWidth / 2)) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatButtonNtf.getLayoutParams();

				// A value of 0 removes the rule, so only one alignment rule stays on the badge.
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

				floatButtonNtf.setLayoutParams(lp);
				newX = -buttonSize / 2;
			} else {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floatButtonNtf.getLayoutParams();

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

				floatButtonNtf.setLayoutParams(lp);
				newX = 0 + buttonSize / 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newX;

	}

	@SuppressLint("NewApi")
	public void fadeOut2(boolean isAnimated) {
		try {
			if (isAnimated) {
				animationLayout.animate().setDuration(ANIMAION_TIME_FADE_OUT)
						.setInterpolator(new OvershootInterpolator(1.0f)).alpha(0.5f);

			} else {
				animationLayout.setAlpha(0.5f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void fadeIn(boolean isAnimated) {
		try {
			// Reset idle timer
			idleHandler.removeCallbacksAndMessages(null);

			if (isAnimated) {
				animationLayout.animate().setDuration(ANIMAION_TIME_FADE_IN)
						.setInterpolator(new OvershootInterpolator(1.0f)).alpha(1.0f);
			} else {
				animationLayout.setAlpha(1.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// First idle step. With the menu closed it fades the button out. With the menu open it closes
	// the menu and posts itself again, so the fade happens IDLE_TIME later.
	private Runnable mIdleRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (!isShowingMenu) {
					fadeOut(true);
				} else {
					hideMenu();
					idleHandler.postDelayed(mIdleRunnable, IDLE_TIME);

				}
				// Runs in both branches because showMenu made the strip invisible.
				showCountdownTimer(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable mIdleRunnable2 = new Runnable() {
		@Override
		public void run() {
			fadeOut2(true);
		}
	};

	@SuppressLint("NewApi")
	private void showCountdownTimer(int visibility) {
		try {
			if (countdownTimer != null) {
				if (!countdownTimer.isRunning()) {
					if (countdownTimer.getVisibility() == View.VISIBLE) {
						countdownTimer.setVisibility(View.GONE);
						timerLayout.setVisibility(View.GONE);
					}
				} else {
					TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
					if (timerData != null) {
						if (!timerData.getListTimerObject().isEmpty()) {
							countdownTimer.setVisibility(visibility);
							timerLayout.setVisibility(visibility);
							if (rootView != null) {
								// Asks for a redraw on the next animation frame so that the
								// visibility change is drawn.
								rootView.postInvalidateOnAnimation();
							}
						}
					} else {
						countdownTimer.setVisibility(visibility);
						timerLayout.setVisibility(visibility);
						if (rootView != null) {
							rootView.postInvalidateOnAnimation();
						}

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Set listeners
	private CaldaZaFloatGestureView.EventListener mButtonEventListener = new CaldaZaFloatGestureView.EventListener() {

		@Override
		public void onTouchDown(MotionEvent event) {
			// Assumes the touch starts outside the bottom area, so the first move into it shows
			// the bar.
			isOutsideBottomArea = true;
			updateFloatButtonNotf();
			// Without animation so that the dragged button is fully opaque at once; this also
			// cancels the idle steps.
			fadeIn(false);
		}

		@Override
		public void onTouchMove(MotionEvent event) {
			try {
				// Check if event inside or outside bottom area
				if (isInBottomArea(event.getRawX(), event.getRawY())) {
					if (isOutsideBottomArea) {
						showLayoutBottom();
					}
					isOutsideBottomArea = false;
				} else {
					if (!isOutsideBottomArea) {
						hideLayoutBottom();
					}
					isOutsideBottomArea = true;
				}

				// Check if event inside dismiss area
				if (isInDismissArea(event.getRawX(), event.getRawY())) {
					// Red icon and text while the pointer is over the dismiss target, white
					// otherwise.
					txtDismiss.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.float_hide_active, 0, 0);
					txtDismiss.setTextColor(Color.rgb(194, 39, 45));
				} else {
					txtDismiss.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.float_hide_normal, 0, 0);
					txtDismiss.setTextColor(Color.rgb(255, 255, 255));
				}
				// Called on every move, so dragging closes an open menu.
				hideMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onTouchUp(MotionEvent event) {
			try {
				updateFloatButtonNotf();
				// Reset idle timer
				idleHandler.removeCallbacksAndMessages(null);
				idleHandler.postDelayed(mIdleRunnable, IDLE_TIME);

				hideLayoutBottom();

				floatArea.moveToEdge(true);

				// A release over the target dismisses the button. With the dialog preference on
				// (default true) the dialog asks for confirmation. Otherwise the hide preference
				// is saved as false at once. In both cases the button is hidden now and the
				// dismiss time is saved.
				if (event != null && isInDismissArea(event.getRawX(), event.getRawY())) {
					isShowDialogAgain = Preference.getBoolean(activity, Constants.SHARED_PREF_FLOAT_BUTTON_SHOW_DIALOG, true);
					if (isShowDialogAgain) {
						showConfirmDialog();
					} else {
						Preference.save(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, false);
					}
					layoutFloat.setVisibility(View.GONE);
					floatArea.hide();
					hideMenu();
					long dismissTime = Calendar.getInstance().getTimeInMillis();
					Preference.save(activity, Constants.SHARED_PREF_FLOAT_BUTTON_DISMISS_TIME, dismissTime);
				}
				// Runs on every release, so a timer whose start has passed since the last release
				// begins counting here.
				startTimer();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(MotionEvent event) {
			try {
				// The badge is hidden whenever the chronometer view exists; it is shown only when
				// that view is missing and notifications are pending.
				if (countdownTimer != null) {
					floatButtonNtf.setVisibility(View.GONE);
				} else {
					if (NotificationUtils.hasNtf(activity)) {
						floatButtonNtf.setVisibility(View.VISIBLE);
					}
				}
				updateMenu();
				// Undoes the slide from fadeOut before the menu opens.
				animationLayout.setX(0);
				// Reads the flag set at the end of the last rotation, so a tap during that
				// rotation toggles using the old state.
				if (isShowingMenu) {
					hideMenu();
				} else {
					showMenu();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onMove(int x, int y) {
			try {
				// Keeps the button inside the root. Example: boundWidth 1080 and size 150 clamp x
				// to 0..930.
				x = Math.max(0, Math.min(boundWidth - floatArea.getSizeInPixels(), x));
				y = Math.max(0, Math.min(boundHeight - floatButton.getHeight(), y));
				// While the strip is visible, its height is reserved below the button. Example:
				// boundHeight 1800, button 150 and strip 60 turn y 1700 into 1650 and then into
				// 1590. Throws, and is caught, when the chronometer view is missing.
				if (countdownTimer.getVisibility() == View.VISIBLE) {

					int yNew = Math.max(0, Math.min(boundHeight - floatButton.getHeight() - timerLayout.getHeight(), y));
					yFloatButton = yNew;
				} else {
					int yNew = Math.max(0, Math.min(boundHeight - floatButton.getHeight(), y));
					yFloatButton = yNew;
				}
				layoutFloat.setX(x);
				layoutFloat.setY(yFloatButton);

				if (animationLayout != null) {
					// Brings a faded-out button back once on the first move after fadeOut.
					if (fadeOuted) {
						animationLayout.setX(0);
						fadeOuted = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private CaldaZaFloatMenuView.EventListener mMenuEventListener = new CaldaZaFloatMenuView.EventListener() {

		@Override
		public void onShow() {
			try {
				// Reset idle timer
				idleHandler.removeCallbacksAndMessages(null);
				idleHandler.postDelayed(mIdleRunnable, IDLE_TIME);
				floatButton.animate().setDuration(ANIMAION_TIME_ROTATE)
						.setInterpolator(new OvershootInterpolator(1.0f)).rotation(90f)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								isShowingMenu = true;
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onHide() {
			try {
				// Reset idle timer
				idleHandler.removeCallbacksAndMessages(null);
				idleHandler.postDelayed(mIdleRunnable, IDLE_TIME);

				hideLayoutBottom();

				floatArea.moveToEdge(true);

				floatButton.animate().setDuration(ANIMAION_TIME_ROTATE)
						.setInterpolator(new OvershootInterpolator(1.0f)).rotation(0f)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								isShowingMenu = false;
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v, MobMenuItem menuItem) {
			try {
				hideMenu();
				GoogleAnalyticsManager.getInstance()
						.trackEvent("Float icon", "button_press", menuItem.getLabel(), 1L);

				Intent intent = new Intent(Constants.INTENT_FILTER);
				intent.putExtra("category", menuItem.getCommand());
				intent.putExtra("data", menuItem.getParams());

				LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Both branches call floatArea.show(). Only a hidden button with isMoveCenter true is moved to
	// the vertical centre (boundHeight / 2 - 44); otherwise it is moved to its current floatArea
	// position.
	public void show(boolean isShowTimer, boolean isMoveCenter) {
		try {
			// Check if is already shown, move view normally
			if (!isShowing()) {
				if (isMoveCenter) {
					floatArea.show();
					floatArea.moveTo(0, boundHeight / 2 - 88 / 2);
				} else {
					// Restore previous position
					floatArea.show();
					floatArea.moveTo(getFloatButtonX(), getFloatButtonY());
				}
			}
			// Show normally
			else {
				floatArea.show();
				floatArea.moveTo(getFloatButtonX(), getFloatButtonY());
			}

			layoutFloat.setVisibility(View.VISIBLE);
			layoutBottom.setVisibility(View.GONE);
			// Closes any pending dismiss dialog, because the button is visible again.
			hideConfirmDialog();

			fadeIn(false);

			// Reset idle timer
			idleHandler.removeCallbacksAndMessages(null);
			idleHandler.postDelayed(mIdleRunnable, IDLE_TIME);

			// The badge shows only when notifications are pending, isShowTimer is false and the
			// menu is closed.
			if (NotificationUtils.hasNtf(activity)) {
				if (isShowTimer) {
					Log.d(TAG, "Vao day 1");
					floatButtonNtf.setVisibility(View.GONE);
				} else {
					if (isShowingMenu) {
						floatButtonNtf.setVisibility(View.GONE);
					} else {
						floatButtonNtf.setVisibility(View.VISIBLE);
					}
					Log.d(TAG, "Vao day 5");
				}
			} else {
				Log.d(TAG, "Vao day 4");
				floatButtonNtf.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Closes the menu and hides the button and bottom bar. The window stays attached; dismiss
	// removes it.
	public void hide() {
		try {
			hideMenu();

			layoutFloat.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			floatArea.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows the badge again when notifications are pending and no timer is running, because the
	// badge and the countdown strip share the button's space.
	public void hideMenu() {
		try {
			startShowMenu = false;
			if (floatMenu != null)
				floatMenu.hide();
			showCountdownTimer(View.VISIBLE);
			if (!FloatButtonTimerHelper.isRuningTimer()) {
				if (NotificationUtils.hasNtf(activity)) {
					floatButtonNtf.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Static so that code without an instance can refresh the badge. It reads the static activity
	// and badge of the last constructed instance and can only make the badge visible.
	public static void setNtf(boolean isHide) {
		try {
			if (!FloatButtonTimerHelper.isRuningTimer()) {
				if (NotificationUtils.hasNtf(activity)) {
					floatButtonNtf.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens the menu next to the button, pushed down by the countdown strip's height when the
	// strip was visible and a timer runs. INVISIBLE keeps the strip's space while the menu is
	// open.
	public void showMenu() {
		try {
			startShowMenu = true;
			int countdownTimerHeight = 0;
			// check countdown timer shown
			if (countdownTimer != null) {
				if (countdownTimer.getVisibility() == View.VISIBLE) {
					countdownTimerHeight = countdownTimer.getMeasuredHeight();
				}
			}

			showCountdownTimer(View.INVISIBLE);
			if (!FloatButtonTimerHelper.isRuningTimer()) {
				floatButtonNtf.setVisibility(View.GONE);
				// With no running timer there is no strip to clear, so the offset is 0 and the
				// badge is hidden under the menu.
				countdownTimerHeight = 0;
			}
			fadeIn(true);

			int floatY = (int) floatArea.getY();
			if (floatY < 0) {
				floatY = 0;
			}

			if (floatY > 0) {
				floatY += countdownTimerHeight;
			}

			fadeIn(true);
			int x = floatArea.getSizeInPixels();
			// x is the button's width in pixels, so the menu starts just beside the button; y is
			// the last dragged top plus the strip offset.
			int y = yFloatButton + countdownTimerHeight;

			if (floatMenu == null) {
				floatMenu = new CaldaZaFloatMenuView(activity);
			}

			// On the right half of the screen the menu opens in reverse so it does not run off the
			// right edge.
			if (floatArea.getX() > boundWidth / 2) {
				floatMenu.showInReverse(x, y, true);
			} else {
				floatMenu.show(x, y, true);
			}

			if (FloatButtonTimerHelper.isEnableFloatButtonTimer(activity)) {
				if (countdownTimer != null) {
					// Passes the chronometer's remaining running time so that the menu can show
					// it.
					floatMenu.updateCountdownTimer(countdownTimer.getRunningTime());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMenu() {
		try {
			if (floatMenu != null)
				floatMenu.updateMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Called for a new notification. Unless the button was dismissed (the hide preference saved as
	// false), it reappears at its old position, then shakes with R.anim.viberate. The unread flag
	// is cleared in GameConfigManager in either case.
	public void viberate() {
		try {

			if (Preference.getBoolean(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, true)) {
				fadeIn(true);
				Log.d(TAG, "AAA : " + FloatButtonTimerHelper.isRuningTimer());
				show(FloatButtonTimerHelper.isRuningTimer(), false);
				floatMenu.refreshFloatMenu();

			}

			Animation viberate = AnimationUtils.loadAnimation(activity, R.anim.viberate);
			animationLayout.setX(0);
			floatButton.startAnimation(viberate);
			GameConfigManager.getInstance().setHasUnreadNotifications(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Visibility of layoutFloat; false when it is not set.
	public boolean isShowing() {
		boolean result = false;
		try {
			if (layoutFloat.getVisibility() == View.VISIBLE) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// Bottom area is the band within 150 dp of the root's bottom or the dismiss target. Example:
	// boundHeight 1800 and density 3 put the band at y >= 1350. Raw screen coordinates are
	// compared with root-relative bounds.
	private boolean isInBottomArea(float x, float y) {
		boolean result = false;
		try {
			int dY = (int) (boundHeight - 150 * density);

			if (y >= dY || isInDismissArea(x, y)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// Target centre is (boundWidth / 2, boundHeight - 100 dp) and its radius is min(120 dp,
	// boundWidth / 5). Example: 1080x1800 at density 3 gives centre (540, 1500) and radius
	// min(360, 216) = 216. Point (600, 1600) is 116.6 away and hits. Point (700, 1700) is 256 away
	// but hits through the second test, which also counts anything below the centre within the
	// radius horizontally.
	private boolean isInDismissArea(float x, float y) {
		try {
			int dX = boundWidth / 2;
			int dY = (int) (boundHeight - 100 * density);

			double distance = Math.sqrt(Math.pow(x - dX, 2) + Math.pow(y - dY, 2));
			double maxDistance = Math.min(density * 120, boundWidth / 5);

			return distance <= maxDistance || (y >= dY && x >= dX - maxDistance && x <= dX + maxDistance);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void showLayoutBottom() {
		try {
			layoutBottom.setVisibility(View.VISIBLE);

			// Slides the bar up over 200 ms to the same resting y that initView set.
			layoutBottom.animate().setDuration(200)
					.y(boundHeight + statusBarHeight - relativePositionOnScreen - 125 * density);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideLayoutBottom() {
		try {
			// Slides the bar down to the root's bottom edge so that it leaves the screen; it stays
			// VISIBLE until show or hide sets GONE.
			layoutBottom.animate().setDuration(200)
					.y(boundHeight + statusBarHeight - relativePositionOnScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Dialogs
	DialogFragment dialog = null;

	// Both answers hide the button and save the hide preference as false. Only confirm also saves
	// the show-dialog preference, from isShowDialogAgain.
	public void showConfirmDialog() {

		try {
			dialog = new CaldaZaFloatConfirmDialog(activity, new CaldaZaFloatConfirmDialog.EventListener() {

				@Override
				public void onConfirmClick(View v) {
					try {
						Preference.save(activity, Constants.SHARED_PREF_FLOAT_BUTTON_SHOW_DIALOG, isShowDialogAgain);
						Preference.save(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, false);

						layoutFloat.setVisibility(View.GONE);
						floatArea.hide();
						hideMenu();

						hideConfirmDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancelClick(View v) {
					try {
						Preference.save(activity, Constants.SHARED_PREF_HIDE_FLOAT_BUTTON, false);
						layoutFloat.setVisibility(View.GONE);
						floatArea.hide();
						hideMenu();
						hideConfirmDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A checked box means do not ask again, so the stored flag is its inverse.
					isShowDialogAgain = !isChecked;
				}
			});

			dialog.show(activity.getFragmentManager(), "tag_fragment_confirm");

		} catch (Exception e) {
			// If building or showing the dialog fails, any dialog that was added is dismissed
			// instead.
			hideConfirmDialog();
		}
	}

	public void hideConfirmDialog() {
		try {
			// A dialog that was never added is neither dismissed nor cleared here.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
				dialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShowingConfirmDialog() {
		boolean result = false;
		try {
			if (dialog != null && dialog.isVisible()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Removes the overlay window and releases the menu and gesture views. rootView is set to null,
	// so the layout listener's guard skips it, and later calls end in their catch blocks.
	public void dismiss() {
		try {
			rootView.setVisibility(View.GONE);

			WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(rootView);

			if (floatMenu != null) {
				floatMenu.dismiss();
			}
			if (floatArea != null) {
				floatArea.dismiss();
			}
			rootView = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Truncates the gesture view's float position to int; returns 0 if the gesture view is
	// unavailable.
	public int getFloatButtonX() {
		try {
			return (int) floatArea.getX();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getFloatButtonY() {
		try {
			return (int) floatArea.getY();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	// Timer chosen by the last startTimer call; the done() callback reads these fields to remove
	// that timer.
	long startTime;
	long endTime;
	int timerId;
	// Keeps the previous list when the stored data has no list.
	ArrayList<TimerObject> listTimers = new ArrayList<TimerObject>();

	// Chooses one stored timer and acts on it. It takes the first timer with a start before now,
	// or the first timer when none qualifies. An expired choice is removed and the method runs
	// again while timers remain. An active one starts the countdown. A future one is left for a
	// later call. If no timer data is stored, the list access throws and the outer catch ends the
	// method.
	public void startTimer() {
		Log.d(TAG, "startTimer");
		try {

			long now = Calendar.getInstance().getTimeInMillis();
			/******* LOAD LISTTIMER *******/
			TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
			if (timerData.getListTimerObject() != null) {
				listTimers = timerData.getListTimerObject();
				Log.i(TAG, "Now: ");
			}

			if (!listTimers.isEmpty()) {
				if (countdownTimer != null) {
					// Hides the chronometer view when it is not already counting; the branches
					// below show it again when a timer is active.
					int visibility = countdownTimer.isRunning() ? View.VISIBLE : View.GONE;
					countdownTimer.setVisibility(visibility);
				}
				startTime = listTimers.get(0).getStartTime();
				endTime = listTimers.get(0).getEndTime();
				timerId = listTimers.get(0).getId();
				Log.i(TAG, "start: " + startTime);
				for (int i = 0; i < listTimers.size(); i++) {
					// Stops at the first timer whose start has passed, so list order decides the
					// choice when several have started.
					if (listTimers.get(i).getStartTime() < now) {
						startTime = listTimers.get(i).getStartTime();
						endTime = listTimers.get(i).getEndTime();
						timerId = listTimers.get(i).getId();
						break;
					}
				}

				if (endTime < now) {
					Log.d(TAG, "End time < Now, restart timer :endTime " + endTime + " , now:" + now);

					try {

						TimerObject timer = new TimerObject(timerId, startTime, endTime);
						// Removes the expired timer through the shared list and then recurses to
						// pick the next one.
						timerData.removeData(activity, timer, listTimers);

						if (!listTimers.isEmpty()) {
							startTimer();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "Countdown time: " + startTime + " ," + endTime);
					if (startTime <= now && endTime > now) {
						// Remaining ms; e.g. end 100000 and now 10000 give 90000, so countTime is
						// 90.
						long countDownTime = endTime - now;
						FloatButtonTimerHelper.setisRuningTimer(true);
						Log.i(TAG, "Countdown time: " + countDownTime / 1000 + "s");
						int countTime = (int) (countDownTime / 1000);

						ValueAnimator colorAnim = new ValueAnimator();
						// Pulses the strip between two reds, 2 s per run and repeated countTime
						// times; with countTime 90 that is 91 runs.
						colorAnim.setIntValues(Color.parseColor("#ee4242"), Color.parseColor("#ad2020"));
						colorAnim.setEvaluator(new ArgbEvaluator());
						colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								countdownTimer.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
							}
						});
						colorAnim.setRepeatCount(countTime);
						colorAnim.setDuration(2000);
						colorAnim.start();

						countdownTimer.setVisibility(View.VISIBLE);
						timerLayout.setVisibility(View.VISIBLE);
						// Sets the chronometer's target to now plus the remaining time, which is
						// about endTime.
						countdownTimer.setBase(Calendar.getInstance().getTime().getTime() + countDownTime);
						countdownTimer.setCountdownListener(new CountdownChronometer.CountdownListener() {

							@Override
							public void done() {
								Log.d(TAG, "Countdown done!");
								try {
									Log.d(TAG, "Start time: " + startTime + " - Now: " + now);
									TimerObject timer = new TimerObject(timerId, startTime, endTime);
									// When the countdown ends the timer is removed, the strip is
									// hidden and both helper flags are cleared.
									timerData.removeData(activity, timer, listTimers);
									if (countdownTimer != null) {
										countdownTimer.setVisibility(View.GONE);
										timerLayout.setVisibility(View.GONE);
										FloatButtonTimerHelper.setcanRunTimer(false);
										FloatButtonTimerHelper.setisRuningTimer(false);

										floatMenu.refreshFloatMenu();

										countdownTimer.clearAnimation();
										countdownTimer.clearComposingText();
										countdownTimer.clearFocus();
									}
									// After 1.5 s the next stored timer is picked.
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											startTimer();
										}
									}, 1500);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						countdownTimer.start();
						Log.d(TAG, "Start countdown");
					} else {
						// The chosen timer starts later; the next call, such as from onTouchUp,
						// starts it once its start has passed.
						Log.d(TAG, "Events have not started yet!");
					}
				}
			} else {
				Log.d(TAG, "Queue timer is empty!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// True from showMenu until the next hideMenu on any instance, because the flag is static.
	public static boolean isStartShowMenu() {
		return startShowMenu;
	}
}
