/*
 * Base class for server replies. analysisJson parses the text, stores the whole object along with
 * "ret" and "msg", and lets subclasses read more fields in a hook. A separate response type
 * records whether the reply came, could not be fetched, or was not valid JSON. Parsing success is
 * distinct from ret, which is the server's own result code.
 */
package org.elnetra.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端应答: {"ret":0,"msg":"...","data":...}。ret 为 0 表示成功。
 * 子类可在 onPaddingCustion() 里读取自己的字段。
 */
public class JsonBaseBean {

    /** 取得并解析了应答 */
    public static final int RESPONSE_TYPE_SUCCEED = 0;
    /** 连接失败, 没有应答 */
    public static final int RESPONSE_TYPE_CONNECT_FAULT = 1;
    /** 应答不是有效的 JSON */
    public static final int RESPONSE_TYPE_ANALYSIS_FAULT = 2;

    /**
     * -1 marks no ret yet, and it is also the value when the reply lacks "ret".
     */
    private int ret = -1;
    private String msg = "";
    private JSONObject jsonObject = new JSONObject();
    private int responseType = RESPONSE_TYPE_SUCCEED;

    /**
     * 解析应答文本, 成功返回 1, 不是 JSON 对象时返回 0 并记为解析失败
     */
    public int analysisJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            jsonObject = object;
            // Example: {"ret":3,"msg":"x"} parses, so analysisJson returns 1 while ret is 3;
            // callers must still check ret for success.
            ret = object.optInt("ret", -1);
            msg = object.optString("msg");
            // The hook runs after the base fields are set, so if it throws they keep the new
            // values even though 0 is returned.
            onPaddingCustion(object);
            responseType = RESPONSE_TYPE_SUCCEED;
            return 1;
        } catch (JSONException | NullPointerException e) {
            // Exceptions from the parser or from the subclass hook both land here; the fields from
            // the last good parse are left as they were.
            responseType = RESPONSE_TYPE_ANALYSIS_FAULT;
            return 0;
        }
    }

    /** 子类读取自定义字段 */
    protected void onPaddingCustion(JSONObject json) {
    }

    /** 把 newDatas 的元素追加到 oldDatas(原地) */
    public static void addListJSONArray(JSONArray oldDatas, JSONArray newDatas) {
        if (oldDatas == null || newDatas == null) {
            return;
        }
        for (int i = 0; i < newDatas.length(); i++) {
            // opt keeps every element, including nulls, so the new items are appended in order.
            oldDatas.put(newDatas.opt(i));
        }
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }
}
