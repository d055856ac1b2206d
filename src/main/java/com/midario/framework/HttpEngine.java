/*
 * Sends one HTTP POST per call with Apache HttpClient and reports the outcome as a Hashtable keyed
 * by the Key_ constants, never by throwing. The two post overloads differ only in the body: a map
 * encoded as form fields, or a string sent as given. uploadByte builds a multipart body from text
 * fields plus one binary part, using the three private helpers, which must all share the same
 * random boundary. Every call builds its own client with the given timeout for both connecting and
 * reading, so no connection state is kept between calls.
 */
package com.midario.framework;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

//  Http连接引擎类
//
public class HttpEngine {	

	/**
	 * Key for the Integer status code; always present, and -1 when the call failed before a status
	 * line was read.
	 */
	public static final String Key_RespCode = "respCode";
	/**
	 * Key for the Header[] of the response; set only for status 200 or 206.
	 */
	public static final String Key_RespHeaders = "respHeaders";
	/**
	 * Key for the response body as byte[]; set only for status 200 or 206, together with the
	 * headers.
	 */
	public static final String Key_RespData = "respData";
	/**
	 * Key for the exception text; present only when the call threw, and then the code holds the
	 * last status read, if any.
	 */
	public static final String Key_RespErrMsg = "respErrMsg";
	
    public HttpEngine(){
        
    }

    /*
     * post 
     * @method post
     * @param host,String
     * @param headers,Hashtable
     * @param params,Hashtable
     * @param timeout,integer
     * @return HashTable
     */
    
