/*
 * Full-screen player layer that turns touches and hardware keys into player actions. Vertical
 * drags on the left or right half step brightness or volume, taps toggle the controllers, double
 * taps pause or resume, and the power key toggles a lock. It holds the controller, lock, loading,
 * list and overlay views handed to it through setReferences, shows or hides them together, and
 * keeps the shared showing and lock flags in AppUtil in step. Delayed hiding runs through a
 * Handler: showController and showLockIcon queue message codes that MessageHandler later turns
 * into hide calls, and each new schedule first removes the pending message of the same code.
 * Brightness and volume start from PreferenceStore, change one step at a time, are applied through
 * the VideoPlayer activity and are saved back by onPause.
 */
package com.priritor.android.app.srplayer.view;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.priritor.android.app.srplayer.player.VideoPlayer;
import com.priritor.android.app.srplayer.util2.AndroidVersion;
import com.priritor.android.app.srplayer.util2.AppUtil;
import com.priritor.android.app.srplayer.util2.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Expects to be created with the VideoPlayer activity as its Context. Much of its behavior goes
 * through that activity and through the static AppUtil flags, not only through the child views
 * stored here.
 */
public final class PlayerMainView extends RelativeLayout {
   private GestureDetector mGestureDetector;
   private final PlayerMainView.MessageHandler mHandler;
   private PlayerMediaController mMediaController;
   private PlayerTitleController mTitleController;
   private PlayerCentralController mCentralCtrl;
   private PlayerFloatingListView mFloatingListView;
   private PlayerLockView mLockView;
   private PlayerLoadingView mLoadingView;
   private SubtitleView mSubtitleView;
   private PlayerBrightnessVolumeView mBrightnessVolumeView;
   /**
    * Current brightness step, kept between the AppUtil floor and 100; read from preferences with
    * 75 as default and saved by onPause.
    */
   private int currBrightnessLevel;
   /**
    * Current volume step, kept between 0 and the device maximum reported by AppUtil; defaults to 8
    * when no preference is stored.
    */
   private int currVolumeLevel;
   /**
    * Direction locks for one drag: once one axis passes the threshold, the other axis is ignored
    * until the next ACTION_DOWN clears both.
    */
   private boolean isDireDecidedX;
   private boolean isDireDecidedY;
   /**
    * Reference point for the drag. It moves to the finger's position after each step, so each step
    * is measured from the last step, not from the touch-down point.
    */
   private int mPosX;
   private int mPosY;
   private int lastPos;
   /**
    * Set when the first vertical step picks brightness or volume, so the screen half is read only
    * once per drag.
    */
   private boolean isGestureModeDecided;
   private final VideoPlayer mPlayerActivity;
   private static final String TAG = "PlayerMainView";
   private static final int STATUSBAR_TIMEOUT = 5000;
   private static final int STATUSBAR_TIMEOUT_OGL = 3000;
   private static final int GESTURE_MODE_BRIGHTNESS;
   private static int GESTURE_MODE_VOLUME;
   private static int FADE_OUT;
   private static int FADE_OUT_LOCK;
   private static int FADE_OUT_NAVIGATION_BAR_OGL;
   private static int SHOW_NAVIGATION_BAR;
   private static int FADE_OUT_GESTURE_VIEW;
   private static int DEFAULT_TIMEOUT;
   private static int GESTURE_DEFAULT_TIMEOUT;
   private static int NO_TIMEOUT;
   private static long TRANSLATE_TIME;
   private static double VIDEO_SEEK_MULT_FACTOR;
   /**
    * Static movement threshold in pixels, shared by all instances. It is reset to 50 on
    * touch-down, then lowered to 20, 15 or 3 once a drag direction or mode is chosen.
    */
   private static double SEEK_SENSITIVITY_DIFF;
   /**
    * Static, so the chosen brightness or volume mode outlives a single drag and is shared across
    * instances.
    */
   private static int mGestureMode;
   public static final PlayerMainView.Companion Companion;
   public static int defaultTimeout;
   public static int DELAY_SHOW_POP_WINDOW;
   public static int LONG_DELAY_SHOW_POP_WINDOW;
   public static long fadeDuration;
   public static long DELAY_POP_WINDOW_ANIM_DURATION;

