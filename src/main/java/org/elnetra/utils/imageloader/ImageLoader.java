/*
 * Process-wide singleton that loads images into ImageViews on one background thread. Each request
 * marks the view with its url, then the worker takes the bitmap from a small memory cache or
 * decodes it. For a network address not yet on disk, the worker first downloads it to a cache
 * file. The result is posted to the main thread and shown only if the view still carries the same
 * url, so recycled list views don't show stale pictures. A listener may take over the display.
 */
package org.elnetra.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.imageloader.utils.FileManager;

/**
 * 图片加载: 网络图片下载到缓存文件夹(每个地址一个文件)再显示, 本地路径直接显示, 解码后的图片留在内存缓存
 */
public class ImageLoader {

    /** 图片到达时回调; 返回 true 表示已自行显示 */
    public interface onloadListener {
        /**
         * Runs on the main thread; returning false lets the loader set the bitmap itself.
         */
        boolean onloaded(ImageView imageView, Bitmap bitmap);
    }

    /**
     * Created on the first createImageLoader call and then shared; later contexts are ignored.
     */
    private static ImageLoader sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread keeps downloads and decodes off the main thread and runs them one at a
     * time.
     */
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor();
    /**
     * LruCache counts entries here because sizeOf is not overridden, so it holds up to 32 bitmaps
     * whatever their size.
     */
    private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(32);
    private String mFolderName = "images";
    private String mFolder;

    private ImageLoader(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageLoader createImageLoader(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    /** 图片文件夹名(相对于应用目录) */
    public void configurationFilePath(String folderName) {
        mFolderName = folderName;
    }

    /** 网络图片的缓存文件夹由 config 决定 */
    public void configFilePath(FileManager.onConfigSaveFilePath config) {
        mFolder = FileManager.obtainSaveFilePath(mContext, config);
    }

    private File folder() {
        // A folder set by configFilePath wins; otherwise the folder name is resolved under the app
        // files directory.
        File dir = mFolder != null ? new File(mFolder) : new File(mContext.getFilesDir(), mFolderName);
        dir.mkdirs();
        return dir;
    }

    /** 地址对应的本地文件: 本地路径即其本身, 网络地址为缓存文件 */
    public File getFileForUrl(String url) {
        if (!isNetUrl(url)) {
            return new File(url);
        }
        // The cache file name is the hex hashCode of the url, an underscore and its length,
        // matching the scheme used for JSON cache files.
        return new File(folder(), Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private static boolean isNetUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public void displayImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, defaultRes, null);
    }

    /** 两个开关为保留参数, 不影响加载 */
    public void displayImage(String url, ImageView imageView, int defaultRes, boolean b1, boolean b2) {
        displayImage(url, imageView, defaultRes, null);
    }

    /**
     * Unlike the other overloads, this one sets no default image, so the view keeps whatever it
     * showed.
     */
    public void displayImage(String url, ImageView imageView, boolean b1, boolean b2, onloadListener listener) {
        load(url, imageView, listener);
    }

    /** 先显示默认图片, 再加载 url */
    public void displayImage(String url, ImageView imageView, int defaultRes, onloadListener listener) {
        // The default image is set before the url check in load, so an empty or "null" url leaves
        // the default shown.
        imageView.setImageResource(defaultRes);
        load(url, imageView, listener);
    }

    private void load(final String url, final ImageView imageView, final onloadListener listener) {
        if (url == null || url.length() == 0 || "null".equals(url)) {
            return;
        }
        // The tag records the latest url asked for in this view; show compares against it.
        imageView.setTag(url);
        // 一个线程按请求先后加载, 缓存中的也排队, 图片按请求的顺序到达
        mQueue.execute(new Runnable() {
            @Override
            public void run() {
                // The LruCache is thread-safe, so the worker can read and write it directly.
                Bitmap cached = mMemory.get(url);
                final Bitmap bitmap = cached != null ? cached : decode(url);
                if (bitmap == null) {
                    return;
                }
                // Putting a cached bitmap again also marks it as most recently used.
                mMemory.put(url, bitmap);
                // Views may be changed only on the main thread, so the result is posted there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(url, imageView, bitmap, listener);
                    }
                });
            }
        });
    }

    private void show(String url, ImageView imageView, Bitmap bitmap, onloadListener listener) {
        // 控件已被用于别的地址时不再显示
        if (!url.equals(imageView.getTag())) {
            return;
        }
        // The listener is called only for the current url, and the bitmap is set when it returns
        // false.
        if (listener == null || !listener.onloaded(imageView, bitmap)) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap decode(String url) {
        File file = getFileForUrl(url);
        // A cache file on disk skips the network; a local path is never downloaded.
        if (isNetUrl(url) && !file.exists()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() != 200) {
                    conn.disconnect();
                    return null;
                }
                // Downloading to a .tmp file and renaming it afterwards keeps a half-written
                // download from ever being seen as a finished cache file.
                File tmp = new File(file.getPath() + ".tmp");
                FileOutputStream out = new FileOutputStream(tmp);
                FileUtil.copy(conn.getInputStream(), out);
                out.close();
                conn.disconnect();
                tmp.renameTo(file);
            } catch (IOException e) {
                return null;
            }
        }
        // After a failed download the cache file is absent, so this returns null and the next
        // request for the url tries again.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void clearMemoryCache(String url) {
        // Only the memory entry is dropped, so the next load decodes again from the cache file.
        mMemory.remove(url);
    }

    /** 清除内存和文件缓存 */
    public void clearCache() {
        mMemory.evictAll();
        // Only files directly in the current cache folder are deleted.
        File[] files = folder().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
