/*
 * A lock-screen root layout that puts a three-page ViewPager over a wallpaper and a blurred copy
 * of it. The pages are a pin page (or filler), a main page with a slide-up control panel, and a
 * filler page. onFinishInflate builds the pages and wires the panel's toggles, music buttons,
 * volume and brightness bars, and notification list. onAttachedToWindow registers the screen,
 * phone and music receivers and binds KeyguardManagerService, and onDetachedFromWindow undoes this
 * and recycles the bitmaps. Every unlock path either sets a pending flag on UnlockPinView and
 * moves to the pin page, or calls dismiss, which plays the animation chosen in preferences and
 * then calls unlocker.unlock(). runUnlockAnimation uses unlocker without a null check in most
 * branches, so setUnlocker has to be called before any unlock path can run.
 */
package com.smart.mobile.lin.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.lib.core.util.prefs.PrefHelper;
import com.nineoldandroids.view.ViewHelper;
import com.smart.mobile.controlcenterlib.slideup.DeviceInfo;
import com.smart.mobile.controlcenterlib.slideup.MusicUtils;
import com.smart.mobile.controlcenterlib.slideup.SlideLayout;
import com.smart.mobile.controlcenterlib.slideup.ThreeStateButton;
import com.smart.mobile.controlcenterlib.slideup.ToggleImageButton;
import com.smart.mobile.controlcenterlib.slideup.ToggleUtils;
import com.smart.mobile.lin.activity.SetActivity;
import com.smart.mobile.lin.activity.Wallpaper;
import com.smart.mobile.lin.effect.EffectController;
import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.notification.NotificationInfo;
import com.smart.mobile.lin.notification.NotificationListener;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.text.libView;
import com.smart.mobile.lin.unlock.UnlockAnimator;
import com.smart.mobile.lin.unlock.Unlocker;
import com.smart.mobile.lin.utils.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The view is itself the listener for clicks, list item clicks, seek bars, the ringer button, the
 * toggle buttons and notification callbacks, so a single instance handles all control-panel input.
 */
