/*
 * Posts name/value pairs as a UTF-8 form through the Apache HTTP client that Android ships, with
 * 10-second connect and read limits. It returns the raw response for the caller to read and check.
 */
package com.lt.version.util;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtil {

	// 连接超时
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	// 读取超时
	private static final int SO_TIMEOUT = 10 * 1000;

	/**
	 * 以UTF-8表单方式POST参数，失败时抛出异常，由调用者处理
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static HttpResponse post(String url, List<NameValuePair> params) throws Exception {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		// The socket timeout limits each wait for incoming data, not the whole transfer.
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		// A new client is built on every call with these limits.
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return client.execute(httpPost);
	}
}
