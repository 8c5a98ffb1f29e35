/*
 * Runs a piece of work on a new background thread and delivers its result on the main looper,
 * optionally behind a non-cancelable progress dialog. The taskListener fills a TransmitData in
 * onTaskDoInBackground, and that same object is handed to onTaskPostExecute unless the host
 * Activity is finishing. Subclasses use the protected helpers to choose between the JSON file
 * cache and the network per CacheMode. They also hand cached beans to the GetTaskCallBack and show
 * toasts on failure.
 */
package org.elnetra.utils.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

/**
 * 任务执行器: 后台线程执行 onTaskDoInBackground, 然后在主线程执行 onTaskPostExecute。
 * 给出文字时执行期间显示进度框。
 */
public class SimpleTask {

    /** 后台和主线程之间传递的结果 */
    public static class TransmitData {
        /**
         * Untyped: each taskListener decides what it stores here and casts it back in
         * onTaskPostExecute.
         */
        public Object datas;
    }

    /** 数据来自网络还是缓存 */
    public enum ReadDataType {
        NETWORK, CACHE
    }

    /**
     * ONLY_NETWORK 只请求网络; ONLY_CACHE 有缓存就用缓存, 没有才请求网络;
     * CACHE_AND_NETWORK 先回调缓存, 再请求网络; CYCLE_NETWORK 缓存未超过 mCycle 秒就用缓存, 否则请求网络
     */
    public enum CacheMode {
        ONLY_NETWORK, ONLY_CACHE, CACHE_AND_NETWORK, CYCLE_NETWORK
    }

    /** 调用方的结果回调 */
    public interface GetTaskCallBack {
        void onTaskPostExecute(TransmitData data, ReadDataType type);
    }

    /** POST 发出前修改请求 */
    public interface CycleListener {
        void doPostBefore(RequestObject requestObject);
    }

    public interface taskListener {
        void onTaskDoInBackground(int taskWhat, List<?> params, TransmitData data);

        void onTaskPostExecute(int taskWhat, TransmitData data);
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so results reach the UI thread whichever thread started the task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GetTaskCallBack mGetTaskCallBack;
    protected CacheMode mCacheMode = CacheMode.ONLY_NETWORK;
    /**
     * Cache lifetime in seconds for CYCLE_NETWORK; cache() multiplies it by 1000 to compare it
     * with the file's age in milliseconds.
     */
    protected int mCycle = 15;
    protected CycleListener cycleListener;

    public SimpleTask(Context context) {
        mContext = context;
    }

    public void setCycleListener(CycleListener cycleListener) {
        this.cycleListener = cycleListener;
    }

    public void setGetTaskCallBack(GetTaskCallBack getTaskCallBack) {
        mGetTaskCallBack = getTaskCallBack;
    }

    public GetTaskCallBack getGetTaskCallBack() {
        return mGetTaskCallBack;
    }

    public boolean isCallBackNull() {
        return mGetTaskCallBack == null;
    }

    /** 执行任务, text 不为空时显示进度框 */
    public void doTask(int taskWhat, List<Object> params, String text, taskListener listener) {
        // Null and empty text both mean no dialog.
        run(taskWhat, params, text == null || text.length() == 0 ? null : text, listener);
    }

    /** 执行任务, showProgress 时显示进度框 */
    public void doTask(int taskWhat, List<Object> params, boolean showProgress, taskListener listener) {
        run(taskWhat, params, showProgress ? "正在加载..." : null, listener);
    }

    private void run(final int taskWhat, final List<Object> params, String text, final taskListener listener) {
        final ProgressDialog progress;
        // A dialog appears only for an Activity context that is not finishing; any other context
        // runs with no dialog.
        if (text != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            progress = new ProgressDialog(mContext);
            progress.setMessage(text);
            progress.setCancelable(false);
            progress.show();
        } else {
            progress = null;
        }
        // Each call starts its own Thread, so several doTask calls run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TransmitData data = new TransmitData();
                listener.onTaskDoInBackground(taskWhat, params, data);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the finishing check, so the dialog closes even when the
                        // result is dropped.
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // When the Activity is finishing, the result is discarded and
                        // onTaskPostExecute is not called.
                        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                            return;
                        }
                        listener.onTaskPostExecute(taskWhat, data);
                    }
                });
            }
        }).start();
    }

    /** 这次请求是否应读缓存 */
    protected boolean cache(String key, CacheMode mode) {
        // ONLY_NETWORK and CACHE_AND_NETWORK give false. For CYCLE_NETWORK with mCycle 15, a file
        // written 10 s ago gives 10000 < 15000 and is used; one written 20 s ago is not.
        switch (mode) {
            case ONLY_CACHE:
                return true;
            case CYCLE_NETWORK:
                return JsonFileCache.isExistData(mContext, key)
                        && System.currentTimeMillis() - JsonFileCache.lastModified(mContext, key) < mCycle * 1000L;
            default:
                return false;
        }
    }

    /** 非成功的应答: 提示原因 */
    protected void resultRemind(JsonBaseBean jb) {
        // Every non-success other than a connection fault shows the parse-failure message.
        if (jb.getResponseType() == JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT) {
            ToastUtil.toast2_bottom(mContext, "网络连接失败，请稍后再试");
        } else {
            ToastUtil.toast2_bottom(mContext, "数据解析失败");
        }
    }

    /** 先用缓存回调一次 */
    protected void readCache(RequestObject ro, JsonBaseBean bean, GetTaskCallBack callBack) {
        // The cache key is the full GET URL, including sign when signing is on, so requests with
        // the same address and parameters share one entry.
        deliverCache(UrlConstructor.obtainUrl(ro), bean, callBack);
    }

    protected void readCache(RequestObject ro, Class<?> clazz, GetTaskCallBack callBack) {
        deliverCache(UrlConstructor.obtainUrl(ro), newBean(clazz), callBack);
    }

    /** 没有网络: 有缓存就回调缓存, 否则提示 */
    protected void noWifi(String key, JsonBaseBean bean, GetTaskCallBack callBack) {
        if (!deliverCache(key, bean, callBack)) {
            ToastUtil.toast2_bottom(mContext, "网络不可用，请检查网络设置");
        }
    }

    protected void noWifi(RequestObject ro, JsonBaseBean bean, GetTaskCallBack callBack) {
        noWifi(UrlConstructor.obtainUrl(ro), bean, callBack);
    }

    protected void noWifi(RequestObject ro, Class<?> clazz, GetTaskCallBack callBack) {
        noWifi(UrlConstructor.obtainUrl(ro), newBean(clazz), callBack);
    }

    private boolean deliverCache(String key, JsonBaseBean bean, GetTaskCallBack callBack) {
        // Delivers only when a callback is set, a file exists for the key, and analysisJson
        // returns 1. Otherwise false tells noWifi to show the no-network toast.
        if (callBack != null && JsonFileCache.isExistData(mContext, key)
                && NetUtil.analysisJson(JsonFileCache.extractData(mContext, key), bean) == 1) {
            TransmitData data = new TransmitData();
            data.datas = bean;
            // Called synchronously on the caller's thread.
            callBack.onTaskPostExecute(data, ReadDataType.CACHE);
            return true;
        }
        return false;
    }

    private static JsonBaseBean newBean(Class<?> clazz) {
        try {
            // Needs an accessible no-argument constructor; a failure becomes
            // IllegalArgumentException, and a class that is not a JsonBaseBean throws
            // ClassCastException.
            return (JsonBaseBean) clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
