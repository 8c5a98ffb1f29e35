/*
 * Offers a gender choice as a dialog with two fixed buttons, plus a third one that is set up only
 * when isShowLimit is true at the moment the frame is filled. Each button gets the same 16 sp text
 * and ripple speed, reports its constant to the listener if one is set, and closes the dialog.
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

public class GenderSelectDialog extends EffectDialog
{
	/**
	 * Values passed to onGenderSelect: 0 from the gender_select_m button, 1 from gender_select_w,
	 * 2 from gender_select_top.
	 */
	public static final int GENDER_MAN = 0;
	public static final int GENDER_WOMAN = 1;
	public static final int GENDER_LIMIT = 2;
	
	/**
	 * Read only in onPaddingFrame, so changing it after the frame is filled does not show or hide
	 * the third button.
	 */
	public boolean isShowLimit = false;

	/**
	 * 选择回调
	 * 
	 * @param selectListener
	 */
	public void setSelectListener(GenderSelectListener selectListener)
	{
		this.mSelectListener = selectListener;
	}

	private GenderSelectListener mSelectListener;

	public static interface GenderSelectListener
	{
		public void onGenderSelect(int gender);
	}
	
	public GenderSelectDialog(BaseActvity baseActvity)
	{
		super(baseActvity);
	}
	
	public GenderSelectDialog(BaseActvity baseActvity, boolean isShowLimit)
	{
		super(baseActvity);
		this.isShowLimit = isShowLimit;
	}

	@Override
	protected void onPaddingFrame(FrameLayout mFrame)
	{
		mFrame.addView(LayoutInflater.from(baseActvity).inflate(R.layout.dialog_gender_select, null));

		ButtonFlat man = (ButtonFlat) mFrame.findViewById(R.id.gender_select_m);
		TextView btnTxt = man.getTextView();
		btnTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		man.setRippleSpeed(60);
		man.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSelectListener != null)
				{
					mSelectListener.onGenderSelect(GENDER_MAN);
				}

				// Closing happens even with no listener set, so a tap always dismisses the dialog.
				close();
			}
		});

		ButtonFlat woman = (ButtonFlat) mFrame.findViewById(R.id.gender_select_w);
		TextView btnTxt2 = woman.getTextView();
		btnTxt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		woman.setRippleSpeed(60);
		woman.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mSelectListener != null)
				{
					mSelectListener.onGenderSelect(GENDER_WOMAN);
				}

				close();
			}
		});
		
		// When false, this code never makes gender_select_top visible or gives it a click handler.
		if (isShowLimit) {
			ButtonFlat limit = (ButtonFlat) mFrame.findViewById(R.id.gender_select_top);
			limit.setVisibility(View.VISIBLE);
			TextView btnTxt3 = limit.getTextView();
			btnTxt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			limit.setRippleSpeed(60);
			limit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mSelectListener != null)
					{
						mSelectListener.onGenderSelect(GENDER_LIMIT);
					}

					close();
				}
			});
		}
	}

	@Override
	protected int getDipH()
	{
		// Height is 230 dp converted to pixels.
		return DensityUtil.dip2px(getContext(), 230);
	}
}
