/*
 * A plain Button with a transparent background and blue text that keeps the small API of a ripple
 * button.
 */
package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 扁平按钮: 无边框的普通 Button, 文字取主题色
 */
public class ButtonFlat extends android.widget.Button {

    /**
     * Only the XML-inflation constructor exists, so the view is meant to be created from a layout.
     */
    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x00000000);
        setTextColor(0xff1e88e5);
    }

    /** 按钮自身就是显示文字的控件 */
    public TextView getTextView() {
        return this;
    }

    /** 普通按钮没有水波纹, 速度不起作用 */
    public void setRippleSpeed(float rippleSpeed) {
    }
}
