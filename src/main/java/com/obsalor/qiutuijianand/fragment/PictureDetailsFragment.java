/*
 * Full-screen picture viewer that shows either a network image chosen by the "urls" and "index"
 * extras or the last local path placed in the shared static list. The list is emptied each time
 * the view is built, so a local path is shown once. With "op_r" set, a delete button returns the
 * shown address to the caller and closes the activity.
 */
package com.obsalor.qiutuijianand.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsalor.qiutuijianand.R;

import java.util.ArrayList;

import org.elnetra.utils.common.StringUtil;
import org.elnetra.utils.imageloader.ImageLoader;

/**
 * 图片详情: 显示 Intent 的 "urls"[index]; 地址为空时显示 obtainBitmapPath() 里刚选的本地图片。
 * "op_r" 为 true 时可删除, 删除后以 "delUri" 返回该图片。
 */
public class PictureDetailsFragment extends BaseFragment {

    /**
     * Shared across instances: the upload screen adds paths here before opening this screen.
     */
    private static final ArrayList<String> sBitmapPath = new ArrayList<String>();

    /** 上传界面放入本地图片路径, 供本界面显示 */
    public static ArrayList<String> obtainBitmapPath() {
        return sBitmapPath;
    }

    public PictureDetailsFragment() {
        // true builds the content view at once instead of showing a progress spinner first.
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        String[] urls = intent.getStringArrayExtra("urls");
        int index = intent.getIntExtra("index", 0);
        // A missing array or an index past its end gives a null url, which falls through to the
        // local path.
        String url = urls != null && index < urls.length ? urls[index] : null;
        final String shown;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // StringUtil.isEmpty also treats blank text and the literal "null" as no address.
        if (!StringUtil.isEmpty(url)) {
            shown = url;
            ImageLoader.createImageLoader(getActivity()).displayImage(url, image, R.drawable.loading);
        } else if (!sBitmapPath.isEmpty()) {
            // Only the most recently added local path is shown; earlier entries are ignored.
            shown = sBitmapPath.get(sBitmapPath.size() - 1);
            image.setImageBitmap(BitmapFactory.decodeFile(shown));
        } else {
            shown = "";
        }
        // Cleared in every branch, including after a network image, so a stale local path can't
        // appear on a later visit.
        sBitmapPath.clear();
        if (intent.getBooleanExtra("op_r", false)) {
            Button delete = new Button(getActivity());
            delete.setText("删除");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // When nothing was shown, the caller receives an empty string as the deleted
                    // address.
                    data.putExtra("delUri", shown);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });
            root.addView(delete);
        }
        return root;
    }
}
