/*
 * The constructor builds a header (prompt, PIN dots, message and forgot link) and an input panel
 * that stacks the keypad and the pattern view in one frame, then calls reset to pick the style and
 * mode. Each start method sets style and mode and calls startStep, which clears the input, the
 * first entry and the style-change flag, and shows the right input. Both inputs feed onEntered:
 * the PIN after its fourth digit, and the pattern as a digit string when the finger lifts.
 * onEntered checks against AppPrefs when verifying, or holds the first entry and saves on a
 * matching second. Input is open only while inputEnabled is set and lockedOut is not, as
 * updateInputState works out.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.gallery.activity.SetSecurityActivity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ImageActions;
import app.gallery.imageops.LockManager;
import app.theme.Theme;
import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

/**
 * Password entry for the privacy lock, in the lock style of AppPrefs: a 4-digit PIN on a number
 * pad (style 1, stored as the safe number password) or a pattern over 3x3 dots (style 0, stored
 * as the password; the dots are numbered 0-8 row by row).
 * <p>
 * It either verifies an entry against the stored password, or sets a new one, entered twice
 * alike. Without a call to a start method it verifies when a password of the current style
 * exists and sets one otherwise. A verifying view offers "forgot password" when a security
 * question is set, and counts each wrong entry towards {@link LockManager}'s lock-out.
 */
public class LockView extends LinearLayout {
    private static final int STYLE_PATTERN = 0;
    private static final int STYLE_NUMBER = 1;
    private static final int PIN_LENGTH = 4;
    /**
     * The shortest pattern accepted when setting a password; verifying compares an entry of any
     * length.
     */
    private static final int MIN_PATTERN_DOTS = 4;
    private static final int ERROR_COLOR = 0xFFE53935;

    private static final int MODE_VERIFY = 0;
    private static final int MODE_SET = 1;

    private final LinearLayout headerPanel;
    private final FrameLayout inputPanel;
    private final TextView promptView;
    private final DotsView dotsView;
    private final TextView messageView;
    private final TextView forgotView;
    private final LinearLayout keypad;
    /**
     * The keypad's tappable keys, without the blank cell, so updateInputState can enable or
     * disable them together.
     */
    private final List<View> keys = new ArrayList<>();
    private final PatternView patternView;
    private final Theme theme;

    private LockListener lockListener;
    /**
     * Either MODE_VERIFY or MODE_SET. It is chosen by reset or a start method, and no entry ever
     * changes it.
     */
    private int mode;
    /** The lock style the current step uses. */
    private int style;
    /** Set-other: the new password's style becomes the lock style once saved. */
    private boolean changeStyleOnSave;
    /** Set mode: the first of the two entries, null before it. */
    private String firstEntry;
    /**
     * The digits typed so far, never more than PIN_LENGTH; pattern entries don't use it.
     */
    private final StringBuilder pin = new StringBuilder();
    private boolean inputEnabled = true;
    /**
     * Set only by showLockTime. It is kept apart from inputEnabled so that a lock-out ending
     * doesn't reopen input the screen closed, and the other way round.
     */
    private boolean lockedOut;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme is read once, so later theme changes don't recolor this view.
        theme = ThemeManager.getInstance().getTheme();
        setOrientation(VERTICAL);

        headerPanel = new LinearLayout(context);
        headerPanel.setOrientation(VERTICAL);
        headerPanel.setGravity(Gravity.CENTER);
        int padding = dp(24);
        headerPanel.setPadding(padding, padding, padding, dp(8));

        promptView = createText(18, theme.getTextColor());
        headerPanel.addView(promptView, wrap());