    public static Hashtable<String, Object> post(String host, Hashtable<String, String> headers, 
    		Hashtable<String, String> params, int timeout) {
    	// Filled as the call goes, so a caught exception still returns whatever keys were already
    	// set.
    	Hashtable<String, Object> resp = new Hashtable<String, Object>();
    	int nStatusCode = -1;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // timeout is in milliseconds and is applied twice, to connecting and as the socket
            // read timeout, which bounds each wait for data rather than the whole exchange.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);        
            HttpClient client = new DefaultHttpClient(httpParameters);            
            HttpPost request = new HttpPost(host);
            
            // Each entry becomes one request header, in Hashtable iteration order.
            if (headers != null && !headers.isEmpty()) {
            	Iterator<Entry<String, String>> iter = headers.entrySet().iterator(); 
                while (iter.hasNext()) {
	                Entry<String, String> entry = iter.next();
	                String key = entry.getKey();    
	                String val = entry.getValue();
	            	request.addHeader(key,val);	                
                }
            }
            
            // A body is attached only when params has entries; otherwise the POST carries no
            // entity.
            if (params != null && !params.isEmpty()) {
            	Iterator<Entry<String, String>> iter = params.entrySet().iterator(); 
            	StringBuffer sb=new StringBuffer();
                while (iter.hasNext()) {
	                Entry<String, String> entry = iter.next();
	                String key = entry.getKey();    
	                String val = entry.getValue();
	                // Pairs are joined with & and only values are URL-encoded as UTF-8; keys go in
	                // as given, so {"q":"a b"} yields q=a+b. Field order follows the Hashtable,
	                // not insertion.
	                if(sb.length()>0)
	                	sb.append("&");
	                sb.append(key+"="+URLEncoder.encode(val,"UTF-8"));
                }
                HPLog.i("post","host: " + host);
                HPLog.i("post","params: " + sb.toString());
                byte[] reqData = sb.toString().getBytes("UTF-8");
                // No content type is set on the entity, so the type comes only from the headers
                // the caller passes.
                ByteArrayEntity postcontent = new ByteArrayEntity(reqData);                
                request.setEntity(postcontent);
            }
             
            HttpResponse response = client.execute(request);
            nStatusCode = response.getStatusLine().getStatusCode();
            HPLog.i("postResp","StatusCode: " + nStatusCode);
            resp.put(Key_RespCode, nStatusCode);
            
            // 206 is handled like 200; any other status leaves only the code in the map, and the
            // body is not read.
            if(nStatusCode == 200 || nStatusCode == 206){ 
            	resp.put(Key_RespHeaders, response.getAllHeaders());
            	HttpEntity he = response.getEntity();
	            // The whole body is buffered in memory as one array.
	            byte[] cache = EntityUtils.toByteArray(he);
				resp.put(Key_RespData, cache);
            }
            // The client is made for this one request; its connections are released.
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
        	HPLog.e("postResp", "",e);
        	// nStatusCode is still -1 unless the failure came after the status line, for example
        	// while reading the body.
        	resp.put(Key_RespCode, nStatusCode);
        	resp.put(Key_RespErrMsg, e.toString());
        }
        return resp;
    }
    
	/**
	 * post string params to server
	 * @param host
	 * @param headers
	 * @param params
	 * @param timeout
	 * @return
	 */
	public static Hashtable<String, Object> post(String host, Hashtable<String, String> headers,
			String params, int timeout) {
		// Same flow as the map overload, but params is sent byte for byte as UTF-8, so the caller
		// must format it to match its Content-Type header.
		Hashtable<String, Object> resp = new Hashtable<String, Object>();
		int nStatusCode = -1;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost request = new HttpPost(host);

			if (headers != null && !headers.isEmpty()) {
				Iterator<Entry<String, String>> iter = headers.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					request.addHeader(key, val);
				}
			}

			// TextUtils.isEmpty treats null and "" alike: in both cases no entity is attached.
			if (!TextUtils.isEmpty(params)) {
				HPLog.i("post", "host: " + host);
				HPLog.i("post", "params: " + params);
				byte[] reqData = params.getBytes("UTF-8");
				ByteArrayEntity postcontent = new ByteArrayEntity(reqData);
				request.setEntity(postcontent);
			}

			HttpResponse response = client.execute(request);
			nStatusCode = response.getStatusLine().getStatusCode();
			HPLog.i("postResp", "StatusCode: " + nStatusCode);
			resp.put(Key_RespCode, nStatusCode);

			if (nStatusCode == 200 || nStatusCode == 206) {
				resp.put(Key_RespHeaders, response.getAllHeaders());
				HttpEntity he = response.getEntity();
				byte[] cache = EntityUtils.toByteArray(he);
				resp.put(Key_RespData, cache);
			}
			// The client is made for this one request; its connections are released.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			// Unlike the map overload, the failure is not logged here; only the returned map
			// reports it.
			resp.put(Key_RespCode, nStatusCode);
			resp.put(Key_RespErrMsg, e.toString());
		}
		return resp;
	}
    
    
     /** 
	         * 上传byte[]的post请求 
	         * @param host 链接 
	         * @param headers header 
	         * @param params Hashtable<String, String>(KEY_VALUE) 
	         * @param timeout 超时 
	         * @param bytes byte[] 
	         * @return 
	         */  
    public static Hashtable<String, Object> uploadByte(String host, Hashtable<String, String> headers,  
                    Hashtable<String, String> params, int timeout, byte[] bytes) {  
        Hashtable<String, Object> resp = new Hashtable<String, Object>();  
        int nStatusCode = -1;  
        try {  
                //set host parmeters for request time out  
                HttpParams httpParameters = new BasicHttpParams();  
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);  
                HttpConnectionParams.setSoTimeout(httpParameters, timeout);  
                
                //create a connection client  
                HttpClient client = new DefaultHttpClient(httpParameters);  

                //create post request  
                HttpPost request = new HttpPost(host);  

                //boundary of the multipart entity  
                String uuid = UUID.randomUUID().toString();  


                if (headers != null && !headers.isEmpty()) {  
                        Iterator<Entry<String, String>> iter = headers.entrySet().iterator();  
                        while (iter.hasNext()) {  
                                Entry<String, String> entry = iter.next();  
                                String key = entry.getKey();  
                                String val = entry.getValue();  
                                // Only an existing Content-Type entry is replaced with the
                                // multipart type and this request's boundary; if the caller passes
                                // none, no header carries the boundary.
                                if("Content-Type".equals(key)){  
                                        val = "multipart/form-data; boundary=" + uuid;  
                                }  
                                request.addHeader(key, val);  
                        }  
                }  

                // The picture part is written with or without other fields.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                // Each text field becomes one part: boundary line, Content-Disposition naming the
                // key, a blank line, the raw value and CRLF. Values are not URL-encoded here.
                if (params != null && !params.isEmpty()) {  
                        Iterator<Entry<String, String>> iter = params.entrySet().iterator();  
                        HPLog.i("post","host: " + host);  
                        while (iter.hasNext()) {  
                                Entry<String, String> entry = iter.next();  
                                String key = entry.getKey();  
                                String val = entry.getValue();  
                                String entity =getStringEntityHeader(uuid,key) + val + "\r\n";  
                                baos.write(entity.getBytes("UTF-8"));  
                        }  
                }  
                // The binary part always follows the fields, named pic with filename byte, even
                // when bytes is empty; a null bytes makes write throw, and the catch reports it.
                baos.write(getBytesEntityHeader(uuid,"pic", "byte").getBytes("UTF-8"));  
                baos.write(bytes);  
                // The closing delimiter begins with CRLF, which ends the binary data, so the bytes
                // themselves need no trailing CRLF; it must be written last.
                baos.write(getEnd(uuid).getBytes("UTF-8"));  
                
                // The body is assembled fully in memory before sending.
                ByteArrayEntity postcontent = new ByteArrayEntity(baos.toByteArray());  
                //close stream  
                baos.close();  
                //set entity to post body  
                request.setEntity(postcontent);  

                HttpResponse response = client.execute(request);  
                nStatusCode = response.getStatusLine().getStatusCode();  
                HPLog.i("postResp","StatusCode: " + nStatusCode);  
                resp.put(Key_RespCode, nStatusCode);  

                if(nStatusCode == 200 || nStatusCode == 206){   
                        resp.put(Key_RespHeaders, response.getAllHeaders());   
                        HttpEntity he = response.getEntity();  
                        byte[] cache = EntityUtils.toByteArray(he);  
                        resp.put(Key_RespData, cache);  
                }  
                // The client is made for this one request; its connections are released.
                client.getConnectionManager().shutdown();
        } catch (Exception e) {  
                HPLog.e("postResp", "",e);  
                resp.put(Key_RespCode, nStatusCode);  
                resp.put(Key_RespErrMsg, e.toString());  
        }  
        return resp;  
    }  

    /**
     * For boundary U and name n this returns "--U", CRLF, the Content-Disposition line, CRLF and
     * an empty line, so the value follows directly.
     */
    private static String getStringEntityHeader(String uuid,String name)  
    {  
            String pre= "--" + uuid + "\r\n" + 
                            "Content-Disposition: form-data; name=\""+name+"\"" + 
                            "\r\n" + "\r\n";  
            return pre;  
    }  
    /**
     * Same framing as a text part plus a filename and an octet-stream Content-Type line, so the
     * receiver treats what follows as file data.
     */
    private static String getBytesEntityHeader(String  uuid,String name,String fileName)   
    {  
            String pre= "--" + uuid + "\r\n" + 
                            "Content-Disposition: form-data; name=\""+name+"\"; filename=\""+
                            fileName+"\"" + 
                            "\r\n" + "Content-Type: application/octet-stream" + "\r\n" + "\r\n";  
            return pre;  
    }  
    /**
     * Returns CRLF, "--", the boundary and a final "--", with nothing after it.
     */
    private static String getEnd(String  uuid)   
    {  
            String pre= "\r\n" + "--" + uuid + "--";    

            return pre;  
    } 

}