   /**
    * Makes the view fill its parent. It then installs the system UI listener only on the three
    * Jelly Bean releases, and only when AppUtil reports a real soft navigation bar; every other
    * case returns early with no listener.
    */
   private final void initView() {
      this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      if (!AndroidVersion.INSTANCE.isJellyBean() && !AndroidVersion.INSTANCE.isJellyBeanMr1() && !AndroidVersion.INSTANCE.isJellyBeanMr2() || !AppUtil.INSTANCE.reallyHasSoftNavigation(this.mPlayerActivity)) {
         return;
      }

      this.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
         public final void onSystemUiVisibilityChange(int visibility) {
            Window window = PlayerMainView.this.mPlayerActivity.getWindow();
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            boolean isNavBarShown;
            // The nav bar counts as shown when at least one hiding flag is missing from the
            // current decor visibility. OR-ing the flags in changes the value only if some bit was
            // clear.
            if ((AppUtil.INSTANCE.getMainSystemUIFlagForNavBarHiding() | systemUiVisibility) != systemUiVisibility) {
               isNavBarShown = true;
            } else {
               isNavBarShown = false;
            }

            // Showing the controllers when the nav bar comes back keeps both on screen together;
            // they then share the default 3000 ms fade.
            if (isNavBarShown && !AppUtil.INSTANCE.isControllerShowing()) {
               PlayerMainView.this.showController(PlayerMainView.Companion.getDEFAULT_TIMEOUT(), true);
            }

         }
      });
   }

   /**
    * Routes raw touches in order: the lock, then an open floating list, then manual drag tracking
    * for brightness and volume, and finally the GestureDetector for taps.
    */
   private final void setOnTouchListener() {
      this.setOnTouchListener(new View.OnTouchListener() {
         public final boolean onTouch(View view, MotionEvent event) {
            boolean handled = true;
            // While locked, every touch is consumed and only brings the lock icon back for its
            // timeout.
            if (AppUtil.INSTANCE.isPlayerLocked()) {
               PlayerMainView.this.showLockIcon();
            } else {
               VideoPlayer player = PlayerMainView.this.mPlayerActivity;
               if ((player != null ? player.getFloatingListView() : null) != null) {
                  PlayerFloatingListView floatingListView = PlayerMainView.this.mPlayerActivity.getFloatingListView();
                  Boolean isListShowing;
                  if (floatingListView != null) {
                     isListShowing = floatingListView.isShowing();
                  } else {
                     isListShowing = null;
                  }

                  // Intrinsics.throwNpe throws a NullPointerException, so a null showing state
                  // fails here instead of being treated as hidden.
                  if (isListShowing == null) {
                     Intrinsics.throwNpe();
                  }

                  // A touch while the list is open only closes the list and the controllers and is
                  // consumed, so it never starts a drag or reaches the tap detector.
                  if (isListShowing) {
                     PlayerFloatingListView listView = PlayerMainView.this.mPlayerActivity.getFloatingListView();
                     if (listView != null) {
                        listView.hide(true);
                     }

                     PlayerMainView.this.hideController(false, true);
                     return handled;
                  }
               }

               int action = event.getAction();
               int rawX = (int)event.getRawX();
               int rawY = (int)event.getRawY();
               switch(action) {
               // Every new touch resets the threshold to 50 pixels and clears both direction locks
               // and the mode choice.
               case MotionEvent.ACTION_DOWN:
                  PlayerMainView.this.lastPos = rawX;
                  PlayerMainView.this.mPosX = (int)event.getRawX();
                  PlayerMainView.this.mPosY = (int)event.getRawY();
                  PlayerMainView.Companion.setSEEK_SENSITIVITY_DIFF(50.0D);
                  PlayerMainView.this.isDireDecidedX = false;
                  PlayerMainView.this.isDireDecidedY = false;
                  PlayerMainView.this.isGestureModeDecided = false;
                  break;
               // Lifting the finger hides the brightness or volume overlay at once if it is
               // showing.
               case MotionEvent.ACTION_UP:
                  if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                     PlayerBrightnessVolumeView brightnessVolumeView = PlayerMainView.this.getMBrightnessVolumeView();
                     Boolean isShowing;
                     if (brightnessVolumeView != null) {
                        isShowing = brightnessVolumeView.isShowing();
                     } else {
                        isShowing = null;
                     }

                     if (isShowing == null) {
                        Intrinsics.throwNpe();
                     }

                     if (isShowing) {
                        PlayerMainView.this.getMBrightnessVolumeView().hide();
                     }
                  }
                  break;
               case MotionEvent.ACTION_MOVE:
                  // Drag handling runs only when the activity reports gestures enabled; either way
                  // the event still reaches the GestureDetector below.
                  if (PlayerMainView.this.mPlayerActivity.isGestureEnabled()) {
                     int deltaX = rawX - PlayerMainView.this.mPosX;
                     int deltaY = rawY - PlayerMainView.this.mPosY;
                     // A horizontal move past the threshold locks the drag to the X axis, lowers
                     // the threshold to 20 and moves the X reference. From then on the vertical
                     // branch below is skipped for this drag.
                     if (!PlayerMainView.this.isDireDecidedY && Math.abs(deltaX) > PlayerMainView.Companion.getSEEK_SENSITIVITY_DIFF()) {
                        PlayerMainView.this.isDireDecidedX = true;
                        PlayerMainView.Companion.setSEEK_SENSITIVITY_DIFF(20.0D);
                        PlayerMainView.this.mPosX = rawX;
                     }

                     // Example: touch-down at y 500 and a move to y 440 give deltaY -60, which
                     // passes the 50 threshold. The drag locks to Y, picks its mode from rawX and
                     // applies one upward step in the same event.
                     if (!PlayerMainView.this.isDireDecidedX && Math.abs(deltaY) > PlayerMainView.Companion.getSEEK_SENSITIVITY_DIFF()) {
                        PlayerMainView.this.isDireDecidedY = true;
                        if (!PlayerMainView.this.isGestureModeDecided) {
                           // The mode is chosen once, from the finger's current X. After that the
                           // threshold drops to 3 pixels per brightness step or 15 per volume
                           // step.
                           PlayerMainView.Companion.setMGestureMode(PlayerMainView.this.decideGestureMode(rawX));
                           PlayerMainView.this.isGestureModeDecided = true;
                           if (PlayerMainView.Companion.getMGestureMode() == PlayerMainView.Companion.getGESTURE_MODE_BRIGHTNESS()) {
                              PlayerMainView.Companion.setSEEK_SENSITIVITY_DIFF(3.0D);
                              if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                                 PlayerMainView.this.getMBrightnessVolumeView().setBrightnessImage(true);
                              }
                           } else {
                              PlayerMainView.Companion.setSEEK_SENSITIVITY_DIFF(15.0D);
                              if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                                 PlayerMainView.this.getMBrightnessVolumeView().setVolumeImage(PlayerMainView.this.currVolumeLevel);
                              }
                           }

                           if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                              PlayerMainView.this.getMBrightnessVolumeView().show();
                           }

                           // Controllers are hidden without animation so they do not sit over the
                           // overlay while the level is being adjusted.
                           PlayerMainView.this.hideController(false, true);
                        }

                        // Each event applies at most one step, however far the finger moved since
                        // the last reference point. In volume mode a further step needs more than
                        // 15 pixels of travel since the previous one.
                        PlayerMainView.this.mPosY = rawY;
                        // Moving up raises the level, moving down lowers it
                        if (deltaY < 0) {
                           if (PlayerMainView.Companion.getMGestureMode() == PlayerMainView.Companion.getGESTURE_MODE_BRIGHTNESS()) {
                              PlayerMainView.this.increaseBrightness();
                              if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                                 PlayerMainView.this.getMBrightnessVolumeView().setBrightnessImage(true);
                              }
                              break;
                           }

                           PlayerMainView.this.increaseVolume();
                           if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                              PlayerMainView.this.getMBrightnessVolumeView().setVolumeImage(PlayerMainView.this.currVolumeLevel);
                           }
                           break;
                        }

                        if (PlayerMainView.Companion.getMGestureMode() == PlayerMainView.Companion.getGESTURE_MODE_BRIGHTNESS()) {
                           PlayerMainView.this.decreaseBrightness();
                           if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                              PlayerMainView.this.getMBrightnessVolumeView().setBrightnessImage(false);
                           }
                           break;
                        }

                        PlayerMainView.this.decreaseVolume();
                        if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                           PlayerMainView.this.getMBrightnessVolumeView().setVolumeImage(PlayerMainView.this.currVolumeLevel);
                        }
                     }
                  }
                  break;
               default:
                  break;
               }

               // The detector sees every unlocked touch, drags included, and its result becomes
               // the return value. Because onDown returns true, the down event is reported as
               // consumed, which keeps the rest of the gesture coming to this listener.
               GestureDetector detector = PlayerMainView.this.mGestureDetector;
               Boolean consumed;
               if (detector != null) {
                  consumed = detector.onTouchEvent(event);
               } else {
                  consumed = null;
               }

               // A null detector makes this throw a NullPointerException rather than return a
               // result.
               if (consumed == null) {
                  Intrinsics.throwNpe();
               }

               handled = consumed;
            }

            return handled;
         }
      });
   }

   /**
    * Lowers the stored volume one step with a floor of 0. The new level is applied and shown only
    * while the media controller has a media player; otherwise it is just kept until
    * setBrightnessVolume applies it.
    */
   private final void decreaseVolume() {
      --this.currVolumeLevel;
      if (this.currVolumeLevel < 0) {
         this.currVolumeLevel = 0;
      }

      PlayerMediaController mediaController = this.mPlayerActivity.getPlayerMediaController();
      if ((mediaController != null ? mediaController.getMediaPlayer() : null) != null) {
         this.mPlayerActivity.setVolume(this.currVolumeLevel);
         if (this.mBrightnessVolumeView != null) {
            this.mBrightnessVolumeView.updateLevelText(this.currVolumeLevel, true);
         }

      }
   }

   /**
    * Lowers brightness one step but never below the value AppUtil.getGRIDVIEW_SPACING_DP returns.
    * It then applies the level through the activity and updates the overlay text.
    */
   private final void decreaseBrightness() {
      --this.currBrightnessLevel;
      if (this.currBrightnessLevel < AppUtil.INSTANCE.getGRIDVIEW_SPACING_DP()) {
         this.currBrightnessLevel = AppUtil.INSTANCE.getGRIDVIEW_SPACING_DP();
      }

      if (this.mPlayerActivity != null) {
         this.mPlayerActivity.setBrightness(this.currBrightnessLevel);
         if (this.mBrightnessVolumeView != null) {
            this.mBrightnessVolumeView.updateLevelText(this.currBrightnessLevel, false);
         }
      }

   }

   /**
    * Raises volume one step, capped at the device maximum from AppUtil; with a maximum of 15, a
    * level of 15 stays 15. Volume calls to updateLevelText pass true, while brightness calls pass
    * false.
    */
   private final void increaseVolume() {
      ++this.currVolumeLevel;
      if (this.currVolumeLevel > AppUtil.INSTANCE.getDeviceVolumeMaxLevel()) {
         this.currVolumeLevel = AppUtil.INSTANCE.getDeviceVolumeMaxLevel();
      }

      PlayerMediaController mediaController = this.mPlayerActivity.getPlayerMediaController();
      if ((mediaController != null ? mediaController.getMediaPlayer() : null) != null) {
         this.mPlayerActivity.setVolume(this.currVolumeLevel);
         if (this.mBrightnessVolumeView != null) {
            this.mBrightnessVolumeView.updateLevelText(this.currVolumeLevel, true);
         }

      }
   }

   /**
    * Raises brightness one step, capped at 100, and applies it the same way decreaseBrightness
    * does.
    */
   private final void increaseBrightness() {
      ++this.currBrightnessLevel;
      if (this.currBrightnessLevel > 100) {
         this.currBrightnessLevel = 100;
      }

      if (this.mPlayerActivity != null) {
         this.mPlayerActivity.setBrightness(this.currBrightnessLevel);
         if (this.mBrightnessVolumeView != null) {
            this.mBrightnessVolumeView.updateLevelText(this.currBrightnessLevel, false);
         }
      }

   }

   /**
    * Returning false leaves the key to the activity or the system, and returning true consumes it.
    */
   private final void setOnKeyListener() {
      this.setOnKeyListener(new View.OnKeyListener() {
         public final boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled = true;
            switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
               // Back is consumed only while the player is locked
               if (AppUtil.INSTANCE.isPlayerLocked()) {
                  break;
               }
            // Back while unlocked falls through to default and is not consumed; the same goes for
            // any key not listed.
            default:
               handled = false;
               break;
            // Volume keys are always consumed, but only ACTION_DOWN events, auto-repeats while
            // held included, step the level.
            case KeyEvent.KEYCODE_VOLUME_UP:
               if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  PlayerMainView.this.increaseVolume();
                  if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                     PlayerMainView.this.getMBrightnessVolumeView().setVolumeImage(PlayerMainView.this.currVolumeLevel);

                     PlayerMainView.this.getMBrightnessVolumeView().show();

                     // Removing any pending fade before queueing a new one restarts the 1000 ms
                     // timer, so the overlay hides one second after the last key press.
                     if (PlayerMainView.this.mHandler != null) {
                        if (PlayerMainView.this.mHandler.hasMessages(PlayerMainView.Companion.getFADE_OUT_GESTURE_VIEW())) {
                           PlayerMainView.this.mHandler.removeMessages(PlayerMainView.Companion.getFADE_OUT_GESTURE_VIEW());
                        }

                        PlayerMainView.this.mHandler.sendEmptyMessageDelayed(PlayerMainView.Companion.getFADE_OUT_GESTURE_VIEW(), PlayerMainView.Companion.getGESTURE_DEFAULT_TIMEOUT());
                     }
                  }
               }
               break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
               if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  PlayerMainView.this.decreaseVolume();
                  if (PlayerMainView.this.getMBrightnessVolumeView() != null) {
                     PlayerMainView.this.getMBrightnessVolumeView().setVolumeImage(PlayerMainView.this.currVolumeLevel);

                     PlayerMainView.this.getMBrightnessVolumeView().show();

                     if (PlayerMainView.this.mHandler != null) {
                        if (PlayerMainView.this.mHandler.hasMessages(PlayerMainView.Companion.getFADE_OUT_GESTURE_VIEW())) {
                           PlayerMainView.this.mHandler.removeMessages(PlayerMainView.Companion.getFADE_OUT_GESTURE_VIEW());
                        }

                        PlayerMainView.this.mHandler.sendEmptyMessageDelayed(PlayerMainView.Companion.getFADE_OUT_GESTURE_VIEW(), PlayerMainView.Companion.getGESTURE_DEFAULT_TIMEOUT());
                     }
                  }
               }
               break;
            // Power toggles the lock only on its first down event; repeats and the up event are
            // not consumed.
            case KeyEvent.KEYCODE_POWER:
               if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                  if (AppUtil.INSTANCE.isPlayerLocked()) {
                     // Unlocking reopens the controllers, while locking hides them first so only
                     // the lock icon remains.
                     PlayerMainView.this.unLockPlayer();
                     PlayerMainView.this.showController(PlayerMainView.Companion.getDEFAULT_TIMEOUT(), true);
                     break;
                  }

                  PlayerMainView.this.hideController(true, true);
                  PlayerMainView.this.lockPlayer();
                  break;
               }

               handled = false;
               break;
            }

            return handled;
         }
      });
   }

   /**
    * Does nothing until both media and title controllers are set. The shared AppUtil flag, not the
    * views' own state, decides whether to show or hide.
    */
   private final void toggleController() {
      if (this.mMediaController != null && this.mTitleController != null) {
         if (AppUtil.INSTANCE.isControllerShowing()) {
            this.hideController(true, true);
         } else {
            this.showController(Companion.getDEFAULT_TIMEOUT(), true);
         }
      }

   }

   /**
    * Writes both levels to PreferenceStore so the constructor reads them back on the next
    * creation.
    */
   private final void setVolumeBrightnessPreference() {
      PreferenceStore.INSTANCE.getInstance(this.mPlayerActivity).putInt(PreferenceStore.INSTANCE.getPREF_BRIGHTNESS_LEVEL(), this.currBrightnessLevel);
      PreferenceStore.INSTANCE.getInstance(this.mPlayerActivity).putInt(PreferenceStore.INSTANCE.getPREF_VOLUME_LEVEL(), this.currVolumeLevel);
   }

   /**
    * Splits the screen in half along the finger's horizontal axis: the left half gives brightness
    * and the right half volume, and the midpoint counts as brightness. Example: normal portrait
    * with a 1080-pixel width, x 400 ≤ 540 gives brightness. In normal landscape the half comes
    * from getScreenHeight, and the reverse orientations swap which dimension is used.
    */
   private final int decideGestureMode(int x) {
      int gestureMode;
      if (!AppUtil.INSTANCE.isReverseLandscape(this.mPlayerActivity) && !AppUtil.INSTANCE.isReversePortrait(this.mPlayerActivity)) {
         if (AppUtil.INSTANCE.isPortrait(this.mPlayerActivity)) {
            if (x <= AppUtil.INSTANCE.getScreenWidth(this.mPlayerActivity) / 2) {
               gestureMode = Companion.getGESTURE_MODE_BRIGHTNESS();
            } else {
               gestureMode = Companion.getGESTURE_MODE_VOLUME();
            }
         } else if (x <= AppUtil.INSTANCE.getScreenHeight(this.mPlayerActivity) / 2) {
            gestureMode = Companion.getGESTURE_MODE_BRIGHTNESS();
         } else {
            gestureMode = Companion.getGESTURE_MODE_VOLUME();
         }
      } else if (AppUtil.INSTANCE.isPortrait(this.mPlayerActivity)) {
         if (x <= AppUtil.INSTANCE.getScreenHeight(this.mPlayerActivity) / 2) {
            gestureMode = Companion.getGESTURE_MODE_BRIGHTNESS();
         } else {
            gestureMode = Companion.getGESTURE_MODE_VOLUME();
         }
      } else if (x <= AppUtil.INSTANCE.getScreenWidth(this.mPlayerActivity) / 2) {
         gestureMode = Companion.getGESTURE_MODE_BRIGHTNESS();
      } else {
         gestureMode = Companion.getGESTURE_MODE_VOLUME();
      }

      return gestureMode;
   }

   /**
    * Nothing is shown while the floating list is open, or until the media, title and central
    * controllers are all set. After showing them it raises the shared flag, updates the system UI
    * by API level and cancels any pending fade. It queues a new FADE_OUT only while playing and
    * when timeout is not NO_TIMEOUT (3001), so a paused video keeps its controllers up until
    * hidden explicitly.
    */
   public final void showController(int timeout, boolean animate) {
      Boolean isPlaying = null;
      if (this.mFloatingListView != null) {
         PlayerFloatingListView floatingListView = this.mFloatingListView;
         Boolean isListShowing;
         if (floatingListView != null) {
            isListShowing = floatingListView.isShowing();
         } else {
            isListShowing = null;
         }

         if (isListShowing == null) {
            Intrinsics.throwNpe();
         }

         if (isListShowing) {
            return;
         }
      }

      if (this.mMediaController != null && this.mTitleController != null && this.mCentralCtrl != null) {
         this.mMediaController.show(animate);

         this.mTitleController.show(animate);

         this.mCentralCtrl.show(animate);

         AppUtil.INSTANCE.setControllerShowing(true);
         if (this.mPlayerActivity != null) {
            if (AndroidVersion.INSTANCE.isKitKatOrLater()) {
               this.mPlayerActivity.updateSystemUiForShow();
            } else {
               this.mPlayerActivity.updateSystemUi(true);
            }
         }

         this.mHandler.removeMessages(Companion.getFADE_OUT());
         PlayerMediaController activityController = this.mPlayerActivity.getPlayerMediaController();
         if ((activityController != null ? activityController.getMediaPlayer() : null) != null) {
            PlayerMediaController playerController = this.mPlayerActivity.getPlayerMediaController();
            if (playerController != null) {
               PlayerMediaController.MediaPlayerControl mediaPlayer = playerController.getMediaPlayer();
               if (mediaPlayer != null) {
                  isPlaying = mediaPlayer.isPlaying();
               }
            }

            // isPlaying stays null if the controller or its media player became null after the
            // check above; that case throws here.
            if (isPlaying == null) {
               Intrinsics.throwNpe();
            }

            if (isPlaying && timeout != Companion.getNO_TIMEOUT()) {
               Message message = this.mHandler.obtainMessage(Companion.getFADE_OUT());
               this.mHandler.sendMessageDelayed(message, timeout);
            }
         }
      }

   }

   /**
    * Null arguments leave the current field unchanged, so a later call can replace some references
    * without clearing the others.
    */
   public final void setReferences(CustomSurfaceView surface, PlayerMediaController mediaCtrl, PlayerTitleController titleCtrl, PlayerCentralController centralController, PlayerLockView lockView, SubtitleView subtitleView, PlayerLoadingView loadView, PlayerFloatingListView floatingListView, PlayerBrightnessVolumeView brightVolumeView) {
      if (mediaCtrl != null) {
         this.mMediaController = mediaCtrl;
      }

      if (titleCtrl != null) {
         this.mTitleController = titleCtrl;
      }

      if (centralController != null) {
         this.mCentralCtrl = centralController;
      }

      if (subtitleView != null) {
         this.mSubtitleView = subtitleView;
      }

      if (lockView != null) {
         this.mLockView = lockView;
      }

      if (loadView != null) {
         this.mLoadingView = loadView;
      }

      if (floatingListView != null) {
         this.mFloatingListView = floatingListView;
      }

      if (brightVolumeView != null) {
         this.mBrightnessVolumeView = brightVolumeView;
      }

   }

   /**
    * Cancels the auto-hide first, so a queued FADE_OUT cannot fire after a manual hide. Each
    * controller is hidden behind its own null check, and the shared flag is cleared even when none
    * is set.
    */
   public final void hideController(boolean isNeedToAnimate, boolean isNeedToHideNavigation) {
      if (this.mHandler.hasMessages(Companion.getFADE_OUT())) {
         this.mHandler.removeMessages(Companion.getFADE_OUT());
      }

      if (this.mMediaController != null) {
         this.mMediaController.hide(isNeedToAnimate);
      }

      if (this.mTitleController != null) {
         this.mTitleController.hide(isNeedToAnimate);
      }

      if (this.mCentralCtrl != null) {
         this.mCentralCtrl.hide(isNeedToAnimate);
      }

      if (isNeedToHideNavigation && this.mPlayerActivity != null) {
         if (AndroidVersion.INSTANCE.isKitKatOrLater()) {
            this.mPlayerActivity.updateSystemUiForHide();
         } else {
            this.mPlayerActivity.updateSystemUi(false);
         }
      }

      AppUtil.INSTANCE.setControllerShowing(false);
   }

   /**
    * Reads the media controller's own showing state, which can differ from the AppUtil flag that
    * toggleController uses; returns false when no media controller is set.
    */
   public final boolean isCtrlShowing() {
      if (this.mMediaController != null) {
         PlayerMediaController mediaController = this.mMediaController;
         Boolean isShowing;
         if (mediaController != null) {
            isShowing = mediaController.isShowing();
         } else {
            isShowing = null;
         }

         if (isShowing == null) {
            Intrinsics.throwNpe();
         }

         if (isShowing) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks the activity's loading view, not the mLoadingView field set through setReferences.
    */
   public final boolean isLoadingViewVisible() {
      boolean isVisible = false;
      if (this.mPlayerActivity.getLoadingView() != null) {
         PlayerLoadingView loadingView = this.mPlayerActivity.getLoadingView();
         if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            isVisible = true;
         }

         return isVisible;
      } else {
         return false;
      }
   }

   /**
    * Re-anchors the three controllers and resets the floating list layout, each only if it has
    * been set.
    */
   public final void onGlobalLayout() {
      if (this.mMediaController != null) {
         this.mMediaController.setAnchorView();
      }

      if (this.mTitleController != null) {
         this.mTitleController.setAnchorView();
      }

      if (this.mCentralCtrl != null) {
         this.mCentralCtrl.setAnchorView();
      }

      if (this.mFloatingListView != null) {
         this.mFloatingListView.resetLayout();
      }

   }

   /**
    * Replaces any pending lock fade with a fresh one, so the icon stays up 3000 ms after the
    * latest call. The message is obtained before the removal, which only clears queued messages,
    * so this one stays intact.
    */
   public final void showLockIcon() {
      if (this.mLockView != null) {
         this.mLockView.show();

         Message message = this.mHandler.obtainMessage(Companion.getFADE_OUT_LOCK());
         this.mHandler.removeMessages(Companion.getFADE_OUT_LOCK());
         this.mHandler.sendMessageDelayed(message, Companion.getDEFAULT_TIMEOUT());
      }

   }

   /**
    * Sets the shared lock flag that the touch and key listeners check first.
    */
   public final void lockPlayer() {
      AppUtil.INSTANCE.setLockStatus(true);
      this.showLockIcon();
   }

   /**
    * Order matters: controllers are hidden before locking, and the lock is cleared before showing
    * again.
    */
   public final void toggleLock() {
      if (AppUtil.INSTANCE.isPlayerLocked()) {
         this.unLockPlayer();
         this.showController(Companion.getDEFAULT_TIMEOUT(), true);
      } else {
         this.hideController(true, true);
         this.lockPlayer();
      }
   }

   public final void unLockPlayer() {
      AppUtil.INSTANCE.setLockStatus(false);
      this.hideLockIcon();
   }

   /**
    * Cancels the pending lock fade, so a later FADE_OUT_LOCK message does not also run its system
    * UI update.
    */
   public final void hideLockIcon() {
      if (this.mHandler.hasMessages(Companion.getFADE_OUT_LOCK())) {
         this.mHandler.removeMessages(Companion.getFADE_OUT_LOCK());
      }

      if (this.mLockView != null) {
         this.mLockView.hide();
      }

   }

   public final void showLoadingView() {
      if (this.mPlayerActivity.getLoadingView() != null) {
         this.mPlayerActivity.getLoadingView().show();
      }

   }

   public final void hideLoadingView() {
      if (this.mPlayerActivity.getLoadingView() != null) {
         this.mPlayerActivity.getLoadingView().hide();
      }

   }

   /**
    * Each bringToFront moves its view above all siblings, so views called later end up higher. The
    * surfaces sit lowest, then subtitles, the overlay, controllers, list, lock and loading views,
    * with the two ads views on top.
    */
   public final void setViewOrder() {
      if (this.mPlayerActivity.getSurfaceView() != null) {
         this.mPlayerActivity.getSurfaceView().bringToFront();
      }

      if (this.mPlayerActivity.getSecondSurfaceView() != null) {
         this.mPlayerActivity.getSecondSurfaceView().bringToFront();
      }

      if (this.mPlayerActivity.getSubtitleView() != null) {
         this.mPlayerActivity.getSubtitleView().bringToFront();
      }

      if (this.mPlayerActivity.getSecondSubtitleView() != null) {
         this.mPlayerActivity.getSecondSubtitleView().bringToFront();
      }

      if (this.mBrightnessVolumeView != null) {
         this.mBrightnessVolumeView.bringToFront();
      }

      if (this.mPlayerActivity.getPlayerMediaController() != null) {
         this.mPlayerActivity.getPlayerMediaController().bringToFront();
      }

      if (this.mPlayerActivity.getTitleController() != null) {
         this.mPlayerActivity.getTitleController().bringToFront();
      }

      if (this.mPlayerActivity.getCentralController() != null) {
         this.mPlayerActivity.getCentralController().bringToFront();
      }

      if (this.mFloatingListView != null) {
         this.mFloatingListView.bringToFront();
      }

      if (this.mLockView != null) {
         this.mLockView.bringToFront();
      }

      if (this.mLoadingView != null) {
         this.mLoadingView.bringToFront();
      }

      if (this.mPlayerActivity.getAdsView() != null) {
         this.mPlayerActivity.getAdsView().bringToFront();
      }

      if (this.mPlayerActivity.getVideoAdsView() != null) {
         this.mPlayerActivity.getVideoAdsView().bringToFront();
      }

   }

   /**
    * Returns nothing. On devices with a soft navigation bar it posts SHOW_NAVIGATION_BAR for
    * immediate handling, replacing any queued one, and the handler then hides the system UI if the
    * controllers are not showing.
    */
   public final void hasNavigationBar() {
      if (this.mHandler != null && AppUtil.INSTANCE.reallyHasSoftNavigation(this.mPlayerActivity)) {
         Message message = this.mHandler.obtainMessage(Companion.getSHOW_NAVIGATION_BAR());
         this.mHandler.removeMessages(Companion.getSHOW_NAVIGATION_BAR());
         this.mHandler.sendMessage(message);
      }

   }

   /**
    * Persists the current brightness and volume levels.
    */
   public final void onPause() {
      this.setVolumeBrightnessPreference();
   }

   /**
    * Reapplies the stored levels through the activity: volume only while a media player exists,
    * brightness always.
    */
   public final void setBrightnessVolume() {
      PlayerMediaController mediaController = this.mPlayerActivity.getPlayerMediaController();
      if ((mediaController != null ? mediaController.getMediaPlayer() : null) != null) {
         this.mPlayerActivity.setVolume(this.currVolumeLevel);
      }

      this.mPlayerActivity.setBrightness(this.currBrightnessLevel);
   }

   public final PlayerBrightnessVolumeView getMBrightnessVolumeView() {
      return this.mBrightnessVolumeView;
   }

   public final PlayerCentralController getMCentralCtrl() {
      return this.mCentralCtrl;
   }

   public final PlayerFloatingListView getMFloatingListView() {
      return this.mFloatingListView;
   }

   public final PlayerLoadingView getMLoadingView() {
      return this.mLoadingView;
   }

   public final PlayerLockView getMLockView() {
      return this.mLockView;
   }

   public final PlayerMediaController getMMediaController() {
      return this.mMediaController;
   }

   public final SubtitleView getMSubtitleView() {
      return this.mSubtitleView;
   }

   public final PlayerTitleController getMTitleController() {
      return this.mTitleController;
   }

   public final void setMBrightnessVolumeView(PlayerBrightnessVolumeView brightnessVolumeView) {
      this.mBrightnessVolumeView = brightnessVolumeView;
   }

   public final void setMCentralCtrl(PlayerCentralController centralController) {
      this.mCentralCtrl = centralController;
   }

   public final void setMFloatingListView(PlayerFloatingListView floatingListView) {
      this.mFloatingListView = floatingListView;
   }

   public final void setMLoadingView(PlayerLoadingView loadingView) {
      this.mLoadingView = loadingView;
   }

   public final void setMLockView(PlayerLockView lockView) {
      this.mLockView = lockView;
   }

   public final void setMMediaController(PlayerMediaController mediaController) {
      this.mMediaController = mediaController;
   }

   public final void setMSubtitleView(SubtitleView subtitleView) {
      this.mSubtitleView = subtitleView;
   }

   public final void setMTitleController(PlayerTitleController titleController) {
      this.mTitleController = titleController;
   }

   static {
      // Message codes 1, 2, 4, 5 and 6 share the handler's what space; gesture modes 0 and 1 are a
      // separate space used only through mGestureMode. Companion must be assigned before
      // mGestureMode reads GESTURE_MODE_VOLUME through it further down. Timeouts are in
      // milliseconds: 3000 by default and 1000 for the overlay. showController treats NO_TIMEOUT
      // (3001) as do not auto-hide rather than as a delay.
      GESTURE_MODE_BRIGHTNESS = 0;
      Companion = new PlayerMainView.Companion(null);
      DEFAULT_TIMEOUT = 3000;
      GESTURE_DEFAULT_TIMEOUT = 1000;
      NO_TIMEOUT = 3001;
      TRANSLATE_TIME = 400L;
      GESTURE_MODE_VOLUME = 1;
      FADE_OUT = 1;
      FADE_OUT_LOCK = 2;
      FADE_OUT_NAVIGATION_BAR_OGL = 4;
      SHOW_NAVIGATION_BAR = 5;
      FADE_OUT_GESTURE_VIEW = 6;
      VIDEO_SEEK_MULT_FACTOR = 1000.0D;
      SEEK_SENSITIVITY_DIFF = 50.0D;
      mGestureMode = PlayerMainView.Companion.getGESTURE_MODE_VOLUME();
      // The public copies mirror private values: defaultTimeout and DELAY_SHOW_POP_WINDOW are
      // 3000, and fadeDuration and DELAY_POP_WINDOW_ANIM_DURATION are 400.
      defaultTimeout = DELAY_SHOW_POP_WINDOW = DEFAULT_TIMEOUT;
      LONG_DELAY_SHOW_POP_WINDOW = NO_TIMEOUT;
      fadeDuration = DELAY_POP_WINDOW_ANIM_DURATION = TRANSLATE_TIME;
   }

   /**
    * The Context must be a VideoPlayer, or the cast throws ClassCastException. The handler is
    * built before the listeners that use it, focusable-in-touch-mode lets the key listener receive
    * keys, and the saved levels fall back to 75 brightness and 8 volume.
    */
   public PlayerMainView(Context context) {
      super(context);
      this.mPlayerActivity = (VideoPlayer)context;
      this.mHandler = new PlayerMainView.MessageHandler(this);
      this.setOnTouchListener();
      this.setFocusableInTouchMode(true);
      this.setOnKeyListener();
      this.initView();
      this.currBrightnessLevel = PreferenceStore.INSTANCE.getInstance(this.mPlayerActivity).getInt(PreferenceStore.INSTANCE.getPREF_BRIGHTNESS_LEVEL(), 75);
      this.currVolumeLevel = PreferenceStore.INSTANCE.getInstance(this.mPlayerActivity).getInt(PreferenceStore.INSTANCE.getPREF_VOLUME_LEVEL(), 8);
      this.mGestureDetector = new GestureDetector(this.mPlayerActivity, new PlayerMainView.SimpleGestureListener());
   }

   /**
    * Static accessors for the shared constants and the mutable drag state; the message-code
    * getters are private to the enclosing class.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final int getGESTURE_MODE_BRIGHTNESS() {
         return PlayerMainView.GESTURE_MODE_BRIGHTNESS;
      }

      private final int getFADE_OUT() {
         return PlayerMainView.FADE_OUT;
      }

      private final int getFADE_OUT_LOCK() {
         return PlayerMainView.FADE_OUT_LOCK;
      }

      private final int getFADE_OUT_NAVIGATION_BAR_OGL() {
         return PlayerMainView.FADE_OUT_NAVIGATION_BAR_OGL;
      }

      private final int getSHOW_NAVIGATION_BAR() {
         return PlayerMainView.SHOW_NAVIGATION_BAR;
      }

      private final int getFADE_OUT_GESTURE_VIEW() {
         return PlayerMainView.FADE_OUT_GESTURE_VIEW;
      }

      public final int getDEFAULT_TIMEOUT() {
         return PlayerMainView.DEFAULT_TIMEOUT;
      }

      public final int getGESTURE_DEFAULT_TIMEOUT() {
         return PlayerMainView.GESTURE_DEFAULT_TIMEOUT;
      }

      public final int getNO_TIMEOUT() {
         return PlayerMainView.NO_TIMEOUT;
      }

      public final long getAnimationDuration() {
         return PlayerMainView.TRANSLATE_TIME;
      }

      public final long getTRANSLATE_TIME() {
         return PlayerMainView.TRANSLATE_TIME;
      }

      public final int getGESTURE_MODE_VOLUME() {
         return PlayerMainView.GESTURE_MODE_VOLUME;
      }

      public final double getSEEK_SENSITIVITY_DIFF() {
         return PlayerMainView.SEEK_SENSITIVITY_DIFF;
      }

      /**
       * Changing the threshold affects every instance, because it writes a static field.
       */
      public final void setSEEK_SENSITIVITY_DIFF(double seekSensitivityDiff) {
         PlayerMainView.SEEK_SENSITIVITY_DIFF = seekSensitivityDiff;
      }

      public final int getMGestureMode() {
         return PlayerMainView.mGestureMode;
      }

      public final void setMGestureMode(int gestureMode) {
         PlayerMainView.mGestureMode = gestureMode;
      }
   }

   /**
    * Runs on the Looper of the thread that constructs the view, and ignores messages once the weak
    * reference has been cleared.
    */
   private final class MessageHandler extends Handler {
      private final WeakReference<PlayerMainView> mView;

      public MessageHandler(PlayerMainView view) {
         super();
         this.mView = new WeakReference<>(view);
      }

      public void handleMessage(Message msg) {
         if (this.mView.get() != null) {
            int what = msg.what;
            // FADE_OUT is the auto-hide queued by showController.
            if (what == Companion.getFADE_OUT()) {
               PlayerMainView.this.mHandler.removeMessages(Companion.getFADE_OUT());
               PlayerMainView.this.hideController(true, true);
            } else if (what == Companion.getFADE_OUT_LOCK()) {
               // When the lock icon times out, it is hidden, any pending
               // FADE_OUT_NAVIGATION_BAR_OGL is dropped and the system UI is shown.
               PlayerMainView.this.mHandler.removeMessages(Companion.getFADE_OUT_LOCK());
               PlayerMainView.this.hideLockIcon();
               PlayerMainView.this.mHandler.removeMessages(Companion.getFADE_OUT_NAVIGATION_BAR_OGL());
               if (PlayerMainView.this.mPlayerActivity != null) {
                  if (AndroidVersion.INSTANCE.isKitKatOrLater()) {
                     PlayerMainView.this.mPlayerActivity.updateSystemUiForShow();
                  } else {
                     PlayerMainView.this.mPlayerActivity.updateSystemUi(true);
                  }
               }
            } else if (what == Companion.getFADE_OUT_NAVIGATION_BAR_OGL()) {
               PlayerMainView.this.mHandler.removeMessages(Companion.getFADE_OUT_NAVIGATION_BAR_OGL());
               if (PlayerMainView.this.mPlayerActivity != null) {
                  if (AndroidVersion.INSTANCE.isKitKatOrLater()) {
                     PlayerMainView.this.mPlayerActivity.updateSystemUiForShow();
                  } else {
                     PlayerMainView.this.mPlayerActivity.updateSystemUi(true);
                  }
               }
            } else if (what == Companion.getSHOW_NAVIGATION_BAR()) {
               // Hides the system UI only when the controllers are not showing, so the bars are
               // not pulled away from visible controllers.
               PlayerMainView.this.mHandler.removeMessages(Companion.getSHOW_NAVIGATION_BAR());
               if (!AppUtil.INSTANCE.isControllerShowing() && PlayerMainView.this.mPlayerActivity != null) {
                  if (AndroidVersion.INSTANCE.isKitKatOrLater()) {
                     PlayerMainView.this.mPlayerActivity.updateSystemUiForHide();
                  } else {
                     PlayerMainView.this.mPlayerActivity.updateSystemUi(false);
                  }
               }
            } else if (what == Companion.getFADE_OUT_GESTURE_VIEW() && PlayerMainView.this.getMBrightnessVolumeView() != null) {
               // Hides the overlay one second after the last volume key press.
               PlayerMainView.this.getMBrightnessVolumeView().hide();
            }
         }

      }
   }

   /**
    * Receives every unlocked touch the touch listener passes on, so taps still work when gestures
    * are disabled.
    */
   private final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
      /**
       * Fires only after the double-tap window passes without a second tap, so a double tap does
       * not also toggle the controllers.
       */
      public boolean onSingleTapConfirmed(MotionEvent e) {
         PlayerMainView.this.toggleController();
         return true;
      }

      /**
       * Its true result makes detector.onTouchEvent report the down event as handled, and the
       * touch listener returns that to the view.
       */
      public boolean onDown(MotionEvent e) {
         return true;
      }

      /**
       * Pauses or resumes, then shows the controllers without animation. The auto-hide is queued
       * only if playback is now running.
       */
      public boolean onDoubleTap(MotionEvent e) {
         if (PlayerMainView.this.mPlayerActivity.getPlayerMediaController() != null) {
            PlayerMainView.this.mPlayerActivity.getPlayerMediaController().doPauseResume();
         }

         PlayerMainView.this.showController(PlayerMainView.Companion.getDEFAULT_TIMEOUT(), false);
         return true;
      }
   }
}
