/*
 * A Button that sets its own look when inflated: opaque white text, a fixed background drawable
 * and a 17sp text size. It also exposes a separate TextView through getTextView.
 */
package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pridato.library_main.R;

public class ButtonRectangle extends android.widget.Button {

    TextView textButton=new TextView(getContext());
    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(0Xffffffff);
        setBackgroundResource(R.drawable.border_white_thin_theme_all);
        setTextSize(17);
    }


    public TextView getTextView(){
        return textButton;
    }
}
