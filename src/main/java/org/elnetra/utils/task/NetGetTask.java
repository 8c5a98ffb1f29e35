package org.elnetra.utils.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.elnetra.utils.common.ToastUtil;
import org.elnetra.utils.json.JsonBaseBean;
import org.elnetra.utils.net.NetUtil;
import org.elnetra.utils.net.RequestObject;
import org.elnetra.utils.net.UrlConstructor;

/**
 * 子类继承该类，来实现网络数据的获取
 */
public class NetGetTask extends SimpleTask implements SimpleTask.taskListener{
	private Context mContext;

	public NetGetTask(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	/**
	 * params holds the RequestObject at 0, at 1 a Class or a JsonBaseBean, and at 2 the HTTP
	 * method. The cache key is the URL built from the
	 * request.
	 */
	@Override
	public void onTaskDoInBackground(int taskWhat , List<?> params , TransmitData data) {
		RequestObject ro = (RequestObject) params.get(0);
		String key = UrlConstructor.obtainUrl(ro);

		// What params index 1 holds, a Class or a JsonBaseBean, picks the variant, and index 2
		// the method the request was queued with.
		if (!(params.get(1) instanceof JsonBaseBean)){
			data.datas = NetUtil.requestGet(mContext, ro, (Class<?>)params.get(1) , cache(key , mCacheMode), (String) params.get(2));
		}else{
			data.datas = NetUtil.requestGet(mContext , ro , (JsonBaseBean)params.get(1) , cache(key , mCacheMode), (String) params.get(2));
		}
	}

	@Override
	public void onTaskPostExecute(int taskWhat , TransmitData data) {
		// A null result shows a toast. A result that is not a JsonBaseBean gets no callback. A
		// non-success response goes to resultRemind, and only success reaches the caller's
		// callback.
		if(data.datas == null) {
			ToastUtil.toast2_bottom(mContext, "获取空数据");
		}else{
			if (data.datas instanceof JsonBaseBean){
				JsonBaseBean jb = (JsonBaseBean) data.datas;
				if (jb.getResponseType() != JsonBaseBean.RESPONSE_TYPE_SUCCEED) {
					resultRemind(jb);
				} else {
					if (!isCallBackNull()){
						getGetTaskCallBack().onTaskPostExecute(data,ReadDataType.NETWORK);
					}
				}
			}
		}
	}

	/**
	 * 提供一个gson序列化的任务请求
	 *
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param clazz
	 *            json数据保存的对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 */
	public void doTask(RequestObject ro, Class<?> clazz, String text,
					 GetTaskCallBack getTaskCallBack) {
		// HTTP_METHOD is static on NetUtil, so it is shared by every task. Each entry point sets
		// it and queues it with its request, which is sent with that method.
		NetUtil.HTTP_METHOD = NetUtil.METHOD_GET;
		// With a null context nothing happens and no callback is ever made.
		if (mContext != null) {
			// Without network the request is handed to noWifi, and the callback is not registered
			// on this task.
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(ro, clazz, getTaskCallBack);
			} else {
				this.setGetTaskCallBack(getTaskCallBack);
				List<Object> params = new ArrayList<>(3);
				params.add(ro);
				params.add(clazz);
				params.add(NetUtil.HTTP_METHOD);
				this.doTask(0, params, text, this);
			}
		}
	}
	/**
	 * Unlike the cache overloads, this one leaves mCacheMode and mCycle at their previous values.
	 */
	public void doTask(RequestObject ro, Class<?> clazz, boolean showProgress,
					 GetTaskCallBack getTaskCallBack) {
		NetUtil.HTTP_METHOD = NetUtil.METHOD_GET;
		if (mContext != null) {
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(ro, clazz, getTaskCallBack);
			} else {
				this.setGetTaskCallBack(getTaskCallBack);
				List<Object> params = new ArrayList<Object>(3);
				params.add(ro);
				params.add(clazz);
				params.add(NetUtil.HTTP_METHOD);
				this.doTask(0, params, showProgress , this);
			}
		}
	}
	
	/**
	 * 提供一个gson序列化的任务请求
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param clazz          
	 *            json数据保存的对象
	 * @param text
	 *            显示的文字        
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型          
	 */
	public void doTask(RequestObject ro, Class<?> clazz, String text,
			GetTaskCallBack getTaskCallBack , CacheMode cacheType) {
		// A cycle of 15 is used when none is given.
		doTask(ro, clazz, text, getTaskCallBack, cacheType, 15);
	}
	
	/**
	 * 提供一个gson序列化的任务请求
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param clazz
	 *            json数据保存的对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cycle
	 *            周期           
	 */
	public void doTask(RequestObject ro, Class<?> clazz, String text,
			 GetTaskCallBack getTaskCallBack, int cycle) {
		
		// Passing a cycle always selects CYCLE_NETWORK.
		doTask(ro, clazz, text, getTaskCallBack, CacheMode.CYCLE_NETWORK, cycle);
	}	
	
	/**
	 * 提供一个gson序列化的任务请求
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param clazz
	 *            json数据保存的对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型
	 * @param cycle
	 *            周期           
	 */
	public void doTask(RequestObject ro, Class<?> clazz, String text,
			 GetTaskCallBack getTaskCallBack, CacheMode cacheType , int cycle) {
		NetUtil.HTTP_METHOD = NetUtil.METHOD_GET;
		if (mContext != null) {
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(ro, clazz, getTaskCallBack);
			} else {
				this.mCacheMode = cacheType;
				this.mCycle = cycle;
				this.setGetTaskCallBack(getTaskCallBack);
				// The cache read happens before the network request is queued. The request is
				// still sent either way.
				if (CacheMode.CACHE_AND_NETWORK == cacheType) {
					readCache(ro, clazz, getTaskCallBack);
				}
				List<Object> params = new ArrayList<Object>(3);
				params.add(ro);
				params.add(clazz);
				params.add(NetUtil.HTTP_METHOD);
				this.doTask(0, params, text, this);
			}
		}
	}	
	
	/**
	 * 提供一个使用bean对象当为数据保存处的get请求,。
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param baseBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型
	 */
	public void doTask(RequestObject ro, JsonBaseBean baseBean, String text,
			 GetTaskCallBack getTaskCallBack, CacheMode cacheType) {
		
		doTask(ro, baseBean, text, getTaskCallBack, cacheType, 15);
	}
		
	/**
	 * 提供一个使用bean对象当为数据保存处的get请求,。
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param baseBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型
	 * @param cycle
	 *            周期
	 */
	public void doTask(RequestObject ro, JsonBaseBean baseBean, String text,
			 GetTaskCallBack getTaskCallBack, CacheMode cacheType,
			int cycle) {
		NetUtil.HTTP_METHOD = NetUtil.METHOD_GET;
		if (mContext != null) {
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(ro, baseBean, getTaskCallBack);
			} else {
				this.mCacheMode = cacheType;
				this.mCycle = cycle;
				this.setGetTaskCallBack(getTaskCallBack);
				if (CacheMode.CACHE_AND_NETWORK == cacheType) {
					readCache(ro, baseBean, getTaskCallBack);
				}				
				List<Object> params = new ArrayList<Object>(3);
				params.add(ro);
				params.add(baseBean);
				params.add(NetUtil.HTTP_METHOD);
				this.doTask(0, params, text, this);
			}
		}
	}
	
	/**
	 * 提供一个使用bean对象当为数据保存处的delete请求,用于删除对应的对象
	 * 
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param baseBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型
	 */
	public void doDeleteTask(RequestObject ro, JsonBaseBean baseBean, String text,
			 GetTaskCallBack getTaskCallBack, CacheMode cacheType) {
		// Same path as the bean GET but with METHOD_DELETE and a fixed cycle of 15.
		NetUtil.HTTP_METHOD = NetUtil.METHOD_DELETE;
		if (mContext != null) {
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(ro, baseBean, getTaskCallBack);
			} else {
				this.mCacheMode = cacheType;
				this.mCycle = 15;
				this.setGetTaskCallBack(getTaskCallBack);
				if (CacheMode.CACHE_AND_NETWORK == cacheType) {
					readCache(ro, baseBean, getTaskCallBack);
				}				
				List<Object> params = new ArrayList<Object>(3);
				params.add(ro);
				params.add(baseBean);
				params.add(NetUtil.HTTP_METHOD);
				this.doTask(0, params, text, this);
			}
		}
	}

	/**
	 * 提供一个使用bean对象当为数据保存处的put请求,用于在服务端修改数据
	 *
	 * @param ro
	 *            请求对象，包含请求方法，url和参数
	 * @param baseBean
	 *            json要保存到的bean对象
	 * @param text
	 *            显示的文字
	 * @param getTaskCallBack
	 *            回调接口
	 * @param cacheType
	 *            缓存的类型
	 */
	public void doPutTask(RequestObject ro, JsonBaseBean baseBean, String text,
						  GetTaskCallBack getTaskCallBack, CacheMode cacheType) {
		// Same path as the bean GET but with METHOD_PUT and a fixed cycle of 15.
		NetUtil.HTTP_METHOD = NetUtil.METHOD_PUT;
		if (mContext != null) {
			if (!NetUtil.hasNetwork(mContext)) {
				noWifi(ro, baseBean, getTaskCallBack);
			} else {
				this.mCacheMode = cacheType;
				this.mCycle = 15;
				this.setGetTaskCallBack(getTaskCallBack);
				if (CacheMode.CACHE_AND_NETWORK == cacheType) {
					readCache(ro, baseBean, getTaskCallBack);
				}
				List<Object> params = new ArrayList<Object>(3);
				params.add(ro);
				params.add(baseBean);
				params.add(NetUtil.HTTP_METHOD);
				this.doTask(0, params, text, this);
			}
		}
	}
}
