/*
 * Reuses OperateDialog's two-choice layout to ask between camera and gallery, and forwards the
 * choice to the fragment passed in.
 */
package org.obsalor.library_main.widget.dialog;

import android.widget.FrameLayout;

import org.obsalor.library_main.activity.BaseActvity;
import org.elnetra.utils.fragment.UpLoadingBitmapFragment;

/**
 * 取图片的对话框: 选"拍照"或"相册", 由界面去取图
 */
public class UploadDialog extends OperateDialog {

    private final UpLoadingBitmapFragment mFragment;

    public UploadDialog(BaseActvity baseActvity, UpLoadingBitmapFragment fragment) {
        super(baseActvity);
        mFragment = fragment;
        setSelectListener(new SelectListener() {
            @Override
            public void onSelect(int operate) {
                // OPERATE_1 is the first choice, relabelled as the camera below; any other value
                // goes to the gallery.
                if (operate == OPERATE_1) {
                    mFragment.takePhoto();
                } else {
                    mFragment.selectImage();
                }
            }
        });
    }

    @Override
    protected void onPaddingFrame(FrameLayout mFrame) {
        // The parent builds the layout first, so operate1 and the second choice's text view exist
        // before they are relabelled.
        super.onPaddingFrame(mFrame);
        operate1.setText("拍照");
        ((android.widget.TextView) mFrame.findViewById(com.pridato.library_main.R.id.gender_select_esc)).setText("相册");
    }
}
