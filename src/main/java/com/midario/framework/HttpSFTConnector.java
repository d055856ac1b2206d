/*
 * Wraps HttpEngine with the app's request and response conventions: it turns an action or a full
 * URL into the address to post to, adds session, version, user and key-exchange headers, then
 * reads the reply headers back into static state and decompresses the body when the reply says so.
 * State flows through static fields: calculateUrl or calculateAction must run before a
 * connectDoUrl overload, which reads connectUrl and onlineHostHeader. The session ID and content
 * flags from one reply shape the next request and the callback of the current one. doPost and
 * doPostUrl run the exchange on a MyAsyncTask and hand the result to
 * BaseActivity.callbackNetResponse from the background method.
 */
package com.midario.framework;

import com.midario.framework.utils.MyAsyncTask;

import de.enough.polish.util.ZipUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.Header;

//  Http连接器类
//
//
public class HttpSFTConnector {
	private static final String HEADER_NAME_COMPRESSED = "X-HPCompressed";
	private static final String HEADER_NAME_CACHE = "X-HPCache";
	private static final String HEADER_NAME_CONTENTTYPE = "X-HPContentType";
	private static final String HEADER_NAME_DATALENGTH = "X-HPDataLength";

	private static final String HEADER_NAME_KEYEXCHANGE = "X-HPKeyExchange";
	private static final String HEADER_NAME_SIGNATURE = "X-HPSignature";

	// application msg
	private static final String HEADER_NAME_SESSIONID = "X-HPSessionID";
	private static final String HEADER_NAME_Version = "X-HPVersion";
	private static final String HEADER_NAME_TerminalUserId = "X-HPTerminalUserID";

	/**
	 * Values for datatype, chosen from the X-HPContentType reply header; only HttpTypeDataCOMPILED
	 * is tested in this class.
	 */
	private static final byte HttpTypeNONE = 0;
	private static final byte HttpTypeDataCOMPILED = 2;
	private static final byte HttpTypeDataUNCOMPILED = 3;
	private static final byte HttpTypeDataFILE = 4;

	/**
	 * Passed to HttpEngine in milliseconds: 60000 ms is 60 s for connecting and again for each
	 * read.
	 */
	private static final int Time_Out = 60000;
	/**
	 * Describes the last reply processed; it is reset only when that reply had headers, otherwise
	 * the previous value remains.
	 */
	private static byte datatype = HttpTypeNONE;
	/**
	 * Taken from the X-HPSessionID reply header and sent back on every later request; null until a
	 * reply carries one.
	 */
	private static String sessionID;
	private static String connectUrl = null;
	private static String onlineHostHeader = null;
	private static String keExchange = null;
	/**
	 * Set once a seed has been sent; nothing in this class sets it back, so every later reply
	 * leads to a ReSetSecure call.
	 */
	private static boolean isDoRSA = false;

	private static final String CMWAPUrl = "10.0.0.172:80";
	private static final byte CMWAP_TYPE = 0x2;
	private static final byte CMNET_TYPE = 0x1;
	private static byte NET_type = CMNET_TYPE;
	/**
	 * Decides how calculateUrl builds the address; starts as CMNET_TYPE.
	 */
	protected static byte currentConnectType = NET_type;
	/**
	 * Set per reply from X-HPCompressed; like datatype, it keeps its old value when a reply has no
	 * headers.
	 */
	private static boolean isDataCompress = false;
    public static boolean firstVersion = true;
	
	private static void calculateAction(String action) {
		// The action is concatenated to the base URL as is, with no separator added.
		String url = ClientEngine.APPSERVERURL + action;
		calculateUrl(url);
	}

	private static void calculateUrl(String url) {
		if (currentConnectType == CMWAP_TYPE) {
			String tmpUrl = "http://";
			if (!url.startsWith(tmpUrl))
				tmpUrl = "https://";
			int startIdx = tmpUrl.length();
			int endIdx = url.indexOf("/", startIdx);
			// With no path after the host, the host runs to the end and the new URL ends at
			// CMWAPUrl.
			if (endIdx < 0)
				endIdx = url.length();
			onlineHostHeader = url.substring(startIdx, endIdx);
			connectUrl = tmpUrl + CMWAPUrl + url.substring(endIdx);
		} else {
			// Cleared so a host header left from an earlier CMWAP call is not sent.
			onlineHostHeader = null;
			connectUrl = url;
		}
	}

