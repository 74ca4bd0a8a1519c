/*
 * An edit text that shows a tinted clear icon at its right edge while it has focus and holds text,
 * and empties the text when that icon is tapped. The view registers itself as its own touch, focus
 * and text listener, so the overridden setters only store the caller's listeners, which it calls
 * after its own handling.
 */
package com.zensatia.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ClearEditText extends AppCompatEditText
        implements TextWatcher,
        View.OnTouchListener,
        View.OnFocusChangeListener {

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // public methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setCancelDrawableResource(int resource) {
        // Reloading also hides the icon until the next focus or text change.
        cancelDrawableResource = resource;
        loadClearIcon();
    }

    private int cancelDrawableResource = android.R.drawable.ic_menu_close_clear_cancel;
    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    private void init() {
        loadClearIcon();
        // Goes through super because this class's own setters only store a delegate.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void loadClearIcon() {
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), cancelDrawableResource));
        // Tints the icon with the hint colors so it matches the hint text.
        DrawableCompat.setTintList(clearIcon, getHintTextColors());
        // setCompoundDrawables needs preset bounds, so the intrinsic size is applied here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        final Drawable icon = visible ? clearIcon : null;
        setCompoundDrawables(null, null, icon, null);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (focusChangeListener != null)
            focusChangeListener.onFocusChange(v, hasFocus);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        // The hit zone is the icon's width to the left of the right padding: width 600, padding 20
        // and a 48 px icon take any x above 532.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText(null);
            }
            // Every event in the zone is consumed, but the text and error clear only on ACTION_UP.
            return true;
        }
        // Outside the zone the caller's listener decides; with none, false lets the edit text
        // handle the touch itself.
        return touchListener != null && touchListener.onTouch(v, event);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        this.focusChangeListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
    }
}
