/*
 * Implements a lock-screen PIN keypad. It collects digits and shows progress with indicator dots.
 * Once the number of digits entered equals the number of dots, it either shakes and clears the
 * dots or unlocks through a RootView listener. Setup in onFinishInflate reads stored preferences
 * and picks one of two input paths: child ShapeView buttons that report through onClick, or a
 * photo pad drawn directly in dispatchDraw over a darkened overlay and hit-tested in onTouchEvent.
 * Both paths share enteredPin, enteredCount and indicatorViews and the same compare step, and a
 * match posts delayedUnlock, which picks its action from flags set by the caller.
 */
package com.smart.mobile.lin.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.lib.core.util.prefs.PrefHelper;
import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.utils.DeviceUtils;
import com.smart.mobile.lin.utils.PhotoKeys;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click listener for the keypad buttons and the cancel text. It is also the
 * listener of the shake animation, so the end of a shake clears the entry.
 */
public class UnlockPinView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {
    
    /**
     * Both constructors only keep the context; all configuration waits for onFinishInflate, which
     * looks up the pin_* children by id.
     */
    public UnlockPinView(Context c) {
        super(c);
        context = c;
    }
    
    public UnlockPinView(Context c, AttributeSet attrs) {
    
        super(c, attrs);
        context = c;
    }
    