	private static Hashtable<String, String> treateReqHeader() {
		// A fresh table per request, built from the shared state; its Content-Type entry is the
		// one uploadByte swaps for the multipart type.
		Hashtable<String, String> headers = new Hashtable<String, String>();
		if (onlineHostHeader != null)
			headers.put("X-Online-Host", onlineHostHeader);
		if (sessionID != null) {
			headers.put(HEADER_NAME_SESSIONID, sessionID);
		}
		headers.put(HEADER_NAME_Version,ClientEngine.HPVIRSION);
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("Connection", "Keep-Alive");
		// Read back from the store that treateRspHeader writes, so it is sent from the first
		// request after a reply has carried it.
		String terminalUserId = ClientEngine.getInstance().getRMSData(
				HEADER_NAME_TerminalUserId);
		if (terminalUserId != null) {
			headers.put(HEADER_NAME_TerminalUserId, terminalUserId);
		}
		// A non-null seed means a key exchange is due: the seed is RSA-encrypted by SecureManager
		// and sent after a fixed prefix and a "|" separator.
		String seedStr = SecureManager.getInstance().Is_NeedCreateSeed();
		if (seedStr != null) {
			isDoRSA = true;
			byte[] data;
			try {
				data = seedStr.getBytes("UTF-8");
			} catch (Exception e) {
				// The fallback encodes with the platform default charset.
				data = seedStr.getBytes();
			}
			String rsaStr = SecureManager.getInstance().rsaEnCrypt(data);
			rsaStr = "testrsaid|" + rsaStr;
			headers.put(HEADER_NAME_KEYEXCHANGE, rsaStr);
		}
		return headers;
	}

	/**
	 * Copies reply headers into a new table and updates the shared fields as a side effect; names
	 * match exactly and case-sensitively. headers is null when HttpEngine saw no 200 or 206 or
	 * failed, and then only the key-exchange reset below can run.
	 */
	private static Hashtable<String, String> treateRspHeader(Header[] headers) {
		Hashtable<String, String> headertable = new Hashtable<String, String>();
		if (headers != null) {
			datatype = HttpTypeDataUNCOMPILED;
			for (int i = 0; i < headers.length; i++) {
				String name = headers[i].getName();
				String value = headers[i].getValue();
				if (name.compareTo(HEADER_NAME_SESSIONID) == 0) {
					// A new session ID replaces the old one for all later requests.
					sessionID = value;
				}
				if (name.compareTo(HEADER_NAME_COMPRESSED) == 0) {
					if (value.compareTo("true") == 0)
						isDataCompress = true;
					else
						isDataCompress = false;
				} else if (name.compareTo(HEADER_NAME_CONTENTTYPE) == 0) {
					// Any value other than data/binary or file counts as uncompiled.
					if (value.compareTo("data/binary") == 0) {
						datatype = HttpTypeDataCOMPILED;
					} else if (value.compareTo("file") == 0) {
						datatype = HttpTypeDataFILE;
					} else {
						datatype = HttpTypeDataUNCOMPILED;
					}
				} else if (name.compareTo(HEADER_NAME_DATALENGTH) == 0) {
				} else if (name.compareTo(HEADER_NAME_CACHE) == 0) {
					if (value.compareTo("persistent") == 0) {

					}
				} else if (name.compareTo(HEADER_NAME_TerminalUserId) == 0) {
					// Stored so treateReqHeader can send it on later requests.
					ClientEngine.getInstance().saveRMSData(
							HEADER_NAME_TerminalUserId, value);
				} else if (name.compareTo(HEADER_NAME_SIGNATURE) == 0) {

				} else if (name.compareTo(HEADER_NAME_KEYEXCHANGE) == 0) {
					keExchange = value;
				}
				headertable.put(name, value);
			}
		}
		// Runs for every reply once isDoRSA is set, with the latest key exchange value seen, which
		// may come from an earlier reply or still be null.
		if (isDoRSA) {
			SecureManager.getInstance().ReSetSecure(keExchange);
		}
		return headertable;
	}

