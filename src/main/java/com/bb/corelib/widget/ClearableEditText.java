package com.bb.corelib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.bb.corelib.R;

/**
 * Edit field with a clear button at its right end, shown while the field holds text; a touch on
 * it empties the field. It keeps one TextChangedListener, which removeTextChangedListener() takes
 * off, so text can be set without waking the listener and the listener added back afterwards.
 */
public class ClearableEditText extends AppCompatEditText {

    /**
     * The watcher this field keeps, to be removed and added back around a programmatic setText.
     */
    public interface TextChangedListener extends TextWatcher {
    }

    private TextChangedListener textChangedListener;
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), R.mipmap.close_black);
        showClearButton(length() > 0);
    }

    public EditText getEditText() {
        return this;
    }

    /**
     * Keeps the listener and adds it as a watcher of the text.
     */
    public void addTextChangedListener(TextChangedListener listener) {
        textChangedListener = listener;
        super.addTextChangedListener(listener);
    }

    /**
     * Takes the kept listener off the text; it stays kept.
     */
    public void removeTextChangedListener() {
        if (textChangedListener != null) {
            super.removeTextChangedListener(textChangedListener);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called while the super constructor sets the initial text, before init has loaded
        // the drawable; init then shows the button.
        showClearButton(text.length() > 0);
    }

    private void showClearButton(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1],
                show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        // A touch on the button is taken here and never reaches the text; it clears the field
        // when the finger lifts.
        if (clear != null && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
