/*
 * Base for dialogs whose content lives in one white FrameLayout: onCreate builds the frame, lets
 * the subclass fill it, then sizes it from getDipW and getDipH, full width and content height
 * unless a subclass overrides them.
 */
package org.obsalor.library_main.widget.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import org.obsalor.library_main.activity.BaseActvity;

/**
 * 对话框基类: 子类在 onPaddingFrame() 里往 mFrame 填内容, 尺寸由 getDipW()/getDipH() 给出(px)
 */
public abstract class EffectDialog extends Dialog {

    protected BaseActvity baseActvity;
    protected FrameLayout mFrame;

    public EffectDialog(BaseActvity baseActvity) {
        super(baseActvity);
        this.baseActvity = baseActvity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the window feature API rejects it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFrame = new FrameLayout(baseActvity);
        mFrame.setBackgroundColor(0xffffffff);
        // The subclass fills the frame before it is attached, and mFrame stays null until onCreate
        // has run.
        onPaddingFrame(mFrame);
        setContentView(mFrame, new ViewGroup.LayoutParams(getDipW(), getDipH()));
        // A transparent window background leaves only the frame's own white visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    protected abstract void onPaddingFrame(FrameLayout mFrame);

    protected int getDipW() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getDipH() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** 关闭对话框 */
    public void close() {
        dismiss();
    }
}
