/*
 * Shows a dialog inside the EffectDialog frame with three flat buttons, each passing its OPERATE
 * constant (1, 2 or 3) to the SelectListener. The button handlers do not dismiss the dialog, so
 * closing it is left to the listener or the base class. Without a listener, clicks do nothing. The
 * frame size comes from getDipW and getDipH as DensityUtil.dip2px of 250 and 280.
 */
package com.obsalor.qiutuijianand.popupwindow;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obsalor.qiutuijianand.R;

import materialdesign.views.ButtonFlat;

import org.obsalor.library_main.activity.BaseActvity;
import org.obsalor.library_main.widget.dialog.EffectDialog;
import org.elnetra.utils.common.DensityUtil;

public class RecommendDialog extends EffectDialog {
    public static final int OPERATE_1 = 1;
    public static final int OPERATE_2 = 2;
    public static final int OPERATE_3 = 3;


    public RecommendDialog(BaseActvity context) {
        super(context);
    }

    @Override
    protected void onPaddingFrame(FrameLayout frame) {

        // Inflates with the baseActvity held by the base class and adds the result to the frame,
        // so the lookups below search this layout.
        View rootView = LayoutInflater.from(baseActvity).inflate(R.layout.dialog_recommend, null);
        frame.addView(rootView);


        ButtonFlat operate1 = (ButtonFlat) frame.findViewById(R.id.gender_select_online);
        // Each button gets 16sp text and ripple speed 60 before its handler is attached.
        operate1.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        operate1.setRippleSpeed(60f);
        operate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectListener != null) {
                    mSelectListener.onSelect(OPERATE_1);
                }
            }
        });

        ButtonFlat operate2 = (ButtonFlat) frame.findViewById(R.id.gender_select_esc);
        operate2.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        operate2.setRippleSpeed(60f);
        operate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectListener != null) {
                    mSelectListener.onSelect(OPERATE_2);
                }
            }
        });

        ButtonFlat operate3 = (ButtonFlat) frame.findViewById(R.id.gender_select_esc1);
        operate3.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        operate3.setRippleSpeed(60f);
        operate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectListener != null) {
                    mSelectListener.onSelect(OPERATE_3);
                }
            }
        });


    }

    @Override
    protected int getDipW() {
        // Returns the DensityUtil.dip2px result for 250 on this context, not the raw 250.
        return DensityUtil.dip2px(getContext(), 250);
    }

    @Override
    protected int getDipH() {
        return DensityUtil.dip2px(getContext(), 280);
    }

    public interface SelectListener {
        void onSelect(int operate);
    }

    private SelectListener mSelectListener;

    public void setSelectListener(SelectListener pSelectListener) {
        mSelectListener = pSelectListener;
    }
}
