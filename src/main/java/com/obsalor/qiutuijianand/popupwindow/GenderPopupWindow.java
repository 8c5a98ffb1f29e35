/*
 * Shows a gender choice popup whose three text views report fixed value/name pairs to the
 * listener: the top view "10"/"不限", the man view "1"/"男" and the woman view "0"/"女". Every option
 * calls the listener only if one is set, then dismisses the window. A tap on the root outside the
 * options closes it with no callback.
 */
package com.obsalor.qiutuijianand.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsalor.qiutuijianand.MyGlobal;
import com.obsalor.qiutuijianand.R;

public class GenderPopupWindow {
    Context mContext;
    PopupWindow popWindow;
    /**
     * Public so callers can restyle or relabel the options; the values sent on click are fixed in
     * the handlers and do not depend on the text.
     */
    public TextView manTxt, womanTxt;
    public TextView topTxt;

    public GenderPopupWindow(Context context, int w) {
        mContext = context;
        View vPopWindow = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popupw_gender, null, false);
        manTxt = (TextView) vPopWindow.findViewById(R.id.popw_m_txt);
        womanTxt = (TextView) vPopWindow.findViewById(R.id.popw_w_txt);
        // Same sizing as the other popups: width from the caller and a screen-high window, created
        // focusable.
        popWindow = new PopupWindow(vPopWindow, w, MyGlobal.screenHeight, true);
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        // 设置popupwindow外部可点击
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);

        // 设置可以获得焦点
        popWindow.setFocusable(true);
        topTxt = (TextView) vPopWindow.findViewById(R.id.popw_m_txt_top);
        topTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.OnItemClick("10", "不限");
                }
                popWindow.dismiss();
            }
        });
        manTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onItemClick != null) {
                    onItemClick.OnItemClick("1", "男");
                }
                popWindow.dismiss();
            }
        });
        womanTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onItemClick != null) {
                    onItemClick.OnItemClick("0", "女");
                }
                popWindow.dismiss();
            }
        });

        // Taps on the root that no option consumes act as a backdrop that only dismisses.
        vPopWindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    public void showAtLocation(View parent, int x, int y) {
        popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    public interface GenderPopupWindowOnItemClick {
        public void OnItemClick(String value, String name);
    }

    GenderPopupWindowOnItemClick onItemClick;

    public void setOnItemClick(GenderPopupWindowOnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

}