public class RootView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener, ThreeStateButton.OnRingerModeChangeListener,
        ToggleImageButton.OnCheckedChangeListener, NotificationListener {
    /**
     * The constructor's context, used to register and unregister receivers, bind the keyguard
     * service and start activities.
     */
    private Context context;

    AudioManager audioManager;

    /**
     * Starts KeyguardManagerService once it is bound with BIND_AUTO_CREATE in onAttachedToWindow.
     * It is unbound in onDetachedFromWindow.
     */
    private ServiceConnection keyguardConnection;
    /**
     * Torch state. It flips on every quick_flash click, even when the camera calls in that click
     * throw.
     */
    private boolean flashOn;
    /**
     * Opened lazily on the first flash click and kept open across clicks until
     * onDetachedFromWindow releases it.
     */
    private Camera flashCamera;
    /**
     * Filled by onSizeChanged. If the first camera touch arrives while it is still 0, it falls
     * back to the screen height. It sets the one-third drag threshold in dispatchTouchEvent and
     * the drawn size in WallpaperDrawable.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * The camera view's global visible rectangle. It is computed on the first qualifying touch and
     * reused for every later touch.
     */
    private Rect visibleRect;
    /**
     * True from an ACTION_DOWN inside visibleRect until ACTION_UP or ACTION_CANCEL. While it is
     * true, dispatchTouchEvent consumes the events and scrolls this view.
     */
    private boolean touchInCamera;
    private float touchDownY;
    private float touchY;
    private View cameraView;
    private NotificationService notificationService;
    private NotificationAdapter notificationAdapter;
    /**
     * Index into notifications, saved before going through the pin page so the chosen entry can
     * still be launched after the pin is entered.
     */
    private int selectedNotification;
    /**
     * Computed in onFinishInflate. It gates every ViewHelper alpha change made through
     * setViewAlpha and runUnlockAnimation.
     */
    private boolean isIcsOrLater;
    private libView marqueeView;
    private EffectController effectController;
    private View backgroundView;
    /**
     * Both bitmaps are owned by this view and recycled in onDetachedFromWindow after the
     * background drawable is detached.
     */
    private Bitmap wallpaperBitmap, blurredBitmap;
    /**
     * The bg2 view that shows the blurred wallpaper. Alpha 0 hides it, and the panel slide and the
     * pager scroll raise it toward 1.
     */
    View blurView;
    Unlocker unlocker;
    private boolean autoUnlock;
    /**
     * Only set in compact mode with alpha pin enabled. When set, the pin-page dim goes through
     * UnlockPinView.setFadeAlpha instead of a black background colour.
     */
    private boolean useAlphaPin;
    boolean compactMode;
    private boolean pinEnabled;
    private ViewPager pager;
    private boolean pendingUnlock;
    /**
     * Posted 100 ms after the pager returns to page 1 from another page when autoUnlock is on.
     * Pending posts are removed first, so only one is queued at a time.
     */
    private Runnable autoUnlockRunnable;
    /**
     * Drives the dim fade on the pin page. Its stopped flag and alpha are shared with
     * onPageScrolled, which takes the fade over while the user drags.
     */
    private AlphaFader fadeRunnable;
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    private TextView musicNameView;
    ToggleImageButton musicPlayButton;
    SlideLayout slideLayout;
    /**
     * Ordered pager pages. After onFinishInflate, index 0 is the pin page, 1 is the slide/time
     * screen and 2 is the filler. Several methods index it directly with pinPageIndex and with 1.
     */
    private List<View> pages = new ArrayList<>();
    /**
     * Static, so the value is shared by every RootView. The initial 2 is replaced with 0 in
     * onFinishInflate before any page is added.
     */
    public static int pinPageIndex = 2;
    private static int emptyPageIndex = 0;
    /**
     * The last selected pager position. It starts at 1 to match pager.setCurrentItem(1).
     */
    int currentPage = 1;
    /**
     * Created on the thread that constructs the view, so posted runnables (fades, list updates,
     * track names, the unlock call) run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Set only by fadeInBlurIfReady, and nothing here clears it. Once it is true, setViewAlpha
     * ignores every later request and the blur stays where it was put.
     */
    private boolean blurShown = false;
    private MusicReceiver musicReceiver = new MusicReceiver();
    private ScreenReceiver screenReceiver;
    private KeyguardManagerService keyguardService;
    /**
     * True while the panel is fully expanded (offset >= 1). It disables the camera drag and makes
     * setViewAlpha ignore requests.
     */
    boolean slideFinished = false;
    /**
     * Cleared when the pager scrolls while the panel is open, and set again once the panel offset
     * returns to 0. While it is clear, the blur does not follow the collapsing panel.
     */
    boolean blurAllowed = true;
    /**
     * Posted 3 s after a previous or next command so the play button reflects the player's state
     * once the track has changed.
     */
    private Runnable syncPlayButtonRunnable = new Runnable() {

        @Override
        public final void run() {
            syncPlayButton();
        }
    };
    /**
     * Backing list for NotificationAdapter. Entries are added or updated only inside runnables
     * posted to handler.
     */
    private ArrayList<NotificationInfo> notifications = new ArrayList<>();
    /**
     * Target darkness for the pin-page dim: 0.6 by default, 0.3 in compact mode on ICS or later,
     * and back to 0.6 when alpha pin is on. AlphaFader copies it when constructed, so later
     * changes do not reach the fader.
     */
    private float maxAlpha = 0.6f;

    /**
     * Inflation constructor. Child views are not available yet and are looked up in
     * onFinishInflate.
     */
    public RootView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        autoUnlockRunnable = new Runnable() {

            @Override
            public final void run() {
            }
        };
        screenReceiver = new ScreenReceiver();
        keyguardConnection = new ServiceConnection() {

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
            }

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // Only the in-process LocalBinder gives access to the service object. Any other
                // binder type is ignored and the service is not started.
                if (iBinder instanceof KeyguardManagerService.LocalBinder) {
                    keyguardService = ((KeyguardManagerService.LocalBinder) iBinder).getService();
                    keyguardService.start();
                }
            }
        };
        this.context = context;
    }

    /**
     * Programmatic constructor. It repeats the inflation constructor's setup line for line, so the
     * two must be changed together.
     */
    public RootView(Context context) {
        super(context);
        autoUnlockRunnable = new Runnable() {

            @Override
            public final void run() {
            }
        };
        screenReceiver = new ScreenReceiver();
        keyguardConnection = new ServiceConnection() {

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
            }

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                if (iBinder instanceof KeyguardManagerService.LocalBinder) {
                    keyguardService = ((KeyguardManagerService.LocalBinder) iBinder).getService();
                    keyguardService.start();
                }
            }
        };
        this.context = context;
    }

    // The quick password panel is never used; the notification list is always shown instead.
    private boolean hasQuickPassword() {
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Initialised before the compact mode and lock type are read below.
        DeviceUtils.init(this);
        this.compactMode = DeviceUtils.isCompactMode(context);
        // Any lock type other than 0 counts as a pin, and that decides whether the pin page holds
        // an UnlockPinView or an empty layout.
        this.pinEnabled = DeviceUtils.getLockType(context) != 0;
        this.pendingUnlock = false;

        View slideTimeScreen = View.inflate(context, R.layout.slide_time_screen, null);
        View empty = View.inflate(context, R.layout.empty, null);
        View pin;
        // Without a pin the pin page is an empty layout, which is why every UnlockPinView cast
        // elsewhere is guarded by pinEnabled.
        if (this.pinEnabled) {
            pin = View.inflate(context, R.layout.pin_screen, null);
            ((UnlockPinView) pin.findViewById(R.id.password)).setListener(this);
        } else {
            pin = View.inflate(context, R.layout.empty, null);
        }
        // The pin page goes on the left and the filler on the right. The adds must run in index
        // order 0, 1, 2, because ArrayList.add(index, e) throws when index is greater than the
        // current size.
        pinPageIndex = 0;
        emptyPageIndex = 2;
        pages.add(pinPageIndex, pin);
        pages.add(1, slideTimeScreen);
        pages.add(emptyPageIndex, empty);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagePagerAdapter());
        // Starts on the main page so the pin page is one swipe to the left.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new PageChangeListener());
        // Fetched before the volume bar below, which reads the stream's maximum and current volume
        // from it.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        musicNameView = (TextView) slideTimeScreen.findViewById(R.id.music_name);

        slideTimeScreen.findViewById(R.id.quick_flash).setOnClickListener(this);
        slideTimeScreen.findViewById(R.id.quick_calculator).setOnClickListener(this);
        slideTimeScreen.findViewById(R.id.quick_clock).setOnClickListener(this);
        ((ToggleImageButton) slideTimeScreen.findViewById(R.id.ctr_wifi)).setChecked(ToggleUtils.isWifiEnabled(context));
        ((ToggleImageButton) slideTimeScreen.findViewById(R.id.ctr_bluetooth)).setChecked(ToggleUtils.isBluetoothEnabled());
        ((ToggleImageButton) slideTimeScreen.findViewById(R.id.ctr_orientation)).setChecked(ToggleUtils.isAutoRotateEnabled(context));
        ((ToggleImageButton) slideTimeScreen.findViewById(R.id.ctr_wifi)).setOnCheckedChangeListener(this);
        ((ToggleImageButton) slideTimeScreen.findViewById(R.id.ctr_bluetooth)).setOnCheckedChangeListener(this);
        ((ToggleImageButton) slideTimeScreen.findViewById(R.id.ctr_orientation)).setOnCheckedChangeListener(this);
        ((ThreeStateButton) slideTimeScreen.findViewById(R.id.ctr_mute)).setOnRingerModeChangeListener(this);
        ((ThreeStateButton) slideTimeScreen.findViewById(R.id.ctr_mute)).setState(ToggleUtils.getRingerMode(getContext()));

        slideTimeScreen.findViewById(R.id.music_prev).setOnClickListener(this);
        musicPlayButton = (ToggleImageButton) slideTimeScreen.findViewById(R.id.music_play);
        musicPlayButton.setOnClickListener(this);
        slideTimeScreen.findViewById(R.id.music_next).setOnClickListener(this);
        slideTimeScreen.findViewById(R.id.quick_camera).setOnClickListener(this);
        volumeSeekBar = (SeekBar) slideTimeScreen.findViewById(R.id.seekbar_volumn);
        // The bar uses the stream's own units (for example 0..15), so its progress is passed
        // unchanged to setStreamVolume.
        volumeSeekBar.setMax(this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar = (SeekBar) slideTimeScreen.findViewById(R.id.ctr_slideup_brightness);
        // The brightness range is 0..255, and progress goes unchanged to unlocker.setBrightness.
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setProgress(ToggleUtils.getBrightness(context));
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        slideLayout = (SlideLayout) slideTimeScreen.findViewById(R.id.sliding_layout);
        // On DRAGGING the camera hint is hidden, and so are the message list and marquee outside
        // compact mode. On COLLAPSED they are shown again. Other panel states leave visibility
        // alone.
        slideLayout.setPanelSlideListener(new SlideLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(SlideLayout.PanelState state) {
                if (SlideLayout.PanelState.DRAGGING == state) {
                    findViewById(R.id.ctr_camera).setVisibility(View.INVISIBLE);
                    // In compact mode these views are not hidden. onPanelSlide fades them instead.
                    if (!RootView.this.compactMode) {
                        if (hasQuickPassword()) {
                            findViewById(R.id.quick_password).setVisibility(View.INVISIBLE);
                        } else {
                            findViewById(R.id.msgView).setVisibility(View.INVISIBLE);
                        }
                        findViewById(R.id.libView).setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (SlideLayout.PanelState.COLLAPSED == state) {
                        findViewById(R.id.ctr_camera).setVisibility(View.VISIBLE);
                        if (!RootView.this.compactMode) {
                            if (hasQuickPassword()) {
                                findViewById(R.id.quick_password).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.msgView).setVisibility(View.VISIBLE);
                            }
                            findViewById(R.id.libView).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPanelSlide(float offset) {
                // In compact mode the views fade as the panel opens: offset 0.25 gives alpha 0.75,
                // and offset 1 hides them fully.
                if (compactMode) {
                    if (hasQuickPassword()) {
                        ViewHelper.setAlpha(findViewById(R.id.quick_password), 1.0f - offset);
                    } else {
                        ViewHelper.setAlpha(findViewById(R.id.msgView), 1.0f - offset);
                    }
                    ViewHelper.setAlpha(findViewById(R.id.libView), 1.0f - offset);
                }
                // Offset 1 means the panel is fully open. The play button is synced and
                // slideFinished is set, which blocks the camera drag and blur changes.
                if (offset >= 1.0f) {
                    syncPlayButton();
                    slideFinished = true;
                } else {
                    slideFinished = false;
                }
                // The panel's own offset is read here, not the callback value. Blur tracking is
                // allowed again only once the panel is fully closed.
                if (slideLayout.getSlideOffset() <= 0.0f) {
                    blurAllowed = true;
                }
                // The blur follows the panel only on the main page and only while blurAllowed.
                // setViewAlpha adds its own gates.
                if (currentPage == 1 && blurAllowed) {
                    RootView.this.setViewAlpha(blurView, offset);
                }
            }
        });
        // A tap on the panel's faded area collapses the panel.
        this.slideLayout.setFadeOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
            }
        });

        marqueeView = (libView) slideTimeScreen.findViewById(R.id.libView);
        effectController = new EffectController();
        marqueeView.setTextColor(Color.GRAY);
        marqueeView.setStyle(DeviceUtils.getTextStyle(context));
        marqueeView.setTypeface(DeviceUtils.getTypeface(getContext()));
        // A stored empty text stays empty. Any other text gets a "> " prefix before being fitted
        // to the screen width.
        String settingsText = PrefHelper.getString(getContext(), "key_your_text", getContext().getString(R.string.slide_to_unlock));
        if (!"".equals(settingsText)) {
            settingsText = "> " + settingsText;
        }
        marqueeView.setText(DeviceUtils.fitTextToWidth(marqueeView.getPaint(), settingsText, DeviceUtils.getScreenWidth(getContext())));
        // Shimmer starts here, while the effect controller is started below only if the screen is
        // on. Otherwise ScreenReceiver starts it on SCREEN_ON.
        marqueeView.startShimmer();
        autoUnlock = PrefHelper.getBoolean(getContext(), "key_auto_unlock", false);
        backgroundView = findViewById(R.id.bg);
        // backgroundView must already be set, because loadWallpaper installs the wallpaper
        // drawable on it.
        loadWallpaper();
        if (((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            toggleEffect(true);
        }
        cameraView = slideTimeScreen.findViewById(R.id.camera);
        // Camera hint defaults to visible. When it is INVISIBLE, dispatchTouchEvent skips the drag
        // gesture entirely.
        cameraView.setVisibility(PrefHelper.getBoolean(getContext(), "key_camera", true) ? View.VISIBLE : View.INVISIBLE);
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing it to
        // ICE_CREAM_SANDWICH.
        isIcsOrLater = Integer.valueOf(Build.VERSION.SDK).intValue() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        // Must follow the isIcsOrLater assignment above, because fadeInBlurIfReady checks that
        // flag.
        fadeInBlurIfReady();
        if (isIcsOrLater && compactMode) {
            maxAlpha = 0.3f;
        }
        useAlphaPin = compactMode && DeviceUtils.isAlphaPinEnabled(getContext());
        if (useAlphaPin) {
            maxAlpha = 0.6f;
        }
        // Built after the maxAlpha adjustments because AlphaFader copies maxAlpha into its target
        // at construction.
        fadeRunnable = new AlphaFader();
        // The notification service is only used from KitKat on. Below that, notificationService
        // stays null and the list gets no adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            notificationService = NotificationService.getInstance();
        }
        // With no service instance, notificationAdapter stays null and no listener is registered,
        // so no notifications reach this view.
        if (notificationService != null) {
            notificationService.loadNotifications();
            notificationAdapter = new NotificationAdapter(getContext());
            NotyListView msgView = (NotyListView) slideTimeScreen.findViewById(R.id.msgView);
            msgView.setAdapter(notificationAdapter);
            msgView.setOnItemClickListener(this);
            msgView.setSelectionEnabled(true);
            // Item clicks and the list's own selection both end in selectNotification.
            msgView.setSelectionListener(new SelectionListener(this));
            notificationService.setListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration happens here and unregistration in onDetachedFromWindow. Unregistering a
        // receiver that was never registered throws IllegalArgumentException, so these must stay
        // paired.
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        // High priority lets this receiver get ordered screen and phone broadcasts before
        // lower-priority receivers.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // Phone state changes let ScreenReceiver hide the lock view during a call and show it
        // again when the call ends.
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        context.registerReceiver(screenReceiver, intentFilter);
        try {
            // A failed bind is only logged. The later unbindService then throws inside
            // onDetachedFromWindow's catch.
            context.bindService(new Intent(context, KeyguardManagerService.class), keyguardConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Metadata and play-state broadcasts from a range of music players. MusicReceiver
            // reads the track name from whichever extra is present.
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("com.android.music.metachanged");
            intentFilter2.addAction("com.android.music.playstatechanged");
            intentFilter2.addAction("com.android.music.playbackcomplete");
            intentFilter2.addAction("com.android.music.queuechanged");
            intentFilter2.addAction("com.nullsoft.winamp.metachanged");
            intentFilter2.addAction("com.amazon.mp3.metachanged");
            intentFilter2.addAction("com.sonyericsson.music.metachanged");
            intentFilter2.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
            intentFilter2.addAction("com.andrew.apollo.metachanged");
            intentFilter2.addAction("com.htc.music.playstatechanged");
            intentFilter2.addAction("com.htc.music.playbackcomplete");
            intentFilter2.addAction("com.htc.music.metachanged");
            intentFilter2.addAction("com.miui.player.playstatechanged");
            intentFilter2.addAction("com.miui.player.playbackcomplete");
            intentFilter2.addAction("com.miui.player.metachanged");
            intentFilter2.addAction("com.real.IMP.playstatechanged");
            intentFilter2.addAction("com.real.IMP.playbackcomplete");
            intentFilter2.addAction("com.real.IMP.metachanged");
            intentFilter2.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
            intentFilter2.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
            intentFilter2.addAction("com.sonyericsson.music.TRACK_COMPLETED");
            intentFilter2.addAction("com.sonyericsson.music.metachanged");
            intentFilter2.addAction("com.sonyericsson.music.playbackcomplete");
            intentFilter2.addAction("com.sonyericsson.music.playstatechanged");
            intentFilter2.addAction("com.rdio.android.metachanged");
            intentFilter2.addAction("com.rdio.android.playstatechanged");
            intentFilter2.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
            intentFilter2.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
            intentFilter2.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
            intentFilter2.addAction("com.sec.android.app.music.playstatechanged");
            intentFilter2.addAction("com.sec.android.app.music.playbackcomplete");
            intentFilter2.addAction("com.sec.android.app.music.metachanged");
            intentFilter2.addAction("com.nullsoft.winamp.playstatechanged");
            intentFilter2.addAction("com.spotify.music.metadatachanged");
            intentFilter2.addAction("com.amazon.mp3.playstatechanged");
            intentFilter2.addAction("com.rhapsody.playstatechanged");
            intentFilter2.addAction("com.maxmpz.audioplayer.playstatechanged");
            intentFilter2.addAction("fm.last.android.metachanged");
            intentFilter2.addAction("fm.last.android.playbackpaused");
            intentFilter2.addAction("fm.last.android.playbackcomplete");
            intentFilter2.addAction("com.adam.aslfms.notify.playstatechanged");
            intentFilter2.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
            context.registerReceiver(musicReceiver, intentFilter2);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The pending fade is removed before the pages and bitmaps it touches are cleared.
            handler.removeCallbacks(fadeRunnable);
            if (effectController != null) {
                effectController.release();
            }
            // Keeps the fader from drawing or rescheduling even if it is already running.
            fadeRunnable.stopped = true;
            // The drawable is detached before the bitmaps are recycled, so the view never draws a
            // recycled bitmap.
            Drawable backgroundDrawable = backgroundView.getBackground();
            backgroundView.setBackgroundDrawable(null);
            if (backgroundDrawable instanceof WallpaperDrawable) {
                ((WallpaperDrawable) backgroundDrawable).release(null);
            }
            if (wallpaperBitmap != null) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
            if (blurredBitmap != null) {
                blurredBitmap.recycle();
                blurredBitmap = null;
            }
            // After this, pages.get lookups throw. The handlers that index pages catch exceptions,
            // but new page access after detach must expect an empty list.
            pages.clear();
            // All teardown runs in one try block, so an exception at any step skips every step
            // after it, including the unbind and the camera release. Keep this in mind when
            // reordering.
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(musicReceiver);
            context.unbindService(keyguardConnection);
            keyguardService = null;
            if (flashCamera != null) {
                flashCamera.release();
                flashCamera = null;
            }
            if (notificationService != null) {
                // Clears the listener so the service stops delivering notifications to a detached
                // view.
                notificationService.setListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Camera drag gesture: a touch that starts inside the camera hint drags this whole view up
        // with scrollBy, and releasing it either opens the camera or bounces back. It runs only
        // when the hint is visible, the panel is not fully open and the pager is not on the pin
        // page.
        boolean processed = false;
        try {
            if (cameraView.getVisibility() != View.INVISIBLE && !slideFinished) {
                if (this.pager == null || this.pager.getCurrentItem() != pinPageIndex) {
                    // The rectangle is filled once, the first time a qualifying event arrives, and
                    // kept for all later gestures.
                    if (visibleRect == null) {
                        visibleRect = new Rect();
                        cameraView.getGlobalVisibleRect(visibleRect);
                        if (viewHeight == 0) {
                            viewHeight = DeviceUtils.getScreenHeight(context);
                        }
                    }
                    int touchAction = motionEvent.getAction();
                    touchY = motionEvent.getY();
                    switch (touchAction) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownY = motionEvent.getY();
                            float downX = motionEvent.getX();
                            float downY = motionEvent.getY();
                            // Strict comparisons, so a touch exactly on the rectangle's edge does
                            // not start the drag.
                            if (visibleRect != null && visibleRect.left < downX && visibleRect.right > downX
                                    && visibleRect.top < downY && visibleRect.bottom > downY) {
                                touchInCamera = true;
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (touchInCamera) {
                                // Past one third of the height counts as a completed drag. For
                                // example, with viewHeight 1920 the threshold is 640, so a
                                // 700-pixel upward drag opens the camera.
                                if (getScrollY() > viewHeight / 3) {
                                    scrollTo(0, 0);//回弹回去
                                    // With a pin, compact mode opens SetActivity, and otherwise
                                    // the pin view is marked camera-pending and the pager moves to
                                    // the pin page. Without a pin the camera opens and the lock is
                                    // dismissed.
                                    if (pinEnabled) {
                                        if (compactMode) {
                                            openSettings(false);
                                        } else {
                                            ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setCameraPending(true);
                                            pager.setCurrentItem(pinPageIndex);
                                        }
                                    } else {
                                        openCamera(null);
                                        dismiss();
                                    }
                                } else if (getScrollY() > 0) {
                                    // For a partial drag the scroll snaps back to 0 and a
                                    // translate animation starting at the old offset makes the
                                    // content glide back. For example, scrollY 300 animates from
                                    // -300 to 0.
                                    animateSlide(-getScrollY(), 0);
                                    scrollTo(0, 0);//回弹回去
                                } else {
                                    // A tap that never scrolled plays a 100-pixel bounce as a hint
                                    // that the area can be dragged.
                                    animateSlide(-100, 0);
                                }
                            }
                            touchInCamera = false;
                            touchY = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (touchInCamera) {
                                // The distance is positive while the finger moves up. The scrollBy
                                // below sets the absolute scroll to that distance: down at 1500,
                                // now at 1200, gives 300, and from scrollY 100 it scrolls by 200
                                // to reach 300.
                                int dragDistance = (int) (touchDownY - touchY);
                                int scrollY = getScrollY();
                                // From rest (scrollY 0), a downward drag is ignored, so the
                                // gesture can only start by moving up.
                                if ((scrollY != 0 || (dragDistance - scrollY) >= 0)) {
                                    scrollBy(0, dragDistance - scrollY);
                                }
                            }
                            break;
                    }
                    // While the drag is active every event is consumed, so the pager and children
                    // below never see it.
                    if (touchInCamera) {
                        processed = true;
                    }
                }
            }
            if (processed) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Exceptions thrown by child dispatch are logged, and the event is reported as not
            // handled.
            return super.dispatchTouchEvent(motionEvent);
        } catch (Exception me) {
            me.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void openCamera(String str) {
        try {
            // NEW_TASK is set because the context may not be an Activity, and starting an activity
            // from a non-Activity context requires that flag. A missing camera app is logged, and
            // the caller still dismisses.
            Intent intent = new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openSettings(boolean z) {
        // A true argument adds the extra_et marker extra for SetActivity to read.
        Intent intent = new Intent(context, SetActivity.class);
        if (z) {
            intent.putExtra("extra_et", "extra_et");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    private void animateSlide(float from, float to) {
        // Moves the view from the given vertical offset back to its laid-out position over 300 ms,
        // after a 300 ms delay, accelerating as it goes.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, from, 0);
        slideUp.setDuration(300);
        slideUp.setStartOffset(300);
        slideUp.setFillEnabled(true);
        slideUp.setInterpolator(
                AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
        startAnimation(slideUp);
    }

    /**
     * Required before any unlock path, because runUnlockAnimation calls methods on it.
     */
    public final void setUnlocker(Unlocker unlocker) {
        this.unlocker = unlocker;
    }

    public final void dismiss() {
        try {
            // The pin view's listener is cleared first so it cannot call back into this view while
            // the unlock animation runs.
            if (pinEnabled) {
                ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setListener(null);
            }
            runUnlockAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showPinPage() {
        // Without a pin there is nothing to enter, so the lock is dismissed directly.
        if (this.pinEnabled) {
            pager.setCurrentItem(pinPageIndex);
        } else {
            runUnlockAnimation();
        }
    }

    private void runUnlockAnimation() {
        // The pager is hidden and the blur zeroed before the lock view is animated out.
        if (pager != null) {
            pager.setVisibility(View.GONE);
            if (isIcsOrLater) {
                ViewHelper.setAlpha(blurView, 0.0f);
            }
        }
        UnlockAnimator unlockAnimator = new UnlockAnimator(compactMode);
        unlockAnimator.setAnimationEndListener(new UnlockAnimator.AnimationEndListener() {
            @Override
            public final void onAnimationEnd() {
                // The unlock runs in a later handler turn, after the animation callback returns.
                // unlocker is cleared afterwards so a second end callback does nothing.
                RootView.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (RootView.this.unlocker != null) {
                            RootView.this.unlocker.unlock();
                        }
                        RootView.this.unlocker = null;
                    }
                });
            }
        });
        // Preference 0 unlocks at once with no animation. Values 1 to 4 choose a slide-out
        // variant, 5 to 9 choose scale, fade, rotate and the two flips, and any other value uses
        // animateOut. In every case except 0 the unlock waits for the end listener above.
        switch (PrefHelper.getInt(context, "key_unlock_anim", 0)) {
            case 0:
                unlocker.unlock();
                unlocker = null;
                break;
            case 1:
                unlockAnimator.slideOut(unlocker.getLockView(), 500, 0, 1);
                break;
            case 2:
                unlockAnimator.slideOut(unlocker.getLockView(), 500, 0, 2);
                break;
            case 3:
                unlockAnimator.slideOut(unlocker.getLockView(), 500, 0, 3);
                break;
            case 4:
                unlockAnimator.slideOut(unlocker.getLockView(), 500, 0, 4);
                break;
            case 5:
                unlockAnimator.scaleOut(unlocker.getLockView());
                break;
            case 6:
                unlockAnimator.fadeOut(unlocker.getLockView());
                break;
            case 7:
                unlockAnimator.rotateOut(unlocker.getLockView(), 500, 0);
                break;
            case 8:
                unlockAnimator.flipOut(unlocker.getLockView(), 0);
                break;
            case 9:
                unlockAnimator.flipOut(unlocker.getLockView(), 1);
                break;
            default:
                unlockAnimator.animateOut(unlocker.getLockView(), 500, 0);
                break;
        }
    }

    private void selectNotification(int i) {
        try {
            // The index is stored first, because with a pin the launch happens later through the
            // pin page rather than here.
            this.selectedNotification = i;
            if (this.pinEnabled) {
                ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setNotificationPending(true);
                this.pager.setCurrentItem(pinPageIndex);
            } else {
                launchSelectedNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fadeInBlurIfReady() {
        // Only compact mode on ICS or later with at least one notification raises the blur to
        // full. Setting blurShown afterwards freezes that alpha against every later setViewAlpha
        // call.
        if (this.isIcsOrLater && this.compactMode && this.notifications.size() > 0) {
            setViewAlpha(this.blurView, 1.0f);
            this.blurShown = true;
        }
    }

    private void toggleEffect(boolean afterEnable) {
        if (effectController != null) {
            // Starts or stops the marquee's effect. It does nothing when the controller is null.
            if (afterEnable) {
                effectController.start(marqueeView);
            } else {
                effectController.stop(marqueeView);
            }
        }
    }

    public final void launchSelectedNotification() {
        try {
            // An index that no longer exists, or a cancelled pending intent, lands in the catch.
            // Either way the lock is dismissed once.
            this.notifications.get(this.selectedNotification).pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
            return;
        }
        dismiss();
    }

    private void loadWallpaper() {
        WallpaperDrawable wallpaperDrawable;
        // The device wallpaper is used if available. Otherwise the first bundled wallpaper
        // resource is decoded instead.
        this.wallpaperBitmap = DeviceUtils.getWallpaperBitmap(context);
        if (this.wallpaperBitmap != null) {
            wallpaperDrawable = new WallpaperDrawable(this.wallpaperBitmap, context);
        } else {
            InputStream inputStream = getResources().openRawResource(Wallpaper.wallpaperIds[0].intValue());
            this.wallpaperBitmap = BitmapFactory.decodeStream(inputStream);
            wallpaperDrawable = new WallpaperDrawable(this.wallpaperBitmap, context);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.backgroundView.setBackgroundDrawable(wallpaperDrawable);
        this.blurView = findViewById(R.id.bg2);
        // The blur works on a quarter-size copy: 1080x1920 becomes 270x480. WallpaperDrawable
        // later stretches it back to the view size.
        if (this.wallpaperBitmap != null && Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.wallpaperBitmap, this.wallpaperBitmap.getWidth() / 4, this.wallpaperBitmap.getHeight() / 4, true);
            this.blurredBitmap = DeviceUtils.blur(scaledBitmap, this.context);
            // createScaledBitmap returns the source bitmap itself when the size is unchanged, and
            // that bitmap must not be recycled while it is still the wallpaper.
            if (scaledBitmap != this.wallpaperBitmap) {
                scaledBitmap.recycle();
            }
            this.blurView.setBackgroundDrawable(new WallpaperDrawable(this.blurredBitmap, this.context));
            // The blur starts hidden and is revealed only by setViewAlpha or fadeInBlurIfReady.
            ViewHelper.setAlpha(this.blurView, 0.0f);
        }
    }

    private void setViewAlpha(View view, float alpha) {
        // An alpha change is applied only if every gate passes: a non-null view, blurShown false,
        // the panel not fully open, and ICS or later.
        if (view != null && !this.blurShown && !this.slideFinished && this.isIcsOrLater) {
            ViewHelper.setAlpha(view, alpha);
        }
    }

    private void syncPlayButton() {
        if (musicPlayButton != null) {
            // The play button's checked state mirrors whether any music stream is playing, not
            // which player is playing.
            musicPlayButton.setChecked(audioManager.isMusicActive());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        selectNotification(i);
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        viewWidth = i;
        viewHeight = i2;
    }

    public final void openCalculator() {
        // Finds a calculator by package name: any installed package whose lower-cased name
        // contains "calcul" is queued, for example "com.example.calculator".
        PackageManager packageManager = context.getPackageManager();
        List<String> queue = new ArrayList<>();
        try {
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.toLowerCase(Locale.US).contains("calcul")) {
                    queue.add(installedPackages.get(i).packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = null;
        try {
            // Up to the first two matches are tried, because getLaunchIntentForPackage returns
            // null for packages without a launcher activity. The lock is dismissed whether or not
            // anything launched.
            if (queue.size() > 0) {
                intent = packageManager.getLaunchIntentForPackage(queue.get(0));
            }
            if (intent == null && queue.size() > 1) {
                intent = packageManager.getLaunchIntentForPackage(queue.get(1));
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        dismiss();
    }

    public final void openAlarm() {
        try {
            // A missing alarm app is silently ignored, and the lock is still dismissed.
            Intent intent = new Intent("android.intent.action.SET_ALARM");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        dismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic setProgress calls as well as user drags. onFinishInflate sets
        // progress before attaching the listener, so the initial values are not written back.
        if (seekBar == this.volumeSeekBar) {
            // Flag 0 changes the volume without showing the system volume UI.
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        } else if (seekBar == this.brightnessSeekBar && this.unlocker != null) {
            this.unlocker.setBrightness(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onRingerModeChanged(int mode) {
        int iconId = 0;
        // Only the three AudioManager ringer modes have icons. Any other value leaves the button
        // image unchanged.
        switch (mode) {
            case AudioManager.RINGER_MODE_NORMAL:
                iconId = R.drawable.mode_ring;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                iconId = R.drawable.mode_mute;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                iconId = R.drawable.mode_vibrate;
                break;
        }
        if (iconId != 0) {
            ((ThreeStateButton) pages.get(1).findViewById(R.id.ctr_mute)).setImageResource(iconId);
        }
    }

    @Override
    public final void onCheckedChanged(ToggleImageButton toggleImageButton, boolean checked) {
        // Each toggle writes straight to its system setting. The toggles' initial states are read
        // from ToggleUtils in onFinishInflate.
        switch (toggleImageButton.getId()) {
            case R.id.ctr_wifi:
                ToggleUtils.setWifiEnabled(context, checked);
                break;
            case R.id.ctr_bluetooth:
                ToggleUtils.setBluetoothEnabled(checked);
                break;
            case R.id.ctr_orientation:
                ToggleUtils.setAutoRotateEnabled(context, checked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        String cmd;
        switch (view.getId()) {
            case R.id.music_prev:
                // Previous and next remove any queued sync before posting a new one, so rapid taps
                // sync only once, 3 s after the last tap.
                MusicUtils.sendCommand(context, "previous");
                handler.removeCallbacks(syncPlayButtonRunnable);
                handler.postDelayed(syncPlayButtonRunnable, 3000);
                break;
            case R.id.music_play:
                // The command sent depends on the current playback state: pause while music plays,
                // play otherwise.
                if (audioManager.isMusicActive()) {
                    cmd = "pause";
                } else {
                    cmd = "play";
                }
                MusicUtils.sendCommand(context, cmd);
                break;
            case R.id.music_next:
                MusicUtils.sendCommand(context, "next");
                handler.removeCallbacks(syncPlayButtonRunnable);
                handler.postDelayed(syncPlayButtonRunnable, 3000);
                break;
            case R.id.quick_clock:
                // With a pin, the pin view is marked alarm-pending and the panel collapses so the
                // pin page can show. The alarm opens after the pin is entered.
                if (pinEnabled) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setAlarmPending(true);
                    slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
                    if (pager != null) {
                        pager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    openAlarm();
                }
                break;
            case R.id.quick_calculator:
                if (pinEnabled) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setCalculatorPending(true);
                    slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
                    if (pager != null) {
                        pager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    openCalculator();
                }
                break;
            case R.id.quick_camera:
                if (pinEnabled) {
                    if (compactMode) {
                        openSettings(false);
                    } else {
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setCameraPending(true);
                        pager.setCurrentItem(pinPageIndex);
                    }
                } else {
                    openCamera(null);
                    dismiss();
                }
                break;
            case R.id.quick_flash:
                try {
                    // The torch reuses one lazily opened camera. Turning it off stops the preview
                    // but keeps the camera open.
                    if (flashCamera == null) {
                        flashCamera = Camera.open();
                    }
                    Camera.Parameters p = this.flashCamera.getParameters();
                    if (flashOn) {
                        p.setFlashMode("off");
                        flashCamera.setParameters(p);
                        flashCamera.stopPreview();
                    } else {
                        p.setFlashMode("torch");
                        flashCamera.setParameters(p);
                        // On Honeycomb and later a texture is set as the preview target before the
                        // preview starts.
                        if (DeviceInfo.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                            // Texture name 0 is passed because the texture only gives the preview
                            // somewhere to render and is never drawn.
                            final SurfaceTexture dummySurfaceTexture = new SurfaceTexture(0);
                            flashCamera.setPreviewTexture(dummySurfaceTexture);
                        }
                        flashCamera.startPreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The flag flips even when the camera calls above throw.
                flashOn = !flashOn;
                break;
        }
    }

    @Override
    public final void onNotificationReceived(NotificationInfo notifyInfo) {
        try {
            // Entries are matched by key. A known key whose non-null text changed is updated in
            // place, a new key is appended, and a known key with unchanged text is dropped.
            boolean addNew = true;
            boolean isUpdated = false;
            for (NotificationInfo info : notifications) {
                if (notifyInfo.key.equals(info.key)) {
                    if (notifyInfo.text != null && info.text != null && !notifyInfo.text.equals(info.text)) {
                        isUpdated = true;
                        notificationAdapter.addOrUpdateNotification(notifyInfo, false);
                    }
                    addNew = false;
                    break;
                }
            }
            if (addNew) {
                notificationAdapter.addOrUpdateNotification(notifyInfo, true);
            } else if (!isUpdated) {
                // For a duplicate that changed nothing, the incoming object's icon is cleared. The
                // stored entry keeps its own icon.
                notifyInfo.icon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the fixed pages list. instantiateItem returns the page view itself, so
     * isViewFromObject can use an identity check.
     */
    class PagePagerAdapter extends PagerAdapter {

        public void destroyItem(View view, int i, Object obj) {
            ((ViewPager) view).removeView(pages.get(i));
        }

        public int getCount() {
            return RootView.this.pages.size();
        }

        public Object instantiateItem(View view, int i) {
            ((ViewPager) view).addView(pages.get(i), 0);
            return pages.get(i);
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int i) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any pager movement while the panel is open collapses the panel and suspends blur
            // tracking until the panel has fully closed.
            if (slideLayout.getSlideOffset() > 0.0f) {
                slideFinished = false;
                blurAllowed = false;

                slideLayout.setPanelState(SlideLayout.PanelState.COLLAPSED);
            }

            try {
                if (pinEnabled) {
                    // Darkness scales with how far the pager sits from the pin page. For example,
                    // offset 0.4 gives start alpha 0.6, and with maxAlpha 0.6 the end alpha is
                    // 0.36, a black of alpha 91.
                    float fadeStartAlpha = 1.0f - Math.abs(positionOffset);
                    float fadeEndAlpha = maxAlpha * fadeStartAlpha;
                    // A manual fade applies while the pager sits strictly between the pin page and
                    // its neighbour, or at offset exactly 1 from page 1. The automatic case below
                    // applies when offset reaches 1 on the pin position.
                    boolean startAlphaAnimate = (position == pinPageIndex && positionOffset > 0.0f && positionOffset < 1.0f) || (RootView.this.currentPage == 1 && positionOffset == 1.0f);
                    boolean startAnimate = position == pinPageIndex && positionOffset >= 1.0f;
                    int color = Color.argb((int) (255.0f * fadeEndAlpha), 0, 0, 0);
                    if (startAlphaAnimate) {
                        if (useAlphaPin) {
                            ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setFadeAlpha(fadeEndAlpha);
                        } else {
                            View bgPasswordView = pages.get(pinPageIndex).findViewById(R.id.password);
                            bgPasswordView.setBackgroundColor(color);
                        }
                        View backgroundPage = pages.get(1).findViewById(R.id.backgroud);
                        backgroundPage.setBackgroundColor(color);
                        // The drag takes over from AlphaFader, seeding its alpha so a later run
                        // continues from the dragged value rather than jumping.
                        fadeRunnable.stopped = true;
                        fadeRunnable.alpha = fadeEndAlpha;
                        // The blur is inverse to the offset, so offset 0.4 gives blur alpha 0.6.
                        setViewAlpha(blurView, 1.0f - positionOffset);
                    } else if (startAnimate) {
                        // Any queued run is removed before restarting, so only one fade chain runs
                        // at a time.
                        handler.removeCallbacks(fadeRunnable);
                        fadeRunnable.stopped = false;
                        handler.postDelayed(fadeRunnable, 10L);
                    }
                }
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }

        public void onPageSelected(int position) {
            try {
                // The filler page acts as a bounce-back. Selecting it sends the pager straight
                // back to page 1, so the user can never rest on it; page 1 stays the current page.
                if (position == emptyPageIndex) {
                    pager.setCurrentItem(1);
                    RootView.this.setViewAlpha(blurView, 0.0f);
                    return;
                } else if (position == pinPageIndex) {
                    // Without a pin, landing on the filler at the pin position unlocks directly.
                    if (!pinEnabled) {
                        dismiss();
                    }
                } else if (position != pinPageIndex) {
                    // Without a pin the pin page is a filler with no pin view to reset.
                    if (pinEnabled) {
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).resetStates();
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setCameraPending(false);
                        ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setNotificationPending(false);
                    }
                    // Leaving the pin page hides the blur that the drag toward it had raised.
                    RootView.this.setViewAlpha(blurView, 0.0f);
                    if (autoUnlock && position == 1) {
                        // The auto-unlock task is scheduled only on arrival at page 1 from another
                        // page, because currentPage still holds the previous position here.
                        if (currentPage != position) {
                            handler.removeCallbacks(autoUnlockRunnable);
                            handler.postDelayed(autoUnlockRunnable, 100);
                        }
                    }
                }
                // Both values are updated after the checks above, which depend on the previous
                // page.
                slideFinished = false;
                currentPage = position;
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }
    }

    /**
     * Adapts notifications to the msgView list. getItem returns the boxed index rather than the
     * NotificationInfo.
     */
    class NotificationAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NotificationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return notifications.size();
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, which saves four
            // findViewById calls per bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.msg_icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.msg_title);
                viewHolder.subtitle = (TextView) convertView.findViewById(R.id.msg_subTitle);
                viewHolder.time = (TextView) convertView.findViewById(R.id.msg_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // A failure while binding one row is logged, and the row keeps whatever the
                // recycled view last showed.
                NotificationInfo notifyInfo = notifications.get(i);
                viewHolder.icon.setImageDrawable(notifyInfo.icon);
                viewHolder.title.setText(notifyInfo.title);
                viewHolder.subtitle.setText(notifyInfo.text);
                viewHolder.time.setText(notifyInfo.time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public final void refresh() {
            // Invalidated rather than changed, so the list rebuilds every row when the screen
            // turns on.
            notifyDataSetInvalidated();
        }

        public final void addOrUpdateNotification(final NotificationInfo notificationInfo, final boolean addNew) {
            // The change is posted so the list is only mutated and re-notified on the handler
            // thread, whichever thread delivered the notification.
            handler.post(new Runnable() {
                public final void run() {
                    if (notifications != null) {
                        if (addNew) {
                            notifications.add(notificationInfo);
                        } else {
                            for (NotificationInfo info : notifications) {
                                // An update also requires matching ids, and it copies only the
                                // text. Icon, title and time stay as first received.
                                if (notificationInfo.key.equals(info.key) && notificationInfo.id == info.id) {
                                    info.text = notificationInfo.text;
                                    break;
                                }
                            }
                        }
                        notifyDataSetChanged();
                        // Re-checked after each change, so the first notification raises the blur
                        // in compact mode.
                        RootView.this.fadeInBlurIfReady();
                    }
                }
            });
        }

        class ViewHolder {
            ImageView icon;
            TextView subtitle;
            TextView time;
            TextView title;

            ViewHolder() {
            }
        }
    }

    /**
     * Draws the whole bitmap stretched over the view's current size. SRC transfer mode replaces
     * destination pixels outright, matching the OPAQUE opacity reported below.
     */
    class WallpaperDrawable extends Drawable {
        private final Paint paint;
        private Bitmap bitmap;
        private Rect dstRect;
        private int intrinsicHeight;
        private int intrinsicWidth;
        private Rect srcRect;

        WallpaperDrawable(Bitmap bitmap, Context context) {
            this.bitmap = bitmap;

            int width = DeviceUtils.getScreenWidth(context);
            int height = DeviceUtils.getScreenHeight(context);

            // keep the shorter side as the width
            if (width > height) {
                // Swaps the two values without a temporary variable: 1920x1080 becomes width 3000,
                // then height 1920, then width 1080.
                width += height;
                height = width - height;
                width -= height;
            }
            this.intrinsicWidth = width;
            this.intrinsicHeight = height;
            // A measured view size, when known, replaces the screen-based size.
            if (viewWidth > 0 && viewHeight > 0) {
                this.intrinsicWidth = viewWidth;
                this.intrinsicHeight = viewHeight;
            }
            this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            this.dstRect = new Rect(0, 0, this.intrinsicWidth, this.intrinsicHeight);
            this.paint = new Paint();
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }

        public final void draw(Canvas canvas) {
            // The destination rectangle is resized to the view on every draw, so the image follows
            // size changes even though setBounds is ignored.
            if (viewHeight > 0 && this.dstRect.bottom != viewHeight) {
                this.dstRect.bottom = viewHeight;
            }
            if (viewWidth > 0 && this.dstRect.right != viewWidth) {
                this.dstRect.right = viewWidth;
            }

            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
            }
        }

        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        /**
         * Bounds from the hosting view are ignored on purpose, since draw sizes itself from
         * viewWidth and viewHeight.
         */
        public void setBounds(int left, int top, int right, int bottom) {
        }

        /**
         * This setter and the three below throw, so the drawable must not be given alpha, colour
         * filters, dithering or bitmap filtering.
         */
        public final void setAlpha(int i) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        public void setColorFilter(ColorFilter colorFilter) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        public void setDither(boolean dither) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        public void setFilterBitmap(boolean filter) {
            throw new UnsupportedOperationException("Not supported with this drawable");
        }

        public int getIntrinsicWidth() {
            return this.intrinsicWidth;
        }

        public int getIntrinsicHeight() {
            return this.intrinsicHeight;
        }

        public int getMinimumWidth() {
            return this.intrinsicWidth;
        }

        public int getMinimumHeight() {
            return this.intrinsicHeight;
        }

        public void release(Bitmap bitmap) {
            // Only drops the reference so later draws paint nothing. RootView recycles the bitmaps
            // separately.
            this.bitmap = null;
        }
    }

    final class MusicReceiver extends BroadcastReceiver {
        MusicReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            String str = null;
            try {
                // The track name comes from the first of the three extras that is present and
                // non-null. Broadcasts with none of them leave the label unchanged.
                if (intent.hasExtra("track")) {
                    str = intent.getStringExtra("track");
                }
                if (str == null && intent.hasExtra("TRACK_NAME")) {
                    str = intent.getStringExtra("TRACK_NAME");
                }
                if (str == null && intent.hasExtra("com.amazon.mp3.track")) {
                    str = intent.getStringExtra("com.amazon.mp3.track");
                }
                if (str != null) {
                    final String trackName = str;
                    // The label is updated through handler so the view is touched on its own
                    // thread.
                    RootView.this.handler.post(new Runnable() {
                        public final void run() {
                            musicNameView.setText(trackName);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raises the pin-page dim toward alphaTarget in 0.05 steps every 10 ms, clamped at the target.
     * From 0.36 to 0.6 that is 0.41, 0.46, 0.51, 0.56 and then a clamp to 0.6: five runs, about 50
     * ms.
     */
    class AlphaFader implements Runnable {

        public boolean stopped = false;
        public float alpha;
        private float alphaTarget;

        AlphaFader() {
            // The target is fixed at construction, so later changes to maxAlpha do not reach the
            // fader.
            this.alphaTarget = maxAlpha;
        }

        public final void run() {
            if (!this.stopped && this.alpha < this.alphaTarget) {
                this.alpha += 0.05f;
                if (this.alpha >= this.alphaTarget) {
                    this.alpha = this.alphaTarget;
                }
                int color = Color.argb((int) (255.0f * this.alpha), 0, 0, 0);
                if (useAlphaPin) {
                    ((UnlockPinView) pages.get(pinPageIndex).findViewById(R.id.password)).setFadeAlpha(this.alpha);
                } else {
                    pages.get(pinPageIndex).findViewById(R.id.password).setBackgroundColor(color);
                }
                pages.get(1).findViewById(R.id.backgroud).setBackgroundColor(color);
            }
            // It reschedules itself until stopped or until the target is reached. onPageScrolled
            // and onDetachedFromWindow stop it through the stopped flag.
            if (!stopped && this.alpha < this.alphaTarget) {
                handler.postDelayed(this, 10);
            }
        }
    }

    class ScreenReceiver extends BroadcastReceiver {
        ScreenReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("android.intent.action.SCREEN_ON".equals(action)) {
                    // When the screen turns on, the list is rebuilt only if it has entries, and
                    // the marquee effect restarts.
                    if (notificationAdapter != null && notificationAdapter.getCount() > 0) {
                        notificationAdapter.refresh();
                    }
                    toggleEffect(true);
                } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    toggleEffect(false);
                } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                    try {
                        // The idle call state shows the lock view, and any other state hides it.
                        // If the lookup fails, the lock is shown.
                        if (((TelephonyManager) RootView.this.context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            if (unlocker != null) {
                                unlocker.setLockVisibility(View.VISIBLE);
                            }
                        } else if (unlocker != null) {
                            unlocker.setLockVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (unlocker != null) {
                            unlocker.setLockVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Handed to NotyListView so a selection made inside the list follows the same path as an item
     * click.
     */
    public class SelectionListener {

        SelectionListener(RootView rootView) {
        }

        public void select(int i) {
            selectNotification(i);
        }
    }
}