        dotsView = new DotsView(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16));
        dotsParams.topMargin = dp(16);
        headerPanel.addView(dotsView, dotsParams);

        messageView = createText(14, theme.getContentColor());
        // One reserved line keeps the header's height steady, so the layout doesn't jump when a
        // message appears or clears.
        messageView.setMinLines(1);
        LayoutParams messageParams = wrap();
        messageParams.topMargin = dp(12);
        headerPanel.addView(messageView, messageParams);

        forgotView = createText(14, theme.getLinkColor());
        forgotView.setText(R.string.lock_forgot_password);
        forgotView.setPadding(dp(8), dp(8), dp(8), dp(8));
        forgotView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetSecurityActivity.startCheck(getContext());
            }
        });
        headerPanel.addView(forgotView, wrap());

        inputPanel = new FrameLayout(context);
        keypad = createKeypad(context);
        // The keypad and the pattern view fill the same frame, and startStep makes exactly one of
        // them visible.
        inputPanel.addView(keypad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        patternView = new PatternView(context);
        inputPanel.addView(patternView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        addView(headerPanel);
        addView(inputPanel);
        // The view is in portrait until setLandscape(true) is called.
        setLandscape(false);
        // reset reads AppPrefs, so constructing the view already picks verify or set.
        reset();
    }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Clears the input and goes back to the starting mode: verify when a password of the current
     * lock style exists, set one otherwise.
     */
    public void reset() {
        // Any stored style other than STYLE_NUMBER, including an unknown value, counts as the
        // pattern.
        style = AppPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
        // An empty or missing password of that style leaves nothing to verify against, so a new
        // one is asked for.
        mode = TextUtils.isEmpty(getStoredPassword(style)) ? MODE_SET : MODE_VERIFY;
        startStep();
    }

    /**
     * Asks for the current password of the current lock style.
     */
    public void startVerify() {
        style = AppPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
        mode = MODE_VERIFY;
        startStep();
    }

    /**
     * Asks for a new password of the current lock style, twice.
     */
    public void startSetPassword() {
        style = AppPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
        mode = MODE_SET;
        startStep();
    }

    /**
     * Asks for a new password of the other lock style (a PIN while the pattern is in use, and the
     * other way round), twice; once saved, that style becomes the lock style.
     */
    public void startSetOtherPassword() {
        // The test is reversed here, so the new style is the one not in use.
        style = AppPrefs.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_PATTERN : STYLE_NUMBER;
        mode = MODE_SET;
        startStep();
        // This is set after startStep, which clears the flag, so this order keeps it true for the
        // coming save.
        changeStyleOnSave = true;
    }

    /**
     * Says the entered password was wrong.
     */
    public void showInputError() {
        showMessage(getContext().getString(R.string.lock_wrong_password), true);
        // The drawn pattern keeps ERROR_COLOR until the next touch, while the PIN dots have no
        // such mark.
        patternView.setError(true);
    }

    /**
     * Shows the wrong-password lock-out: while time (ms) is left, input is closed and the seconds
     * left show; 0 opens it again.
     */
    public void showLockTime(long time) {
        lockedOut = time > 0;
        if (lockedOut) {
            // Rounds up to whole seconds, so 1 ms left shows 1 and 1001 ms shows 2.
            int seconds = (int) ((time + 999) / 1000);
            showMessage(getContext().getString(R.string.lock_try_again_later, seconds), true);
        } else {
            // Clearing at 0 also removes a wrong-password message that is still shown.
            showMessage(null, false);
        }
        updateInputState();
    }

    /**
     * Opens or closes the input (e.g. closed while the screen is off).
     */
    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        updateInputState();
    }

    /**
     * Landscape puts the prompt beside the input, portrait above it.
     */
    public void setLandscape(boolean landscape) {
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        if (landscape) {
            // Equal weights over a width of 0 split the width in half between the prompt and the
            // input.
            headerPanel.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            inputPanel.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        } else {
            headerPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // In portrait the header takes its own height and the input panel gets all the rest.
            inputPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private void startStep() {
        firstEntry = null;
        changeStyleOnSave = false;
        clearInput();
        showMessage(null, false);
        // The PIN dots show only for the number style; the pattern view shows its own progress.
        keypad.setVisibility(style == STYLE_NUMBER ? VISIBLE : GONE);
        patternView.setVisibility(style == STYLE_NUMBER ? GONE : VISIBLE);
        dotsView.setVisibility(style == STYLE_NUMBER ? VISIBLE : GONE);
        // The forgot link shows only while verifying, and only when a security question exists to
        // check against.
        forgotView.setVisibility(mode == MODE_VERIFY && ImageActions.hasSecurityQuestion() ? VISIBLE : GONE);
        updatePrompt();
    }

    private void updatePrompt() {
        int text;
        if (mode == MODE_VERIFY) {
            text = style == STYLE_NUMBER ? R.string.lock_enter_pin : R.string.lock_enter_pattern;
        } else if (firstEntry == null) {
            text = style == STYLE_NUMBER ? R.string.lock_new_pin : R.string.lock_new_pattern;
        } else {
            text = style == STYLE_NUMBER ? R.string.lock_confirm_pin : R.string.lock_confirm_pattern;
        }
        promptView.setText(text);
    }

    private void clearInput() {
        pin.setLength(0);
        dotsView.setCount(0);
        patternView.clear();
    }

    private void showMessage(String message, boolean error) {
        messageView.setText(message);
        messageView.setTextColor(error ? ERROR_COLOR : theme.getContentColor());
    }

    private void updateInputState() {
        boolean enabled = inputEnabled && !lockedOut;
        for (View key : keys) {
            key.setEnabled(enabled);
        }
        keypad.setAlpha(enabled ? 1f : 0.4f);
        patternView.setEnabled(enabled);
        patternView.setAlpha(enabled ? 1f : 0.4f);
    }

    private void onDigit(char digit) {
        // Taps after the fourth digit are ignored; reaching four submits once.
        if (pin.length() >= PIN_LENGTH) {
            return;
        }
        pin.append(digit);
        dotsView.setCount(pin.length());
        if (pin.length() == PIN_LENGTH) {
            onEntered(pin.toString());
        }
    }

    private void onDelete() {
        // Delete does nothing on an empty PIN.
        if (pin.length() > 0) {
            pin.setLength(pin.length() - 1);
            dotsView.setCount(pin.length());
        }
    }

    /**
     * A whole PIN or pattern was entered.
     */
    private void onEntered(String entry) {
        if (mode == MODE_VERIFY) {
            // The entry is compared with the password of this step's style, read fresh from
            // AppPrefs for each entry.
            if (entry.equals(getStoredPassword(style))) {
                // On success the mode stays verify, so a further entry would be checked again.
                clearInput();
                showMessage(null, false);
                if (lockListener != null) {
                    lockListener.onInputSuccess();
                }
            } else {
                // Only the PIN is cleared; the pattern stays drawn and marked wrong until the next
                // touch.
                pin.setLength(0);
                dotsView.setCount(0);
                showInputError();
                if (lockListener != null) {
                    lockListener.onInputFailed();
                }
                // Every wrong entry counts in LockManager, whether or not a listener is set.
                LockManager.getInstance().addFailure();
            }
            return;
        }
        // Short patterns are refused before they can become the first entry. firstEntry is kept,
        // so a short confirmation still leaves the first one standing. A PIN always has four
        // digits here, so only patterns reach this check.
        if (style == STYLE_PATTERN && entry.length() < MIN_PATTERN_DOTS) {
            showMessage(getContext().getString(R.string.lock_pattern_too_short), true);
            patternView.setError(true);
            return;
        }
        if (firstEntry == null) {
            firstEntry = entry;
            clearInput();
            showMessage(null, false);
            updatePrompt();
        } else if (firstEntry.equals(entry)) {
            firstEntry = null;
            clearInput();
            showMessage(null, false);
            if (style == STYLE_NUMBER) {
                AppPrefs.getInstance().setSafeNumberPassword(entry);
            } else {
                AppPrefs.getInstance().setPassword(entry);
            }
            // Only the set-other flow switches the lock style; a plain set keeps it.
            if (changeStyleOnSave) {
                AppPrefs.getInstance().setLockStyle(style);
            }
            if (lockListener != null) {
                lockListener.onSaveSuccess();
            }
        } else {
            // A mismatch drops the first entry too, so the user starts over at the new-password
            // prompt.
            firstEntry = null;
            pin.setLength(0);
            dotsView.setCount(0);
            patternView.setError(true);
            updatePrompt();
            showMessage(getContext().getString(style == STYLE_NUMBER ? R.string.lock_pin_mismatch : R.string.lock_pattern_mismatch), true);
        }
    }

    private static String getStoredPassword(int style) {
        // The PIN and the pattern are kept under separate preferences, and saving one never clears
        // the other.
        return style == STYLE_NUMBER ? AppPrefs.getInstance().getSafeNumberPassword() : AppPrefs.getInstance().getPassword();
    }

    private LinearLayout createKeypad(Context context) {
        LinearLayout pad = new LinearLayout(context);
        pad.setOrientation(VERTICAL);
        pad.setPadding(dp(24), dp(8), dp(24), dp(24));
        // Twelve cells fill four rows of three; null is the blank cell left of 0, and "del" is the
        // delete key.
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", null, "0", "del"};
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // A new row begins at every third label, so row is never null when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                pad.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
            final String label = labels[i];
            View key;
            if (label == null) {
                key = new View(context);
            } else if ("del".equals(label)) {
                ImageView deleteKey = new ImageView(context);
                deleteKey.setScaleType(ImageView.ScaleType.CENTER);
                Drawable icon = AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_clear_material);
                if (icon != null) {
                    icon = DrawableCompat.wrap(icon.mutate());
                    DrawableCompat.setTint(icon, theme.getIconColor());
                    deleteKey.setImageDrawable(icon);
                }
                deleteKey.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDelete();
                    }
                });
                key = deleteKey;
            } else {
                TextView digitKey = createText(26, theme.getTextColor());
                digitKey.setText(label);
                digitKey.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each digit key passes its label's single character, so the PIN string
                        // holds these characters.
                        onDigit(label.charAt(0));
                    }
                });
                key = digitKey;
            }
            // The blank cell gets no ripple and isn't in keys, so it is never enabled or disabled.
            if (label != null) {
                key.setBackground(new RippleDrawable(ColorStateList.valueOf(theme.isNightMode() ? 0x33FFFFFF : 0x33000000), null, null));
                keys.add(key);
            }
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        return pad;
    }

    private TextView createText(float sizeSp, int color) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        return textView;
    }

    private static LayoutParams wrap() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rounds to whole pixels: 24 dp at density 2.75 gives 66 px.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * One circle per PIN digit, filled for the digits entered.
     */
    private class DotsView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int count;

        DotsView(Context context) {
            super(context);
            paint.setStrokeWidth(dp(1.5f));
        }

        void setCount(int count) {
            this.count = count;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = dp(12);
            // The width fits four 12 dp circles with three 16 dp gaps, 96 dp in all; the height
            // follows the 16 dp the header's params give it.
            setMeasuredDimension(PIN_LENGTH * size + (PIN_LENGTH - 1) * dp(16), resolveSize(size, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = dp(12);
            // The radius leaves room for the stroke, so outlined circles stay inside their 12 dp
            // cell: 6 - 1.5 gives 4.5 dp.
            float radius = size / 2f - paint.getStrokeWidth();
            float cy = getHeight() / 2f;
            for (int i = 0; i < PIN_LENGTH; i++) {
                // The centres step by 28 dp: 6, 34, 62 and 90 dp.
                float cx = size / 2f + i * (size + dp(16));
                if (i < count) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(theme.getAccentColor());
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(theme.getHintColor());
                }
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }

    /**
     * Nine dots the finger connects; the pattern is the string of dot numbers (0-8, row by row) in
     * the order reached. A dot passed over between two chosen ones is taken too.
     */
    private class PatternView extends View {
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Dot indexes in the order reached, with no repeats, because addDotAt skips dots already
         * chosen.
         */
        private final List<Integer> path = new ArrayList<>();
        private final float[] centerX = new float[9];
        private final float[] centerY = new float[9];
        private float cellSize;
        private float touchX;
        private float touchY;
        private boolean drawing;
        private boolean error;

        PatternView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeWidth(dp(4));
        }

        void clear() {
            path.clear();
            drawing = false;
            error = false;
            invalidate();
        }

        /**
         * Shows the drawn pattern in the error color until the next touch.
         */
        void setError(boolean error) {
            this.error = error;
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The grid is a centred square of 85% of the shorter side. For a 400x600 view the side
            // is 340, left is 30 and top is 130, so dot 4 sits at (200, 300).
            float side = Math.min(w, h) * 0.85f;
            cellSize = side / 3f;
            float left = (w - side) / 2f;
            float top = (h - side) / 2f;
            for (int i = 0; i < 9; i++) {
                centerX[i] = left + cellSize * (i % 3 + 0.5f);
                centerY[i] = top + cellSize * (i / 3 + 0.5f);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A disabled pattern takes no touch, so no entry can start during a lock-out or while
            // the input is closed.
            if (!isEnabled()) {
                return false;
            }
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch replaces any earlier pattern and clears its error mark and
                    // message.
                    path.clear();
                    error = false;
                    drawing = true;
                    showMessage(null, false);
                    addDotAt(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    addDotAt(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                    drawing = false;
                    // A lift that never reached a dot submits nothing.
                    if (!path.isEmpty()) {
                        StringBuilder entry = new StringBuilder();
                        for (int dot : path) {
                            entry.append(dot);
                        }
                        onEntered(entry.toString());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the path without submitting.
                    clear();
                    break;
                default:
                    break;
            }
            // Redrawing after every event lets the trailing line follow the finger.
            invalidate();
            return true;
        }

        private void addDotAt(float x, float y) {
            // A dot counts as hit within 35% of a cell from its centre. Hit circles 0.7 cells wide
            // never overlap, so one event adds at most one dot and its middle.
            float hitRadius = cellSize * 0.35f;
            for (int i = 0; i < 9; i++) {
                // Chosen dots are skipped, so a finger crossing one again adds nothing.
                if (path.contains(i)) {
                    continue;
                }
                float dx = x - centerX[i];
                float dy = y - centerY[i];
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    if (!path.isEmpty()) {
                        int last = path.get(path.size() - 1);
                        // The dot halfway between two dots of a row, column or diagonal.
                        if ((last / 3 + i / 3) % 2 == 0 && (last % 3 + i % 3) % 2 == 0) {
                            // Even sums of rows and of columns mean a dot lies between the two. 0
                            // then 8 has rows 0+2 and columns 0+2, so 4 is added first. 0 then 5
                            // has rows 0+1, so nothing is added.
                            int middle = (last + i) / 2;
                            if (!path.contains(middle)) {
                                path.add(middle);
                            }
                        }
                    }
                    path.add(i);
                    return;
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The error color applies to the lines and the chosen dots alike.
            int activeColor = error ? ERROR_COLOR : theme.getAccentColor();
            linePaint.setColor(activeColor);
            for (int i = 1; i < path.size(); i++) {
                int from = path.get(i - 1);
                int to = path.get(i);
                canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], linePaint);
            }
            // While the finger is down, a line trails from the last dot to the finger.
            if (drawing && !path.isEmpty()) {
                int last = path.get(path.size() - 1);
                canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
            }
            // Dots have a radius of 8% of a cell, and chosen ones are 1.5 times that.
            float radius = cellSize * 0.08f;
            for (int i = 0; i < 9; i++) {
                boolean chosen = path.contains(i);
                dotPaint.setColor(chosen ? activeColor : theme.getHintColor());
                canvas.drawCircle(centerX[i], centerY[i], chosen ? radius * 1.5f : radius, dotPaint);
            }
        }
    }
}
