/*
 * Uploads form fields and files as a multipart/form-data body, by POST or PUT, through
 * SimpleTask's background runner. doTask and doPut store the method and callback on the instance,
 * pack the request, files and response bean into a three-item list, and run this object as the
 * task listener. In the background, the URL gets a timestamp and optional sign, and the body is
 * sent and parsed into the bean. On the main thread, a successful bean goes to the callback and
 * any other result shows a toast.
 */
package org.elnetra.utils.task;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elnetra.utils.common.FileUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.GetHttpClientException;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

/**
 * 上传任务: 以 multipart/form-data 提交参数和图片文件(POST 或 PUT)
 */
public class UploadPostTask extends SimpleTask implements SimpleTask.taskListener {

    private static final String BOUNDARY = "----UploadPostTaskBoundary7MA4YWxk";

    /**
     * Instance-wide: set by start() and read later when the background step sends.
     */
    private String mMethod = NetUtil.METHOD_POST;

    public UploadPostTask(Context context) {
        super(context);
    }

    public void doTask(String url, Map<String, String> params, Map<String, File> files,
                       JsonBaseBean bean, String text, GetTaskCallBack callBack) {
        start(NetUtil.METHOD_POST, url, params, files, bean, text, callBack);
    }

    public void doPut(String url, Map<String, String> params, Map<String, File> files,
                      JsonBaseBean bean, String text, GetTaskCallBack callBack) {
        start(NetUtil.METHOD_PUT, url, params, files, bean, text, callBack);
    }

    private void start(String method, String url, Map<String, String> params, Map<String, File> files,
                       JsonBaseBean bean, String text, GetTaskCallBack callBack) {
        mMethod = method;
        setGetTaskCallBack(callBack);
        // Order matters: onTaskDoInBackground reads the request at index 0, the files at 1 and the
        // bean at 2.
        List<Object> list = new ArrayList<Object>(3);
        // The params map becomes both the multipart fields and the input to the signature.
        list.add(new RequestObject(null, url, params));
        list.add(files);
        list.add(bean);
        doTask(0, list, text, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onTaskDoInBackground(int taskWhat, List<?> params, TransmitData data) {
        RequestObject ro = (RequestObject) params.get(0);
        Map<String, File> files = (Map<String, File>) params.get(1);
        JsonBaseBean bean = (JsonBaseBean) params.get(2);
        // The URL is signed before cycleListener runs, so the listener sees, and may change, the
        // final address.
        UrlConstructor.SignToPost(ro);
        if (cycleListener != null) {
            cycleListener.doPostBefore(ro);
        }
        try {
            String body = NetUtil.send(ro.getUrl(), mMethod, "multipart/form-data; boundary=" + BOUNDARY,
                    multipart(ro.getSimpleParams(), files));
            bean.analysisJson(body);
        } catch (IOException | GetHttpClientException e) {
            // Connection and client errors are recorded on the bean instead of being thrown, so
            // they still reach onTaskPostExecute as a bean.
            bean.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
        }
        data.datas = bean;
    }

    @Override
    public void onTaskPostExecute(int taskWhat, TransmitData data) {
        JsonBaseBean jb = (JsonBaseBean) data.datas;
        // A failed upload does not reach the caller's callback; only resultRemind's toast is
        // shown.
        if (jb.getResponseType() != JsonBaseBean.RESPONSE_TYPE_SUCCEED) {
            resultRemind(jb);
        } else if (!isCallBackNull()) {
            getGetTaskCallBack().onTaskPostExecute(data, ReadDataType.NETWORK);
        }
    }

    /**
     * Writes fields first, then one part per file, then the closing delimiter. A field a=1 yields
     * --BOUNDARY, CRLF, Content-Disposition: form-data; name="a", CRLF, CRLF, 1, CRLF. The whole
     * body is built in memory, so its size grows with the files.
     */
    static byte[] multipart(Map<String, String> params, Map<String, File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
        }
        if (files != null) {
            for (Map.Entry<String, File> e : files.entrySet()) {
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // The file's raw bytes go between the part headers and the trailing CRLF.
                FileUtil.copy(new FileInputStream(e.getValue()), out);
                write(out, "\r\n");
            }
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        // Headers and field values are encoded as UTF-8.
        out.write(s.getBytes("UTF-8"));
    }
}
