/*
 * Posts a RequestObject into a JsonBaseBean on SimpleTask's background path, with a file cache
 * keyed by the URL plus its parameters. Each doTask entry point needs a non-null context. It
 * stores the cache key in the key field, falls back to noWifi when there is no network, and
 * otherwise queues ro and the bean as params 0 and 1. In the background the request is signed,
 * handed to cycleListener, then either served from the cache file or posted. onSucceed, passed to
 * NetUtil.post as its listener, stores the response under the same key.
 */
package org.elnetra.utils.task;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.elnetra.utils.cache.JsonFileCache;
import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.GetHttpClientException;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

/**
 * 子类继承该类，来实现网络数据的获取
 */
public class NetPostTask extends SimpleTask implements SimpleTask.taskListener, NetUtil.Resultlistener {

	private Context mContext;

	/**
	 * Built by getUrlKey in doTask and read again in the background step and in onSucceed. A
	 * second request started on the same instance changes what the first one reads.
	 */
	private String key;

	public NetPostTask(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	@Override
	public void onTaskDoInBackground(int taskWhat , List<?> params , TransmitData data) {

		RequestObject ro = (RequestObject) params.get(0);
		// Signing happens before doPostBefore, so the cycle listener sees the signed request.
		UrlConstructor.SignToPost(ro);
		if (cycleListener != null) {
			cycleListener.doPostBefore(ro);
		}
		try {
			// A cached body is used only when analysisJson returns 1. Otherwise, or without a
			// cache file, the request is posted.
			if (cache(key, mCacheMode) ) {
				if (JsonFileCache.isExistData(mContext, key)) {
					String json = JsonFileCache.extractData(mContext, key);
					if (NetUtil.analysisJson(json, (JsonBaseBean) params.get(1)) == 1) {
						data.datas = (JsonBaseBean) params.get(1);
					} else {
						// Here the post result lands in a fresh JsonBaseBean, not in the caller's
						// bean at params index 1.
						data.datas = NetUtil.post(ro, new JsonBaseBean(), this);
					}
				} else {
					data.datas = NetUtil.post((RequestObject) params.get(0),
							(JsonBaseBean) params.get(1), this);
				}
			} else {
				data.datas = NetUtil.post(ro, (JsonBaseBean) params.get(1), this);
			}

		} catch (ClientProtocolException e) {
			// Each failure becomes a bean with a connect-fault type instead of null, so
			// post-execute does not show the empty-data toast for it.
			JsonBaseBean result = new JsonBaseBean();
			result.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			data.datas = result;
		} catch (GetHttpClientException e) {
			JsonBaseBean result = new JsonBaseBean();
			result.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			data.datas = result;
		} catch (IOException e) {
			JsonBaseBean result = new JsonBaseBean();
			result.setResponseType(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT);
			data.datas = result;
		}

	}

	@Override
	public void onTaskPostExecute(int taskWhat , TransmitData data) {

		// Null means the background step set nothing. Results that are not a JsonBaseBean reach
		// neither resultRemind nor the callback.
		if(data.datas == null) {
			ToastUtil.toast2_bottom(mContext, "获取空数据");

		}else{
			if (data.datas instanceof JsonBaseBean) {
				JsonBaseBean jb = (JsonBaseBean) data.datas;
				if (jb.getResponseType() != JsonBaseBean.RESPONSE_TYPE_SUCCEED) {
					resultRemind(jb);
				} else {
					if (!this.isCallBackNull()) {
						this.getGetTaskCallBack().onTaskPostExecute(data,ReadDataType.NETWORK);
					}
				}
			}
		}
	}
	/**
	 * 提供一个使用bean对象当为数据保存处的post请求,。
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param jBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 */
	
	public void doTask(RequestObject ro, JsonBaseBean jBean,
					 String text, GetTaskCallBack getTaskCallBack) {
		if (mContext != null) {
			// Computed before the network check, so noWifi receives the same key the cache is
			// stored under.
			this.key = getUrlKey(ro.getUrl() ,ro.getSimpleParams());
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(this.key , jBean, getTaskCallBack);
			} else {
				this.setGetTaskCallBack(getTaskCallBack);
				// mCacheMode is whatever was last set. The CacheMode overload sets it just before
				// calling here, while a direct call leaves it unchanged.
				if (CacheMode.CACHE_AND_NETWORK == mCacheMode) {
					readCache(ro, jBean, getTaskCallBack);
				}
				List<Object> params = new ArrayList<Object>(2);
				params.add(ro);
				params.add(jBean);
				this.doTask(0, params, text, this);
			}
		}
	}
	
	/**
	 * 提供一个使用bean对象当为数据保存处的post请求,。
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param jBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cycle
	 *            周期
	 */
	
	public void doTask(RequestObject ro, JsonBaseBean jBean,
			 String text, GetTaskCallBack getTaskCallBack
			, int cycle) {
		// mCycle is set before delegating, and the cycle-network mode then goes through the
		// CacheMode overload.
		this.mCycle = cycle;
		doTask(ro, jBean, text, getTaskCallBack, CacheMode.CYCLE_NETWORK);
	}
	
	/**
	 * 提供一个使用bean对象当为数据保存处的post请求
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param jBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型          
	 */
	
	public void doTask(RequestObject ro, JsonBaseBean jBean,
			String text, GetTaskCallBack getTaskCallBack, CacheMode cacheType) {
		this.mCacheMode = cacheType;
		doTask(ro, jBean, text, getTaskCallBack);
	}
	/**
	 * 提供一个使用bean对象当为数据保存处的post请求
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param jBean
	 *            json要保存到的bean对象
	 * @param showProgress
	 *            是否显示进度
	 * @param getTaskCallBack
	 *            回调接口
	 */
	public void doTask(RequestObject ro, JsonBaseBean jBean,
					 boolean showProgress, GetTaskCallBack getTaskCallBack) {
		if (mContext != null) {
			this.key = getUrlKey(ro.getUrl() ,ro.getSimpleParams());
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(this.key , jBean, getTaskCallBack);
			} else {
				this.setGetTaskCallBack(getTaskCallBack);
				List<Object> params = new ArrayList<Object>(2);
				params.add(ro);
				params.add(jBean);
				// Unlike the text overload, this one never reads the cache first, whatever
				// mCacheMode is.
				this.doTask(0, params, showProgress, this);
			}
		}
	}

	/**
	 * Joins the url with each parameter name and value, without separators, in the map's iteration
	 * order. For example, /list with a=1 and b=2 gives /lista1b2, and empty params give the url
	 * itself.
	 */
	private String getUrlKey(String url, Map<String, String> params){
		StringBuilder str = new StringBuilder(url);
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<String, String> entry = iter.next();
			str.append(entry.getKey()).append(entry.getValue());
		}
		return str.toString();
	}

	@Override
	public void onSucceed(String result) {
		// Stores the raw response text under the current key. The cache branch of the background
		// step reads it back from there.
		JsonFileCache.storeData(mContext, key, result);
	}
}
