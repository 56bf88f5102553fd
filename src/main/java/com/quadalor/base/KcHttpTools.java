/*
 * Network helper for a dialer client that sends GET and POST requests to a gateway host, parses
 * the JSON replies and moves to a backup gateway when requests keep failing. doGetMethod counts
 * consecutive failures in a static counter. Once that counter exceeds maxConnectFailTimes,
 * getAvalibeAgwHost fetches encrypted host lists through getStoreAgwHostList and probes each host
 * with checkAgwAvalibe. setCurrentAgwHost then caches and persists the chosen host, and
 * getCurrentAgwHost reads it back. The remaining helpers read streams, count contacts, check
 * external storage and pull values out of JSON.
 */
package com.quadalor.base;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Proxy;
import android.os.Environment;
import android.provider.ContactsContract;

import com.gl.dialer.ActionConstants;
import com.gl.dialer.Crypto;
import com.gl.dialer.NetworkUtils;
import com.quadalor.json.me.JSONArray;
import com.quadalor.json.me.JSONException;
import com.quadalor.json.me.JSONObject;
import com.yuntongdianhua.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KcHttpTools {

	/**
	 * Cached gateway base URL. getCurrentAgwHost fills it lazily and setCurrentAgwHost overwrites
	 * it.
	 */
	private String currentAgwHost = null;

	/**
	 * Shared instance built on the first getInstance call. Later calls return it and ignore their
	 * context argument.
	 */
	private static KcHttpTools httpTools = null;
	private static String TAG = "VsHttpTools";
	private Context context;
	private String decodeAgwDataKey = "YOUR_AGW_DATA_KEY";
	/**
	 * Static, so failures are counted across all instances. Any parsed reply in doGetMethod resets
	 * it to 0, and each call without one adds 1.
	 */
	private static int connectFailTimes = 0;//连接失败次数
	private String uri_and_port = null;
	private String uri_port = null;
	/**
	 * The test in doGetMethod is strictly greater, so with 1 the host switch starts on the call
	 * after two consecutive failures.
	 */
	private static int maxConnectFailTimes = 1;//连接失败超过maxConnectFailTimes次时切换agw host
	
	public KcHttpTools(Context context) {
		this.context = context;
	}

	public static KcHttpTools getInstance(Context context) {
		if (httpTools == null) {
			httpTools = new KcHttpTools(context);
		}
		return httpTools;
	}


	
	 /** 
     * 判断手机是否有SD卡。 
     *  
     * @return 有SD卡返回true，没有返回false。 
     */  
    public static boolean isExistsSDcard() {  
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
          return true;  
      } else  
          return false;  
    } 
    /** 
	 * 获取本机通讯录中联系人个数 
	 *  
	 * @return 联系人个数 
	 */  
	public static int getContactsCount(Context context) {  
	    Cursor cursor = null;  
	    try {  
	        // A null cursor makes getCount throw; the exception is caught below and the method
	        // returns 0.
	        cursor = context.getContentResolver().query(  
	                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);  
	        return cursor.getCount();  
	    } catch (Exception e) {  
	    	CustomLog.e(TAG, "getContactsCount(), error : " +   e.getLocalizedMessage());
	    } finally {  
	        // Closes the cursor on both the success path and the error path.
	        if (cursor != null && !cursor.isClosed()) {  
	            cursor.close();  
	        }  
	    }  
	    return 0;  
	}
	
	/** 
     * 通过url与网络服务器进行数据交互 
     * @param uri 
     * @param context 
     * @param content_data 
     * @return 服务器返回的JSON，失败时为null 
     */  
    public JSONObject sendPostRequest(String uri, Context context, String content_data) {
    	try {
    		byte[] bytes = content_data.getBytes("utf-8");
        	// Starts from the system default proxy and clears it on Wi-Fi, so only non-Wi-Fi
        	// connections use the proxy.
        	String proxyHost = Proxy.getDefaultHost();
        	int proxyPort = Proxy.getDefaultPort();
			KcHttpClient httpClient = new KcHttpClient(uri);
			httpClient.setProxyHost(proxyHost);
			httpClient.setProxyPort(proxyPort);
			// The Wi-Fi check uses the instance context, not the context argument.
			if(NetworkUtils.isWifi(this.context)) {
				httpClient.setProxyHost(null);
				httpClient.setProxyPort(-1);
			}
			String res = httpClient.excutePost(bytes);
			CustomLog.i(TAG, "sendPostRequest url = " + uri +",jsonstr="+res);
			// A null reply, invalid JSON or any thrown exception all end in a null result.
			if(res != null) {
				return new JSONObject(res);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

	public JSONObject doGetMethod(String url, boolean isCheckNetwork) {
		
		JSONObject json = null;
		// When checking is requested and there is no connection, other components are told by
		// broadcast and no request is made.
		if(isCheckNetwork && !Network.isConnected(this.context)) {
			this.context.sendBroadcast(new Intent(ActionConstants.ACTION_NETWORK_UNAVAILABLE));
			return json;
		}
		
		// Trace: the first failed call sets the counter to 1 and the second sets it to 2. On the
		// next call 2 > 1, so a backup host is chosen before the request.
		if(connectFailTimes > maxConnectFailTimes)
		{	
			CustomLog.i(TAG, "conntect fail times > maxConnectFailTimes");
			
			String newAgwHost = getAvalibeAgwHost();
			if(newAgwHost == null) return json;
			
			CustomLog.i(TAG, "getAvalibeAgwHost =  " + newAgwHost);
			setCurrentAgwHost(newAgwHost);
			
			try {
				URL requestUrl = new URL(url);
				String path = requestUrl.getPath();
				String tmp = url.substring(url.indexOf(path));
				
				url = newAgwHost +tmp;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		json = null;
		int jsonFailTimes = 0;
		String returnStr = null;
		try
		{
			// Makes up to two attempts. An empty reply or unparsable JSON moves on to the next
			// attempt, and the first parsed object ends the loop.
			for(;jsonFailTimes < 2; jsonFailTimes++)
			{
				KcHttpClient httpClient = new KcHttpClient(url);
				returnStr = httpClient.excuteGet(context);
				
				if(returnStr != null && returnStr.length() != 0)
				{
					try {
						json = new JSONObject(returnStr);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					
					if(json != null )break;
				}
			}
			
			CustomLog.i(TAG, "connectFailTimes[" + connectFailTimes + "],returnStr=" + returnStr);
			
			if(json != null)
			{
				setConnectFailTimes(context,0);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even if the loop throws, so every call that ends without a parsed object adds
			// one failure.
			if(json == null) 
			{
				setConnectFailTimes(context,connectFailTimes+1);
			}
		}
		
		return json;
	}
	
	/**
	 * Updates the static counter and also stores the value under "JKeyConnectFailTimes" in user
	 * config.
	 */
	public static void setConnectFailTimes(Context context, int value)
	{
		connectFailTimes  =  value;
		KcUserConfig.setData(context, "JKeyConnectFailTimes", value);
		CustomLog.i(TAG, "set connectFailTimes:"+value);
	}
	
	/**
	 * Returns the first listed backup host that passes the version probe. If none passes, or the
	 * list is empty, it returns the bundled resource host without probing it.
	 */
	private String getAvalibeAgwHost()
	{
		String res =  null;
		
		ArrayList<String> histArray = getStoreAgwHostList();
		
		for(int i=0;i<histArray.size();i++)
		{
			String url = histArray.get(i);
			res = checkAgwAvalibe(url);
			if(res != null)
			{
				return res;
			}
		}
		//如果最终都没有取到时，取本地资源里的
		if(res == null )
		{
			res = context.getResources().getString(R.string.uri_and_port);
		}
		
		return res;
	}
	
	private String checkAgwAvalibe(String host)
	{
		String res =  null;
		
		if(host != null )
		{
			if(!host.startsWith("http://"))
			{
				host = "http://"+host;
			}
			
			if(host.endsWith("/") && host.length() > 2)
			{
				host = host.substring(0,host.length()-1);
			}
			
			String url = host+"/version";
			res = host;
			KcHttpClient httpClient = new KcHttpClient(url);
			// Gives a shorter connect and socket limit (8000 and 7000) so that a dead host does
			// not stall the search for long.
			httpClient.setConnectTimeout(8000);  
			httpClient.setSocketTimeout(7000);  
			
			try {
				String returnStr = httpClient.excuteGet(context);
				
				if(returnStr != null && returnStr.length() > 0)
				{
					JSONObject json = new JSONObject(returnStr);
					
					// A host counts as usable only when the reply is non-empty and "result" is 0.
					// A missing key throws JSONException, which also rejects the host.
					int result = json.getInt("result");
					if(result != 0 )
					{
						res = null;
					}
				}
				else
				{
					res = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				res = null;
			}
		}
		
		return res;
	}
	
	/**
	 * Case-insensitive match, used to keep duplicate hosts out of the backup list.
	 */
	private boolean checkHostInAgwHostList(ArrayList<String> list, String host)
	{
		boolean res = false;
		
		for(String str:list)
		{
			if(str.equalsIgnoreCase(host))
			{
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	//从服务器获取备份agw host列表
	private ArrayList<String> getStoreAgwHostList()
	{
		// 10 is only the initial capacity; the list grows as needed.
		ArrayList<String> resArray = new ArrayList<String>(10);
		
		String[] agwCfgUrls = context.getResources().getStringArray(R.array.store_agw_host_urls);
		
		if(agwCfgUrls != null && agwCfgUrls.length != 0)
		{
			for(int i=0;i<agwCfgUrls.length;i++)
			{
				KcHttpClient httpClient = new KcHttpClient(agwCfgUrls[i]);
				
				try {
					String returnStr = httpClient.excuteGet(context);
					if(returnStr != null && returnStr.length() > 0)
					{
						// Each reply is decrypted with decodeAgwDataKey before it is parsed as
						// JSON holding a "urls" array. Null and empty entries are skipped.
						String decodeString = Crypto.decrypt(returnStr, decodeAgwDataKey);
						CustomLog.i(TAG, decodeString);
						
						JSONObject json = new JSONObject(decodeString);
						JSONArray array = json.getJSONArray("urls");
						if(array != null)
						{
							for(int j=0; j <array.length() ;j++)
							{
								String agwHost = array.getString(j);
								if(agwHost != null && agwHost.length() > 0)
								{
									if(!checkHostInAgwHostList(resArray,agwHost))
									{
										CustomLog.i(TAG, "will add:"+ agwHost);
										resArray.add(agwHost); 
									}
								}
							}
						}
					}
				
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// Stops at the first config URL that yields at least one host, so later URLs act
				// only as fallbacks.
				if(resArray.size() > 0) break;
			}
		}
		
		return resArray;
	}
	
	public String getCurrentAgwHost()
	{
		if(currentAgwHost == null || currentAgwHost.length() <7)
		{
			currentAgwHost = KcUserConfig.getDataString(context, "jkey_url_port");
			
			if(currentAgwHost == null || currentAgwHost.length() <7)
			{
				currentAgwHost = context.getResources().getString(R.string.uri_and_port);
			}
		}
		
		return currentAgwHost;
	}
	
	public void setCurrentAgwHost(String host)
	{
		if(!host.startsWith("http://"))
		{
			host = "http://"+host;
		}
		
		if(host.endsWith("/") && host.length() > 2)
		{
			host = host.substring(0,host.length()-1);
		}
		
		currentAgwHost = host;
		// Persisted so that a later instance whose cache is empty reads it back in
		// getCurrentAgwHost.
		KcUserConfig.setData(context, "jkey_url_port", host);
		
		CustomLog.i(TAG, "setCurrentAgwHost:" + currentAgwHost);
	}

	/**
	 * Reading the keys in reverse does not affect the HashMap. A missing key or invalid JSON gives
	 * null for the whole result rather than a partial map.
	 */
	public Map parseJsonString(String[] keys, String jsonStr) {
		Map map = new HashMap();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			for (int i = keys.length - 1; i >= 0; i--) {
				String key = keys[i];
				String value = jsonObject.getString(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

	/**
	 * Turns any value type into text through String.valueOf. If get throws JSONException, the
	 * result stays null.
	 */
	public String GetStringFromJSON(JSONObject jsonobj, String key) {
		String value = null;
		try {
			value = String.valueOf(jsonobj.get(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Only a 200 response gives a body, decoded with the platform default charset. Any other
	 * status returns null.
	 */
	public String getHtml(String path) throws IOException {
		String html = null;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(6000);
		conn.setRequestMethod("GET");

		if (conn.getResponseCode() == 200) {
			InputStream inputStream = conn.getInputStream();
			byte[] data = readStream(inputStream);
			html = new String(data);
		}
		conn.disconnect();

		return html;

	}

	/**
	 * Copies the stream in 1024-byte chunks until end of stream, then closes the input stream, so
	 * callers must not reuse it.
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		inputStream.close();
		byteArrayOutputStream.close();

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Returns an empty string if reading fails. The 1024-byte array only sizes the output buffer,
	 * and the input stream is left open.
	 */
	public static String convertStreamToString(InputStream is) {
		// 逐字节读取整个流，再按utf-8解码
		String res = "";
		try {
			byte[] bytes = new byte[1024];
			int readByte = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
		
			while((readByte = is.read()) != -1) {
				baos.write(readByte);
			}
			res =new String (baos.toByteArray(),"utf-8");
			
			baos.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		CustomLog.i(TAG, "convertStreamToString=" + res);
		return res;
	}
}
