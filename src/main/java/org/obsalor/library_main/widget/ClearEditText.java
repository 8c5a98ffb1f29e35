/*
 * Adds a clear icon at the right end of an EditText while it holds text, and empties the field
 * when a touch is released over that icon. The text watcher re-checks on every change, and the
 * constructor checks once for any initial text.
 */
package org.obsalor.library_main.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 有文字时右侧显示清除图标, 点击清空
 */
public class ClearEditText extends EditText {

    private final Drawable mClear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds are set to half the icon's own size; setCompoundDrawables needs explicit bounds,
        // and the touch test relies on this width.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth() / 2, mClear.getIntrinsicHeight() / 2);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClear();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], length() > 0 ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts as a hit when x lies within the icon's width left of the right padding. For
        // example, width 400, padding 10 and icon 24 accept x above 366.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