	/**
	 * 连锁具体的一次transaction，包括发送请求和接收返回消息.
	 * 
	 * @param action
	 *            ,String
	 * @param params
	 *            ,Hashtable
	 * @return Hashtable
	 */
	private synchronized static Hashtable<String, Object> connectDo(
			String action, Hashtable<String, String> params) {
		HPLog.e("connectDo", "connectDo");
		// The method holds the class lock, so working out connectUrl and sending with it are not
		// interleaved with connectDoUrl(String, String), which takes the same lock.
		calculateAction(action);
		return connectDoUrl(params);
	}

	/**
	 * Follows the connectDoUrl steps but without the class lock, sending a multipart body through
	 * uploadByte with params as text fields and byteArray as the pic part.
	 */
	public static Hashtable<String, Object> uploadPic2Server(String action,
			Hashtable<String, String> params, byte[] byteArray) {
		HPLog.i("uploadPic2Server", "connectDo");
		calculateAction(action);

		Hashtable<String, String> reqHeaders = treateReqHeader();
		for (String key : reqHeaders.keySet()) {
			HPLog.i("reqHeader", key + ":" + reqHeaders.get(key));
		}

		Hashtable<String, Object> resp = HttpEngine.uploadByte(connectUrl,
				reqHeaders, params, Time_Out, byteArray);
		// Headers
		Header[] headers = (Header[]) resp
				.get(HttpEngine.Key_RespHeaders);
		Hashtable<String, String> respHeaders = treateRspHeader(headers);
		for (String key : respHeaders.keySet()) {
			HPLog.i("respHeader", key + ":" + respHeaders.get(key));
		}
		resp.put(HttpEngine.Key_RespHeaders, respHeaders);

		// Null when no body was stored; the logging below catches what that raises.
		byte[] cache = (byte[]) resp.get(HttpEngine.Key_RespData);
		if (isDataCompress) {
			try {
				// The decompressed bytes replace the stored body under the same key, so callers
				// see plain data or none.
				cache = ZipUtil.decompress(cache);
				resp.put(HttpEngine.Key_RespData, cache);
			} catch (IOException e) {
				// Undecodable data is no answer.
				resp.remove(HttpEngine.Key_RespData);
			}
		}

		HPLog.i("postResp", "connectUrl: " + connectUrl);

		try {
			HPLog.i("post", "data: " + new String(cache, "UTF-8") + ":end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * post数据.
	 * 
	 * @param action
	 *            ,String
	 * @param params
	 *            ,Hashtable
	 * @return Hashtable
	 */
	public static Hashtable<String, Object> postData2Server(String action,
			Hashtable<String, String> params) {
		// Runs on the calling thread, unlike doPost.
		Hashtable<String, Object> resp = connectDo(action, params);
		return resp;
	}

	private synchronized static Hashtable<String, Object> connectDoUrl(
			String url, String params) {
		// Takes a full URL instead of an action; only the way the address is worked out differs.
		HPLog.e("connectDoUrl", "connectDoUrl");
		calculateUrl(url);
		return connectDoUrl(params);
	}

	// post url请求
	private static Hashtable<String, Object> connectDoUrl(String params) {
		// Relies on connectUrl and onlineHostHeader set by calculateUrl, which its only caller
		// runs first under the class lock.
		Hashtable<String, String> reqHeaders = treateReqHeader();
		for (String key : reqHeaders.keySet()) {
			HPLog.i("reqHeader", key + ":" + reqHeaders.get(key));
		}

		Hashtable<String, Object> resp = HttpEngine.post(connectUrl,
				reqHeaders, params, Time_Out);
		// Headers
		Header[] headers = (Header[]) resp
				.get(HttpEngine.Key_RespHeaders);
		Hashtable<String, String> respHeaders = treateRspHeader(headers);
		for (String key : respHeaders.keySet()) {
			HPLog.i("respHeader", key + ":" + respHeaders.get(key));
		}
		resp.put(HttpEngine.Key_RespHeaders, respHeaders);

		byte[] cache = (byte[]) resp.get(HttpEngine.Key_RespData);
		if (isDataCompress) {
			try {
				cache = ZipUtil.decompress(cache);
				resp.put(HttpEngine.Key_RespData, cache);
			} catch (IOException e) {
				// Undecodable data is no answer.
				resp.remove(HttpEngine.Key_RespData);
			}
		}

		HPLog.i("postResp", "connectUrl: " + connectUrl);

		try {
			HPLog.i("post", "data: " + new String(cache, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * post to action请求.
	 * 
	 * @param params
	 *            ,Hashtable
	 * @return Hashtable
	 */
	private static Hashtable<String, Object> connectDoUrl(
			Hashtable<String, String> params) {
		// Called by connectDo with params as form fields, after calculateAction has set
		// connectUrl.
		Hashtable<String, String> reqHeaders = treateReqHeader();
		for (Iterator iterator = reqHeaders.keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			HPLog.i("reqHeader", key + ":" + reqHeaders.get(key));
		}

		Hashtable<String, Object> resp = HttpEngine.post(connectUrl,
				reqHeaders, params, Time_Out);
		// Headers
		Header[] headers = (Header[]) resp
				.get(HttpEngine.Key_RespHeaders);
		Hashtable<String, String> respHeaders = treateRspHeader(headers);
		for (String key : respHeaders.keySet()) {
			HPLog.i("respHeader", key + ":" + respHeaders.get(key));
		}
		resp.put(HttpEngine.Key_RespHeaders, respHeaders);

		byte[] cache = (byte[]) resp.get(HttpEngine.Key_RespData);
		if (isDataCompress) {
			try {
				cache = ZipUtil.decompress(cache);
				resp.put(HttpEngine.Key_RespData, cache);
			} catch (IOException e) {
				// Undecodable data is no answer.
				resp.remove(HttpEngine.Key_RespData);
			}
		}

		HPLog.i("postResp", "connectUrl: " + connectUrl);
		try {
			String string = new String(cache, "UTF-8");
			HPLog.i("post", "data: " + string + ":end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * post to action请求.
	 * 
	 * @param activity
	 * @param action
	 *            ,String
	 * @param params
	 *            ,Hashtable
	 */
	public static void doPost(BaseActivity activity, final String action,
			final Hashtable<String, String> params) {
		// Alerts are shown by default.
		doPost(activity, action, params, true);
	}

	/**
	 * post to action请求.
	 * 
	 * @param activity
	 * @param action
	 *            ,String
	 * @param params
	 *            ,Hashtable
	 * @param showAlert
	 *            ,boolean
	 */
	public static void doPost(final BaseActivity activity, final String action,
			final Hashtable<String, String> params, final boolean showAlert) {
		// A new task per call, so the request runs off the calling thread.
		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... param) {
				Hashtable<String, Object> resp = connectDo(action, params);
				// The callback runs inside doInBackground, on the worker thread; its last argument
				// is true when this reply declared data/binary, or an earlier one did and this one
				// had no headers.
				activity.callbackNetResponse(action, resp, showAlert,
						datatype == HttpTypeDataCOMPILED);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}

	/**
	 * post to url请求.
	 * 
	 * @param activity
	 * @param url
	 *            ,String
	 * @param params
	 *            ,String
	 * @param showAlert
	 *            ,boolean
	 */
	public static void doPostUrl(final BaseActivity activity, final String url,
			final String params, final boolean showAlert) {
		new MyAsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... param) {
				// url is both the address and the key passed back to the callback, as action is in
				// doPost.
				Hashtable<String, Object> resp = connectDoUrl(url, params);
				activity.callbackNetResponse(url, resp, showAlert,
						datatype == HttpTypeDataCOMPILED);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}

}
