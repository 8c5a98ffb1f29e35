/*
 * Shows a dialog of five resume-status buttons, each of which reports a numeric code and its label
 * to the registered listener and then closes the dialog. EffectDialog hands onPaddingFrame the
 * frame to fill, where the layout is inflated and each button is styled and wired. getDipH
 * supplies the dialog height. A listener has to be set through setSelectListener before a tap for
 * the choice to reach anyone; without one a tap only closes the dialog.
 */
package com.obsalor.qiutuijianand.fragment;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obsalor.qiutuijianand.R;

import materialdesign.views.ButtonFlat;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.EffectDialog;
import org.elnetra.utils.common.DensityUtil;

public class StateSelectDialog extends EffectDialog{
    public boolean isShowLimit = false;
    private StateSelectListener mSelectListener;

    public final static int GENDER_MAN = 0;
    public final static int GENDER_WOMAN = 1;
    public final static int GENDER_LIMIT=2;

    public StateSelectDialog(BaseActvity context) {
        super(context);
    }

    public StateSelectDialog(BaseActvity context,boolean isShowLimit) {
        super(context);
        this.isShowLimit = isShowLimit;
    }
    @Override
    protected void onPaddingFrame(FrameLayout frame) {
        final View view = LayoutInflater.from(baseActvity).inflate(R.layout.dialog_state_select,null);
        frame.addView(view);

        // The layout ids keep their gender_select names, but the buttons they find are the status
        // choices; all five get the same 16sp text and ripple speed.
        ButtonFlat limit = (ButtonFlat) frame.findViewById(R.id.gender_select_top);
        limit.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
        limit.setRippleSpeed(60.0f);
        limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unrestricted choice reports -1, which keeps it apart from the 0 to 3 codes
                // that the other four buttons send in order.
                if(mSelectListener!=null) mSelectListener.onStateSelect(-1,"不限");
                // Closing follows the callback on every button, so the listener runs while the
                // dialog is still open, and the dialog still closes when no listener is set.
                close();
            }
        });
        ButtonFlat withdrawn = (ButtonFlat) frame.findViewById(R.id.gender_select_m);
        withdrawn.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
        withdrawn.setRippleSpeed(60.0f);
        withdrawn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectListener!=null) mSelectListener.onStateSelect(0,"撤回简历");
                close();
            }
        });
        ButtonFlat processing = (ButtonFlat) frame.findViewById(R.id.gender_select_w);
        processing.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
        processing.setRippleSpeed(60.0f);
        processing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectListener!=null) mSelectListener.onStateSelect(1,"处理中");
                close();
            }
        });
        ButtonFlat scored = (ButtonFlat) frame.findViewById(R.id.gender_select_w1);
        scored.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
        scored.setRippleSpeed(60.0f);
        scored.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectListener!=null) mSelectListener.onStateSelect(2,"已评分");
                close();
            }
        });
        ButtonFlat ended = (ButtonFlat) frame.findViewById(R.id.gender_select_w2);
        ended.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP,16.0f);
        ended.setRippleSpeed(60.0f);
        ended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectListener!=null) mSelectListener.onStateSelect(3,"已结束");
                close();
            }
        });

    }

    @Override
    protected int getDipH() {
        // Height is fixed at 350 dp, converted to pixels for the current screen density.
        return DensityUtil.dip2px(getContext(),350f);
    }
    /**
     * Replaces any earlier listener; passing null makes later taps only close the dialog.
     */
    public void setSelectListener(StateSelectListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    /**
     * Receives the status code (-1 for unrestricted, 0 to 3 otherwise) together with the label
     * shown on the tapped button.
     */
    public interface StateSelectListener{
        public void onStateSelect(int value,String text);
    }
}
