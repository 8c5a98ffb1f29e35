/*
 * Presents two action buttons in a dialog and reports which one was tapped, as OPERATE_1 or
 * OPERATE_2, before closing. Its width and height come from the public dipW and dipH fields, given
 * in dp and converted to pixels each time the size is asked for.
 */
package org.obsalor.library_main.widget.dialog;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridato.library_main.R;

import materialdesign.views.ButtonFlat;

import org.obsalor.library_main.activity.BaseActvity;
import org.elnetra.utils.common.DensityUtil;

public class OperateDialog extends EffectDialog {
	public static final int OPERATE_1 = 1;
	public static final int OPERATE_2 = 2;

	/**
	 * 选择回调
	 * 
	 * @param selectListener
	 */
	public void setSelectListener(SelectListener selectListener) {
		this.mSelectListener = selectListener;
	}

	private SelectListener mSelectListener;

	public void fadf() {

	}

	public static interface SelectListener {
		/**
		 * The argument is OPERATE_1 or OPERATE_2.
		 */
		public void onSelect(int operate);
	}

	/**
	 * Sizes in dp, 250 by 200 by default; getDipW and getDipH read them at call time, so set them
	 * before the dialog asks for its size.
	 */
	public int dipW = 250;
	public int dipH = 200;

	public OperateDialog(BaseActvity baseActvity) {
		super(baseActvity);
	}

	/**
	 * Exposed so callers can restyle the first button; it stays null until onPaddingFrame has run.
	 */
	public ButtonFlat operate1;

	@Override
	protected void onPaddingFrame(FrameLayout mFrame) {
		mFrame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_operate, null));

		// online
		operate1 = (ButtonFlat) mFrame.findViewById(R.id.gender_select_online);
		TextView btnTxt = operate1.getTextView();
		btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		operate1.setRippleSpeed(60);
		operate1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectListener != null) {
					mSelectListener.onSelect(OPERATE_1);
				}

				// The dialog closes after either button, listener or not.
				close();
			}
		});

		// outline
		ButtonFlat operate2 = (ButtonFlat) mFrame.findViewById(R.id.gender_select_esc);
		TextView btnTxt2 = operate2.getTextView();
		btnTxt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		operate2.setRippleSpeed(60);
		operate2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectListener != null) {
					mSelectListener.onSelect(OPERATE_2);
				}

				close();
			}
		});
	}

	@Override
	protected int getDipW() {
		return DensityUtil.dip2px(getContext(), dipW);
	}

	@Override
	protected int getDipH() {
		return DensityUtil.dip2px(getContext(), dipH);
	}
}