    private LinearLayout indicatorLayout;
    /**
     * Button ids indexed by key slot: buttonIds[i] is the button for slot i, which enters digit i,
     * or digitLabels[i] when the keypad is shuffled.
     */
    private final static int[] buttonIds = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2,
        R.id.pin_btn3, R.id.pin_btn4,
        R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7,
        R.id.pin_btn8, R.id.pin_btn9
    };
    
    /**
     * Letters printed under digits 2 to 9: digit d uses letterGroups[d - 2], so 2 gets ABC and 9
     * gets WXYZ, while 0 and 1 get none.
     */
    private final static String[] letterGroups = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV",
        "WXYZ"
    };
    
    /**
     * Shows the cancel label when nothing is entered and "Delete" otherwise; onClick handles taps
     * on it in both states.
     */
    private TextView cancelView;
    
    /**
     * The four indicator dots that exist in the layout; onFinishInflate adds two more to
     * indicatorViews when the stored PIN has six characters.
     */
    private final int[] indicatorIds = { R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4 };
    /**
     * Indicators in entry order; its size is the number of digits collected before the entry is
     * compared with correctPin.
     */
    private final ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>();
    /**
     * Number of digits entered so far, changed together with enteredPin on every append, delete
     * and reset, and never raised above indicatorViews.size().
     */
    private int enteredCount;
    private StringBuffer enteredPin = new StringBuffer();
    private Animation shakeAnimation;
    private Context context;
    private String correctPin;
    private boolean calculatorPending;
    private boolean alarmPending;
    private boolean notificationPending;
    private boolean hapticFeedback;
    private int letterOffset;
    private int digitOffset; // the offset of digit text.
    /**
     * A 1x1 black bitmap that srcRect and dstRect stretch across the whole view, darkening what
     * lies behind the photo pad. It is created in onSizeChanged and recycled on detach.
     */
    private Bitmap overlayBitmap;
    private Rect srcRect;
    private Rect dstRect;
    private Paint clearPaint = new Paint();
    private Paint fadePaint = new Paint();
    private boolean randomKeypad;
    
    /**
     * Translucent white, alpha 0x55 of 0xff, for the key rings; highlightColor starts with the
     * same value.
     */
    private int ringColor = 0x55ffffff;
    private Paint ringPaint = new Paint();
    private Paint digitPaint = new Paint();
    private Paint letterPaint = new Paint();
    private Paint imagePaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint photoDigitPaint = new Paint();
    /**
     * Static, so the value read last by any instance applies to all of them.
     */
    private static boolean showPhotoBorder;
    private int highlightColor = ringColor;
    
    private int centerX;
    private int centerY;
    /**
     * digitLabels[i] is the digit shown by key slot i; the slot is both the index into buttonIds
     * and the position used by dispatchDraw and onTouchEvent.
     */
    private String[] digitLabels;
    /**
     * True when this view draws the keypad itself instead of using the ShapeView buttons; chosen
     * once in onFinishInflate.
     */
    private boolean usePhotoPad;
    private boolean showLetters;
    private int photoBorderColor;
    private boolean usePhotoKeys;
    /**
     * Rounded key photos, keyed by the digit strings "0" to "9". Lookups use the digit label, so
     * on a shuffled pad each photo stays with its digit rather than with its slot.
     */
    private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
    private boolean configured = true;
    
    private boolean cameraPending;
    /**
     * Last value passed to setFadeAlpha; at 0.5 or above, the rings are cut out of the overlay.
     */
    private float fadeAlpha;
    private float letterGap;
    private float letterBaseY;
    
    /**
     * pressed is true between a touch-down that hit a key and the following up or cancel;
     * pressedDigit holds the label of that key until the release is handled.
     */
    private boolean pressed = false;
    private String pressedDigit = null;
    private int strokeWidth = 3;
    /**
     * Reused for the centre of the highlighted key, so dispatchDraw allocates no array per frame.
     */
    private int[] highlightPos = new int[2];
    private float labelOffset;
    
    /**
     * xfermode that cuts the rings out of the overlay
     */
    private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    
    /**
     * Key ring radius and gap between rings, in pixels; the photo pad setup replaces radius and
     * step with density-scaled values.
     */
    private int radius = 115;
    private int spacingBase = 60;
    
    /**
     * Distance between neighbouring key centres. It is computed once from the initial values, 115
     * * 2 + 60 = 290, and recomputed only in the photo pad setup.
     */
    private int step = radius * 2 + spacingBase;
    
    /**
     * Reads preferences and wires up the keypad once the layout's children exist. Everything runs
     * only when DeviceUtils.getLockMode returns 1; otherwise digitLabels, listeners, indicators
     * and correctPin are left unset. digitLabels is filled before the buttons are relabelled. The
     * photo pad's radius, step and paints are set here, ahead of the sizing and drawing that use
     * them.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onFinishInflate() {
    
        super.onFinishInflate();
        hapticFeedback = DeviceUtils.isEffectsEnabled(context);
        
        ShapeView digitView;
        if (DeviceUtils.getLockMode(context) == 1) {
            randomKeypad = PrefHelper.getBoolean(context, "key_ramdom_psw", false);
            
            // When shuffling is on, slot i shows digitLabels[i], taken from
            // DeviceUtils.shuffledDigits(10); otherwise slot i shows digit i.
            if (randomKeypad) {
                digitLabels = DeviceUtils.shuffledDigits(10);
            } else {
                digitLabels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
            }
            
            usePhotoKeys = DeviceUtils.isPhotoKeysEnabled(context);
            
            boolean keypadBlank = DeviceUtils.isKeypadBlank(context);
            configured = false;
            
            if (!configured) {
                // Title and cancel text share one typeface and colour. cancelView starts with the
                // layout's text and switches to "Delete" once digits are entered.
                Typeface lightTF = DeviceUtils.getTitleTypeface(context);
                TextView titleView = (TextView) findViewById(R.id.pin_title);
                titleView.setTypeface(lightTF);
                cancelView = (TextView) findViewById(R.id.cancel);
                cancelView.setTypeface(lightTF);
                cancelView.setOnClickListener(this);
                
                int loadedColor = DeviceUtils.getTitleColor(context);
                titleView.setTextColor(loadedColor);
                cancelView.setTextColor(loadedColor);
                // The extra Emergency text appears only when the key_etf preference and effects
                // are both on.
                if (PrefHelper.getBoolean(context, "key_etf", false) && DeviceUtils.isEffectsEnabled(context)) {
                    TextView textView = (TextView) findViewById(R.id.fac);
                    textView.setVisibility(View.VISIBLE);
                    textView.setTypeface(lightTF);
                    textView.setText("Emergency");
                    textView.setTextColor(DeviceUtils.getTitleColor(context));
                    textView.setOnClickListener(new View.OnClickListener() {
                    
                        @Override
                        public void onClick(View view) {
                            // When PhoneState.isIdle is false, only a toast is shown. Otherwise
                            // the lock is dismissed first and the activity is started with
                            // FLAG_ACTIVITY_NEW_TASK, which Android needs when the starting
                            // context is not an Activity. Any exception is logged and reported
                            // with the same toast.
                            if (PhoneState.isIdle(context)) {
                                try {
                                    listener.dismiss();
                                    context.startActivity(new Intent(Constants.FAC_ACTION)
                                                         .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DeviceUtils.showToast(context, context
                                                                  .getString(R.string.false_open_calculator_error));
                                }
                                
                            } else {
                                DeviceUtils.showToast(context, context
                                                              .getString(R.string.false_open_calculator_error));
                            }
                        }
                    });
                }
                
                // The photo pad needs both the effects setting and its own preference.
                usePhotoPad = DeviceUtils.isEffectsEnabled(context)
                            && DeviceUtils.isPhotoPadEnabled(context);
                if (usePhotoPad) {
                    // Build.VERSION.SDK is the API level as a string. The hardware layer gives the
                    // view its own offscreen buffer, so the DST_OUT drawing in dispatchDraw erases
                    // only this view's pixels.
                    if (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.HONEYCOMB) {
                        setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    
                    showPhotoBorder = PrefHelper.getBoolean(getContext(),
                                                        "show_photo_border", true);
                    
                    photoBorderColor = PrefHelper.getInt(getContext(),
                                                         "key_photo_border_color", Color.WHITE);
                    
                    // hide the regular keypad
                    findViewById(R.id.pin_group).setVisibility(View.INVISIBLE);
                    
                    // Each key photo is a square photoSize wide, so radius is half of it,
                    // truncated for odd sizes, and step adds photoSpacing between rings; for
                    // example, 140 and 36 pixels give radius 70 and step 176.
                    int photoSize = PrefHelper.dpToPx(context, 70f);
                    int photoSpacing = PrefHelper.dpToPx(context, 18f);
                    radius = photoSize / 2;
                    
                    if (usePhotoKeys) {
                        // Loads an optional photo for each digit i from the file path stored under
                        // PhotoKeys.PATH_KEYS[i]. An empty path, an unreadable file or a decode
                        // that returns null skips that digit, which keeps its plain ring. The
                        // stream is closed in the finally block even when decoding throws.
                        for (int i = 0; i < 10; i++) {
                            Bitmap bitmap;
                            try {
                                String photoPath = PrefHelper.getString(context,
                                                                      PhotoKeys.PATH_KEYS[i], "");
                                if (photoPath.equals("")) {
                                    continue;
                                } else {
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    FileInputStream fis;
                                    fis = new FileInputStream(photoPath);
                                    try {
                                        bitmap = BitmapFactory.decodeStream(
                                                     fis, null, opt);
                                    } finally {
                                        fis.close();
                                    }
                                    if (bitmap == null) {
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            
                            // Photos are scaled to exactly photoSize square before rounding, so
                            // drawDigitLabel can centre them using the width alone.
                            if (bitmap.getWidth() != photoSize || bitmap.getHeight() != photoSize) {
                                bitmap = Bitmap.createScaledBitmap(
                                             bitmap, photoSize, photoSize, true);
                            }
                            
                            bitmap = DeviceUtils.toRoundBitmap(bitmap, bitmap.getWidth());
                            photoCache.put("" + i, bitmap);
                        }
                    }
                    step = radius * 2 + photoSpacing;
                    strokeWidth = 2;
                    // Ring stroke width follows the screen density bucket: 3 for hdpi, 4 for
                    // xhdpi, 5 for xxhdpi and 7 for xxxhdpi. Only exact matches count, so any
                    // other density, such as 420 dpi, keeps the default of 2.
                    WindowManager wm = (WindowManager) context
                                       .getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    switch (dm.densityDpi) {
                        case DisplayMetrics.DENSITY_XXHIGH:
                            strokeWidth = 5;
                            break;
                        case DisplayMetrics.DENSITY_HIGH:
                            strokeWidth = 3;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            strokeWidth = 4;
                            break;
                        case DisplayMetrics.DENSITY_XXXHIGH:
                            strokeWidth = 7;
                            break;
                    }
                    
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(strokeWidth);
                    borderPaint.setColor(photoBorderColor);
                    borderPaint.setAntiAlias(true);
                    
                    // clearPaint gets the same stroke width as the visible rings, so the hole cut
                    // for each ring is as wide as the ring drawn over it.
                    clearPaint = new Paint();
                    clearPaint.setStyle(Paint.Style.STROKE);
                    clearPaint.setStrokeWidth(strokeWidth);
                    clearPaint.setAntiAlias(true);
                    
                    ringPaint.setColor(ringColor);
                    ringPaint.setStyle(Paint.Style.STROKE);
                    ringPaint.setStrokeWidth(strokeWidth);
                    ringPaint.setAntiAlias(true);
                    
                    int passwordColor = PrefHelper.getInt(getContext(), "key_password_color", Color.WHITE);
                    digitPaint.setAntiAlias(true);
                    digitPaint.setSubpixelText(true);
                    digitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    digitPaint.setTextAlign(Paint.Align.CENTER);
                    digitPaint.setColor(passwordColor);
                    digitPaint.setTextSize(PrefHelper.spToPx(context, 30));
                    
                    photoDigitPaint.setAntiAlias(true);
                    photoDigitPaint.setSubpixelText(true);
                    photoDigitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    photoDigitPaint.setTextAlign(Paint.Align.CENTER);
                    photoDigitPaint.setColor(passwordColor);
                    photoDigitPaint.setTextSize(PrefHelper.spToPx(context, 30));
                    // digitPaint draws keys without a photo and photoDigitPaint keys with one; the
                    // two differ only in typeface.
                    Typeface lightTypeface = DeviceUtils.getDigitTypeface(context);
                    Typeface regularTypeface = DeviceUtils.getLetterTypeface(context);
                    
                    digitPaint.setTypeface(lightTypeface);
                    photoDigitPaint.setTypeface(regularTypeface);
                    
                    letterPaint.setTypeface(regularTypeface);
                    
                    // digitOffset is a quarter of the digit line height, added to a key centre to
                    // set the baseline so the digit sits roughly centred on its ring. The cast
                    // applies to the ceiling before the integer division, so a height of 41.3
                    // becomes 42 and then 10.
                    Paint.FontMetrics fm = digitPaint.getFontMetrics();
                    digitOffset = ((int) Math.ceil(fm.bottom - fm.top) / 4);
                    
                    showLetters = true;
                    letterPaint.setAntiAlias(true);
                    letterPaint.setSubpixelText(true);
                    letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    letterPaint.setTextAlign(Paint.Align.CENTER);
                    letterPaint.setColor(passwordColor);
                    letterPaint.setTextSize(PrefHelper.spToPx(context, 9));
                    
                    // letterBaseY places the letter row below the digit baseline by twice the
                    // letter quarter-height plus letterGap; labelOffset is how far digits 2 to 9
                    // are lifted to make room for it.
                    Paint.FontMetrics lfm = letterPaint.getFontMetrics();
                    letterGap = PrefHelper.dpToPx(context, 10f);
                    letterOffset = ((int) Math.ceil(lfm.bottom - lfm.top) / 4);
                    labelOffset = PrefHelper.dpToPx(context, 5f);
                    letterBaseY = letterOffset * 2 + letterGap;
                }
            }
            
            // On the regular keypad, each ShapeView button reports through onClick. When photo
            // keys are on, the class-wide ShapeView.setDigitsHidden flag is set from keypadBlank
            // or randomKeypad. On a shuffled pad, each button is given digitLabels[i].
            if (!usePhotoPad) {
                for (int i = 0; i < buttonIds.length; i++) {
                    digitView = (ShapeView) findViewById(buttonIds[i]);
                    if (usePhotoKeys) {
                        digitView.setPhotoEnabled(true);
                        ShapeView.setDigitsHidden(keypadBlank || randomKeypad);
                    }
                    if (randomKeypad) {
                        digitView.setDigit(Integer.valueOf(digitLabels[i]));
                    }
                    digitView.setOnClickListener(this);
                }
            }
            
            // Initialize the indicator states.
            indicatorLayout = (LinearLayout) findViewById(R.id.pin_indicate);
            
            // Dots start in the normal state and are added in layout order, which is the order
            // that entered digits fill them.
            for (int aIndicatorId : indicatorIds) {
                ImageView indicatorView = (ImageView) findViewById(aIndicatorId);
                indicatorView.setImageResource(R.drawable.pin_normal);
                indicatorViews.add(indicatorView);
            }
            
            correctPin = PrefHelper.getString(context, "key_pin",
                                            "");
            // A six-character stored PIN adds two dots after the four from the layout, so six
            // digits are collected before comparing. The second new dot gets a margin of one dot
            // size on each side, and both are centred vertically.
            if (correctPin.length() == 6) {
                ImageView d0 = new ImageView(context);
                ImageView d1 = new ImageView(context);
                d0.setImageResource(R.drawable.pin_normal);
                d1.setImageResource(R.drawable.pin_normal);
                
                int indicateSize = getResources().getDimensionPixelSize(
                                       R.dimen.pin_indicate_size);
                LinearLayout.LayoutParams d0LP = new LinearLayout.LayoutParams(indicateSize,
                        indicateSize);
                
                d0LP.gravity = Gravity.CENTER_VERTICAL;
                LinearLayout.LayoutParams d1LP = new LinearLayout.LayoutParams(indicateSize,
                        indicateSize);
                
                d1LP.leftMargin = indicateSize;
                d1LP.rightMargin = indicateSize;
                d1LP.gravity = Gravity.CENTER_VERTICAL;
                
                indicatorLayout.addView(d0,
                                        d0LP);
                indicatorLayout.addView(d1,
                                        d1LP);
                indicatorViews.add(d0);
                indicatorViews.add(d1);
            }
        }
    }
    
    /**
     * Only the photo pad needs size data. The overlay is created on the first non-empty size and
     * kept across later changes. The grid centre and the overlay's destination rectangle are
     * recomputed each time; a 1080 by 1920 view gives the centre (540, 960).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (usePhotoPad) {
            if (w > 0 && h > 0) {
                if (overlayBitmap == null) {
                    overlayBitmap = Bitmap.createBitmap(1,
                                                        1, Bitmap.Config.ARGB_4444);
                    overlayBitmap.eraseColor(Color.BLACK);
                    srcRect = new Rect(0, 0,
                                       overlayBitmap.getWidth(),
                                       overlayBitmap.getHeight());
                }
                centerX = getWidth() / 2;
                centerY = getHeight() / 2;
                dstRect = new Rect(0, 0, getWidth(),
                                   getHeight());
            }
        }
    }
    
    /**
     * Sets how opaque the black overlay is, from 0 to 1, and redraws. The product is truncated, so
     * 0.5 gives alpha 127. Values of 0.5 and up also make dispatchDraw cut the rings out of the
     * overlay.
     */
    public final void setFadeAlpha(float alpha) {
    
        fadeAlpha = alpha;
        fadePaint.setAlpha((int) (alpha * 255));
        invalidate();
    }
    
    /**
     * Draws one key ring at (x, y) with the given paint. A key with a photo gets a filled disc and
     * a key without one gets an outline. The paint's style is set on every call, so a style left
     * by an earlier draw does not carry over.
     */
    private void drawDigitRing(float x, float y, float radius, Paint paint, String digitLabel,
                               Canvas canvas) {
    
        try {
            // 如果数字图片不为空并且设置不显示圆圈的话，就不显示圈儿了
            boolean showOnlyBitmap = photoCache
                                     .containsKey(digitLabel)
                                     && !showPhotoBorder;
                                     
            if (!showOnlyBitmap) { // filled ring over a photo, outline otherwise
                paint.setStyle(photoCache.containsKey(digitLabel) ? Paint.Style.FILL_AND_STROKE
                               : Paint.Style.STROKE);
                canvas.drawCircle(x, y, radius, paint);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Paints the photo pad before super.dispatchDraw, so child views such as the title, cancel
     * text and dots are drawn on top. Slot i sits where digit i sits on a phone keypad: 1 to 3 on
     * the row at centerY - step, 4 to 6 at centerY, 7 to 9 at centerY + step, and 0 alone at
     * centerY + 2 * step. The columns are at centerX - step, centerX and centerX + step.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    
        if (usePhotoPad) {
        
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                canvas.drawBitmap(overlayBitmap,
                                  srcRect, dstRect, fadePaint);
                
                // The first pass uses DST_OUT to erase the overlay under each ring: a whole disc
                // for keys with a photo, only the outline for the others. The xfermode is removed
                // afterwards, and the second pass draws the visible rings into the cleared areas.
                if (fadeAlpha >= 0.5f) {
                    clearPaint.setXfermode(clearXfermode);
                    drawDigitRing(centerX, centerY + step * 2, radius,
                                  clearPaint, digitLabels[0], canvas);
                    drawDigitRing(centerX - step, centerY - step,
                                  radius, clearPaint,
                                  digitLabels[1], canvas);
                    drawDigitRing(centerX, centerY - step, radius,
                                  clearPaint, digitLabels[2],
                                  canvas);
                    drawDigitRing(centerX + step, centerY - step,
                                  radius, clearPaint,
                                  digitLabels[3], canvas);
                    drawDigitRing(centerX - step, centerY, radius,
                                  clearPaint, digitLabels[4],
                                  canvas);
                    drawDigitRing(centerX, centerY, radius, clearPaint,
                                  digitLabels[5], canvas);
                    drawDigitRing(centerX + step, centerY, radius,
                                  clearPaint, digitLabels[6],
                                  canvas);
                    drawDigitRing(centerX - step, centerY + step,
                                  radius, clearPaint,
                                  digitLabels[7], canvas);
                    drawDigitRing(centerX, centerY + step, radius,
                                  clearPaint, digitLabels[8],
                                  canvas);
                    drawDigitRing(centerX + step, centerY + step,
                                  radius, clearPaint,
                                  digitLabels[9], canvas);
                    clearPaint.setXfermode(null);
                }
                
                // Visible ring pass; a key with a photo gets a translucent filled disc behind its
                // photo.
                drawDigitRing(centerX, centerY + step * 2, radius,
                              ringPaint, digitLabels[0], canvas);
                drawDigitRing(centerX - step, centerY - step, radius,
                              ringPaint, digitLabels[1], canvas);
                drawDigitRing(centerX, centerY - step, radius,
                              ringPaint, digitLabels[2], canvas);
                drawDigitRing(centerX + step, centerY - step, radius,
                              ringPaint, digitLabels[3], canvas);
                drawDigitRing(centerX - step, centerY, radius,
                              ringPaint, digitLabels[4], canvas);
                drawDigitRing(centerX, centerY, radius, ringPaint,
                              digitLabels[5], canvas);
                drawDigitRing(centerX + step, centerY, radius,
                              ringPaint, digitLabels[6], canvas);
                drawDigitRing(centerX - step, centerY + step, radius,
                              ringPaint, digitLabels[7], canvas);
                drawDigitRing(centerX, centerY + step, radius, ringPaint,
                              digitLabels[8], canvas);
                drawDigitRing(centerX + step, centerY + step, radius,
                              ringPaint, digitLabels[9], canvas);
                
                // highlight the pressed key
                if (pressedDigit != null && pressed
                    && (showPhotoBorder || !photoCache.containsKey(pressedDigit))) {
                    // pressedDigit is a label, so on a shuffled pad it is turned back into its
                    // slot index: if digitLabels starts with "7" and "7" was pressed, p becomes 0
                    // and the highlight goes to the bottom centre.
                    int p = Integer.valueOf(pressedDigit);
                    
                    if (randomKeypad) {
                        for (int i = 0; i < digitLabels.length; i++) {
                            if (pressedDigit.equals(digitLabels[i])) {
                                p = i;
                                break;
                            }
                        }
                    }
                    
                    switch (p) {
                        case 0:
                            highlightPos[0] = centerX;
                            highlightPos[1] = centerY + step * 2;
                            break;
                        case 1:
                            highlightPos[0] = centerX - step;
                            highlightPos[1] = centerY - step;
                            break;
                        case 2:
                            highlightPos[0] = centerX;
                            highlightPos[1] = centerY - step;
                            break;
                        case 3:
                            highlightPos[0] = centerX + step;
                            highlightPos[1] = centerY - step;
                            break;
                        case 4:
                            highlightPos[0] = centerX - step;
                            highlightPos[1] = centerY;
                            break;
                        case 5:
                            highlightPos[0] = centerX;
                            highlightPos[1] = centerY;
                            break;
                        case 6:
                            highlightPos[0] = centerX + step;
                            highlightPos[1] = centerY;
                            break;
                        case 7:
                            highlightPos[0] = centerX - step;
                            highlightPos[1] = centerY + step;
                            break;
                        case 8:
                            highlightPos[0] = centerX;
                            highlightPos[1] = centerY + step;
                            break;
                        case 9:
                            highlightPos[0] = centerX + step;
                            highlightPos[1] = centerY + step;
                            break;
                    }
                    clearPaint.setXfermode(clearXfermode);
                    clearPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(highlightPos[0], highlightPos[1], radius,
                                      clearPaint);
                    clearPaint.setXfermode(null);
                    
                    ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    ringPaint.setColor(highlightColor);
                    canvas.drawCircle(highlightPos[0], highlightPos[1], radius,
                                      ringPaint);
                }
            }
            // Photos, digits and letters are drawn even when the overlay is missing or recycled.
            // Each y passed is the slot's row centre plus digitOffset minus labelOffset, which
            // drawDigitLabel partly undoes for photos and for 0 and 1.
            drawDigitLabel(canvas, digitLabels[0], centerX,
                           centerY + digitOffset + step * 2 - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[1], centerX - step, centerY + digitOffset
                           - step - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[2], centerX, centerY + digitOffset - step
                           - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[3], centerX + step, centerY + digitOffset
                           - step - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[4], centerX - step, centerY + digitOffset
                           - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[5], centerX, centerY + digitOffset
                           - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[6], centerX + step, centerY + digitOffset
                           - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[7], centerX - step, centerY + digitOffset
                           + step - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[8], centerX, centerY + digitOffset + step
                           - labelOffset, letterPaint);
            drawDigitLabel(canvas, digitLabels[9], centerX + step, centerY + digitOffset
                           + step - labelOffset, letterPaint);
        }
        
        super.dispatchDraw(canvas);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    
        // Frees the overlay and every cached photo bitmap, logging any failure while recycling,
        // and then drops the photo map itself, leaving photoCache null.
        super.onDetachedFromWindow();
        
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        
        try {
            for (int i = 0; i < 10; i++) {
                String key = "" + i;
                if (photoCache.containsKey(key)) {
                    Bitmap b = photoCache.get(key);
                    b.recycle();
                    photoCache.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (photoCache != null) {
            photoCache.clear();
            photoCache = null;
        }
    }
    
    /**
     * Draw the digit in a pin's soft or hard key.
     *
     * @param canvas the canvas to draw on.
     * @param digit the digit of pin key.
     * @param cx the original point x of digit.
     * @param cy the original point y of digit.
     * @param letterPaint the paint for the letters below the digit.
     */
    private void drawDigitLabel(Canvas canvas, String digit, float cx, float cy, Paint letterPaint) {
    
        // A label that is not a number throws here; the exception is caught and logged, and
        // nothing more is drawn for that key.
        try {
            // 得到每个按钮上的数字
            int digitInt = Integer.valueOf(digit);
            boolean photoTheme = false;
            
            Bitmap bitmap = photoCache.get(digit);
            if (bitmap != null) {
                // Since cy is the row centre plus digitOffset minus labelOffset, dialY +
                // labelOffset is the row centre minus half the photo width. With row centre 960
                // and width 140, the photo's top is at 890 and it covers the ring exactly; the
                // border circle is centred on the row centre too.
                float dialY = ((cy - digitOffset) - bitmap.getWidth() / 2);
                float photoX = cx - bitmap.getWidth() / 2;
                // Half alpha marks the photo of the key under the finger; pressedDigit is compared
                // as a label.
                imagePaint
                .setAlpha((pressedDigit != null && digit.equals(pressedDigit)) ? 128
                          : 255);
                canvas.drawBitmap(bitmap, photoX, dialY + labelOffset, imagePaint);
                if (showPhotoBorder) {
                    canvas.drawCircle(cx,
                                      dialY + bitmap.getWidth() / 2 + labelOffset,
                                      bitmap.getWidth() / 2, borderPaint);
                }
                photoTheme = true;
            }
            // Digits 0 and 1 have no letters, so they drop by labelOffset back to the centred
            // baseline; digits 2 to 9 stay lifted, with their letters letterBaseY below.
            canvas.drawText(digit, cx, cy + (digitInt > 1 ? 0 : labelOffset),
                            photoTheme ? photoDigitPaint : digitPaint);
            
            if (showLetters) {
                if (digitInt > 1) {
                    canvas.drawText(letterGroups[digitInt - 2], cx, cy + letterBaseY,
                                    letterPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Receives the unlock and launch actions; delayedUnlock clears it after use, so each call to
     * setListener drives at most one unlock.
     */
    RootView listener;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    
        // Hit-tests the photo pad and enters a digit on release. Touch-down selects a key only
        // inside the grid's bounding box and only when the point falls in a ring's band. A miss
        // goes to the superclass, and later events of that gesture reach this view only if that
        // call returns true. Up and cancel both commit the selected digit, in steps that mirror
        // onClick.
        try {
            final float x = event.getX();
            final float y = event.getY();
            // Box around all ten rings, from the left column's left edge to the right column's
            // right edge and from the top row's top edge to the bottom of the 0 key. With centre
            // (540, 960), radius 70 and step 176, it spans x 294 to 786 and y 714 to 1382.
            int left = centerX - step - radius;
            int right = centerX + step + radius;
            int top = centerY - step - radius;
            int bottom = centerY + step * 2 + radius;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // reject touches outside of the digit boundries; the ring grid is only drawn,
                    // and touched, on the photo keypad
                    if (usePhotoPad &&
                        x > left &&
                        x < right &&
                        y > top &&
                        y < bottom) {
                    
                        // Centre column: a point within radius of centerX is tested row by row,
                        // and the top-row test needs no lower bound because y is already below
                        // top. Points between rings match nothing, and pressedDigit stays null.
                        if (x >= centerX - radius && x <= centerX + radius) {
                            if (y <= centerY - step + radius) {
                                pressedDigit = digitLabels[2];
                            } else if (y >= centerY + step * 2 - radius) {
                                pressedDigit = digitLabels[0];
                            } else if (y >= centerY - radius && y <= centerY + radius) {
                                pressedDigit = digitLabels[5];
                            } else if (y >= centerY + step - radius && y <= centerY + step + radius) {
                                pressedDigit = digitLabels[8];
                            }
                        } else if ((x <= left + radius * 2) || (x >= right - radius * 2)) {
                            boolean isLeft = x <= left + radius * 2;
                            if (y <= top + radius * 2) {
                                pressedDigit = isLeft ? digitLabels[1]
                                               : digitLabels[3];
                            } else if (y >= centerY + step - radius && y <= centerY + step + radius) {
                                pressedDigit = isLeft ? digitLabels[7]
                                               : digitLabels[9];
                            } else if (y >= centerY - step && y <= centerY + step) {
                                pressedDigit = isLeft ? digitLabels[4]
                                               : digitLabels[6];
                            }
                        }
                        // Consuming the down event keeps the rest of the gesture coming here,
                        // where up or cancel commits the key.
                        if (pressedDigit != null) {
                            pressed = true;
                            invalidate();
                            
                            return true;
                        }
                    }
                    
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (pressed) {
                    
                        pressed = false;
                        
                        // pressedDigit is always set while pressed is true, so valueOf yields the
                        // label itself.
                        String digit = String.valueOf(pressedDigit);
                        // Appends only while dots remain; once the entry is full, further releases
                        // leave it unchanged but re-run the comparison below.
                        if (enteredCount < indicatorViews.size()) {
                            cancelView.setText("Delete");
                            enteredPin.append(digit);
                            enteredCount++;
                        }
                        
                        // A full entry that differs starts the shake, and the shake's end clears
                        // the entry through onAnimationEnd. A match posts delayedUnlock 200 ms
                        // later; removing any pending copy first keeps at most one queued.
                        if (enteredCount >= indicatorViews.size()) {
                            // 密码验证完毕
                            if (!enteredPin.toString().equals(correctPin)) {
                                shakeIndicators();
                            } else {
                                removeCallbacks(delayedUnlock);
                                postDelayed(delayedUnlock, 200);
                            }
                        }
                        
                        // Marks the dot for the newest digit; when the entry is already full, this
                        // marks the last dot again.
                        if (enteredCount > 0) {
                            indicatorViews.get(enteredCount - 1).setImageResource(
                                R.drawable.pin_press);
                            if (hapticFeedback) {
                                animateKeyPress(context, indicatorViews.get(enteredCount - 1));
                            }
                        }
                        invalidate();
                        pressedDigit = null;
                        return true;
                    }
                    
                    break;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * Listen the click on the number.
     */
    @Override
    public void onClick(View v) {
    
        // Handles the ShapeView buttons and the cancel text. On a shuffled pad, button i enters
        // digitLabels[i], the digit it was given in onFinishInflate; otherwise it enters its own
        // digit. The entry, comparison and dot updates below mirror the release branch of
        // onTouchEvent.
        String pass = "0";
        switch (v.getId()) {
            case R.id.pin_btn0:
                pass = randomKeypad ? digitLabels[0] : "0";
                break;
            case R.id.pin_btn1:
                pass = randomKeypad ? digitLabels[1] : "1";
                break;
            case R.id.pin_btn2:
                pass = randomKeypad ? digitLabels[2] : "2";
                break;
            case R.id.pin_btn3:
                pass = randomKeypad ? digitLabels[3] : "3";
                break;
            case R.id.pin_btn4:
                pass = randomKeypad ? digitLabels[4] : "4";
                break;
            case R.id.pin_btn5:
                pass = randomKeypad ? digitLabels[5] : "5";
                break;
            case R.id.pin_btn6:
                pass = randomKeypad ? digitLabels[6] : "6";
                break;
            case R.id.pin_btn7:
                pass = randomKeypad ? digitLabels[7] : "7";
                break;
            case R.id.pin_btn8:
                pass = randomKeypad ? digitLabels[8] : "8";
                break;
            case R.id.pin_btn9:
                pass = randomKeypad ? digitLabels[9] : "9";
                break;
            case R.id.cancel: {
                // Cancel doubles as delete. With nothing entered, it switches a parent ViewPager
                // to page 1 and otherwise does nothing. With digits entered, it removes the last
                // one, resets that dot and restores the cancel label once the entry is empty.
                if (enteredCount == 0) {
                    ViewParent parent = getParent();
                    if (parent instanceof android.support.v4.view.ViewPager) {
                    
                        android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) parent;
                        viewPager.setCurrentItem(1);
                    }
                    return;
                }
                enteredPin.deleteCharAt(enteredPin.length() - 1);
                indicatorViews.get(enteredCount - 1).setImageResource(
                    R.drawable.pin_normal);
                enteredCount--;
                if (enteredCount == 0 && cancelView != null) {
                    cancelView.setText(R.string.cancel);
                }
                return;
            }
        }
        
        // Appends only while dots remain, so enteredPin never grows past indicatorViews.size().
        if (enteredCount < indicatorViews.size()) {
            enteredPin.append(pass);
            enteredCount++;
        }
        
        if (enteredCount >= indicatorViews.size()) {
            if (!enteredPin.toString().equals(correctPin)) {
                shakeIndicators();
            } else {
                removeCallbacks(delayedUnlock);
                postDelayed(delayedUnlock, 200);
            }
        }
        
        if (enteredCount > 0) {
            indicatorViews.get(enteredCount - 1).setImageResource(R.drawable.pin_press);
            if (hapticFeedback) {
                animateKeyPress(context, indicatorViews.get(enteredCount - 1));
            }
            if (cancelView != null) {
                cancelView.setText("Delete");
            }
        }
    }
    
    /**
     * These flags choose the action run on a successful unlock; delayedUnlock checks camera, then
     * calculator, alarm and notification, so the earliest flag set wins.
     */
    public final void setCameraPending(boolean set) {
    
        this.cameraPending = set;
    }
    
    public final void setCalculatorPending(boolean set) {
    
        this.calculatorPending = set;
    }
    
    public final void setAlarmPending(boolean set) {
    
        this.alarmPending = set;
    }
    
    /**
     * Clears the camera, calculator and alarm flags; notificationPending changes only through its
     * own setter.
     */
    public final void resetStates() {
    
        this.cameraPending = false;
        this.calculatorPending = false;
        this.alarmPending = false;
    }
    
    public final void setNotificationPending(boolean set) {
    
        this.notificationPending = set;
    }
    
    /**
     * Starts the shake on the dot row. The animation is loaded, and given this class as listener,
     * only on the first wrong entry. Later wrong entries restart it only after the previous shake
     * has ended, so wrong entries during a shake do not restart it.
     */
    private void shakeIndicators() {
    
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(context,
                             R.anim.shake);
            shakeAnimation.setAnimationListener(this);
            indicatorLayout.startAnimation(shakeAnimation);
        } else {
            if (shakeAnimation.hasEnded()) {
                indicatorLayout.startAnimation(shakeAnimation);
            }
        }
    }
    
    /**
     * Runs 200 ms after a correct entry. Opening the camera also dismisses the lock, while each
     * other action calls only its own listener method; without a listener nothing happens.
     */
    private Runnable delayedUnlock = new Runnable() {
    
        @Override
        public void run() {
        
            if (listener != null) {
                if (cameraPending) {
                    listener.openCamera(null);
                    listener.dismiss();
                } else if (calculatorPending) {
                    listener.openCalculator();
                } else if (alarmPending) {
                    listener.openAlarm();
                } else if (notificationPending) {
                    listener.launchSelectedNotification();
                } else {
                    listener.dismiss();
                }
                listener = null;
            }
        }
    };
    
    /**
     * Plays the key-press animations on one dot, starting cycle_out and then cycle_in; any failure
     * to load or start them is logged. These animations have no listener, so their end never
     * clears the entry.
     */
    private static void animateKeyPress(Context context, View view) {
    
        try {
            Animation cycleOut = AnimationUtils.loadAnimation(context,
                                       R.anim.cycle_out);
            
            Animation cycleIn = AnimationUtils.loadAnimation(context,
                                     R.anim.cycle_in);
            
            view.startAnimation(cycleOut);
            view.startAnimation(cycleIn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
    
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
    
        // Runs when the shake ends: empties the entry, resets every dot, including the two added
        // for six-digit PINs, and restores the cancel label, ready for a new attempt.
        enteredCount = 0;
        enteredPin.delete(0, enteredPin.length());
        for (ImageView v : indicatorViews) {
            v.setImageResource(R.drawable.pin_normal);
        }
        if (cancelView != null) {
            cancelView.setText(R.string.cancel);
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    
    }
    
    /**
     * Without a listener, a correct entry does nothing. delayedUnlock nulls it after one use, so
     * it has to be set again before the next unlock; the Emergency text also calls it.
     */
    public final void setListener(RootView listener) {
    
        this.listener = listener;
    }
}
