/*
 * Base fragment for screens that upload a picture. It starts the camera or a gallery picker, and
 * in onActivityResult saves the returned image to a new JPEG file in the cache directory. On
 * success it hands that file's path to the subclass's doAfterGetBitPath; a cancelled, empty or
 * failed result calls nothing.
 */
package org.elnetra.utils.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.elnetra.utils.common.FileUtil;

/**
 * 需要上传图片的界面: 用相机或相册取一张图片, 存成文件后把路径交给 doAfterGetBitPath()
 */
public abstract class UpLoadingBitmapFragment extends LoadingFragment {

    /**
     * Both codes are checked in onActivityResult, so a subclass using startActivityForResult must
     * pick other codes.
     */
    public static final int REQUEST_CODE_CAMERA = 0x7101;
    public static final int REQUEST_CODE_GALLERY = 0x7102;

    public UpLoadingBitmapFragment(boolean momentInit) {
        super(momentInit);
    }

    /** 拍照 */
    public void takePhoto() {
        // Without an output URI, the camera returns only a small thumbnail Bitmap in the "data"
        // extra, which is what the camera branch below reads.
        startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQUEST_CODE_CAMERA);
    }

    /** 从相册选取 */
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /** 取得图片文件的路径 */
    public abstract void doAfterGetBitPath(String pathstr);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data ends here without a callback.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The timestamp in the name gives each pick its own file, so an earlier path handed out
        // stays valid.
        File file = new File(getActivity().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            // The gallery branch copies the picked content's bytes as they are, while the camera
            // branch re-encodes the thumbnail as JPEG at quality 90.
            if (requestCode == REQUEST_CODE_GALLERY && data.getData() != null) {
                copy(data.getData(), file);
            } else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } else {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Runs only after the file has been fully written and closed.
        doAfterGetBitPath(file.getAbsolutePath());
    }

    private void copy(Uri uri, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // FileUtil.copy closes the content input stream; the output is closed on the next line.
        FileUtil.copy(getActivity().getContentResolver().openInputStream(uri), out);
        out.close();
    }
}
