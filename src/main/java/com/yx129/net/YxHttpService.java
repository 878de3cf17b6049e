/*
 * Performs blocking HTTP calls to the application's configured host and to arbitrary URLs. doPost
 * and both doGet variants build a request aimed at getHost() and pass it to execute, which runs it
 * on a new DefaultHttpClient. Only a 200 response whose body can be read is returned as an
 * HttpResponseContent; every other outcome returns null. The static downloadFile streams a URL
 * into a fixed file name under a directory. httpGet returns the raw body stream of a 200 response
 * for the caller to read and close. Exceptions are logged or printed rather than thrown to the
 * caller.
 */
package com.yx129.net;

import com.yx129.bean.HttpResponseContent;
import com.yx129.bean.RequestParams;
import com.yx129.context.YxApplication;
import com.yx129.util.YxLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 处理网络请求的服务类
 */
public class YxHttpService {
	private static final String TAG = "HttpService";

	/**
	 * 提交服务请求
	 * @param param
	 * @return
	 */
	public HttpResponseContent doPost(RequestParams param) {
		HttpResponseContent responseContent = new HttpResponseContent();

		// 创建请求对象
		HttpPost httpPost = new HttpPost(getHost());
		// Default header for string bodies. For form bodies it is replaced by the form entity's
		// own Content-Type.
		httpPost.setHeader("Content-Type", "text/plain; charset=utf-8");
		try {
			// 设置请求参数
			switch (param.getContentType()) {
			case 1: //以文本字符串继续上传
				if (param.getContent() != null) {
					StringEntity stringEntity = new StringEntity(
							param.getContent(), "UTF-8");
					httpPost.setEntity(stringEntity);
				}
				break;
			case 2: //以图片文件方式上传
				if (param.getImgPairs() != null && param.getImgPairs().size() > 0) {
					UrlEncodedFormEntity formEntry = new UrlEncodedFormEntity(
							param.getImgPairs(), "UTF-8");
					httpPost.setEntity(formEntry);
					httpPost.setHeader(formEntry.getContentType());
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			YxLog.d(TAG, "UnsupportedEncodingException " + e.getMessage());
		}
		HttpResponse httpResponse = execute(httpPost);

		// A transport failure, a non-200 status, a missing entity or an unreadable body all return
		// null. Callers must check for null before reading content.
		if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != 200) {
			responseContent = null;
		} else {
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity == null) {
				responseContent = null;
			} else {
				try {
				String respondEntityString = EntityUtils.toString(httpEntity,
						"UTF-8");
				responseContent.setContent(respondEntityString);
				} catch (ParseException e) {
					YxLog.d(TAG, "ParseException" + e.getMessage());
					responseContent = null;
				} catch (IOException e) {
					YxLog.d(TAG, "IOException" + e.getMessage());
					responseContent = null;
				}
			}
		}
		return responseContent;
	}

	/**
	 * get 请求
	 * @param params_url
	 * @return
	 */
	public HttpResponseContent doGet(String params_url) {
		HttpResponseContent responseContent = new HttpResponseContent();

		// 创建请求对象
		HttpGet getRequest = new HttpGet(getHost() + params_url);
		// 发送请求
		HttpResponse httpReponse = execute(getRequest);
		if (httpReponse == null || httpReponse.getStatusLine().getStatusCode() != 200) {
			return null;
		}

		try {
			// The body is read as UTF-8. This variant does not check for a null entity before
			// reading it.
			String str = EntityUtils.toString(httpReponse.getEntity(), "utf-8");
			responseContent.setContent(str);
		} catch (ParseException e) {
			e.printStackTrace();
			responseContent = null;
		} catch (IOException e) {
			e.printStackTrace();
			responseContent = null;
		}
		return responseContent;
	}
	
	/**
	 * get 请求
	 * @param params
	 * @return
	 */
	public HttpResponseContent doGet(List<BasicNameValuePair> params) {
		// The pairs become an encoded query string such as "a=1&b=x+y" for a=1 and b="x y". It is
		// appended to the host with no "?" added.
		String param=URLEncodedUtils.format(params, "UTF-8");
		return doGet(param);
	}
	
	/**
	 * 执行 http 请求
	 * @param request
	 * @return
	 */
	private HttpResponse execute(HttpUriRequest request) {
		// A new client is created for every request, so nothing such as cookies is shared between
		// calls.
		HttpClient client = new DefaultHttpClient();
		// 发送请求
		HttpResponse httpResponse=null;
		try {
			httpResponse = client.execute(request);
			
		} catch (ClientProtocolException e){
			YxLog.e(TAG, "ClientProtocolException" + e.getMessage());
		} catch (IOException e) {
			YxLog.e(TAG, "IOException" + e.getMessage());
		}
		// null means the request failed with a protocol or I/O error; that error has already been
		// logged.
		return httpResponse;
	}
	
	/**
	 * 获取服务器的网路地址
	 * @return
	 */
	protected String getHost() {
		return YxApplication.getInstance().getHostName();
	}
	
	/**
	 * 下载文件
	 * @param urlPath
	 * @param filePath
	 * @return File
	 */
	public static File downloadFile(String urlPath, final String filePath) {
        // Returns the written file only on HTTP 200. A non-200 status returns null because file is
        // never assigned, and exceptions also return null.
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        
        File file = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestMethod("GET");
            // Only the connect timeout is set, so reads can block without a limit.
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no length; it is used only for the per ratio,
                // which is not read anywhere.
                final int total = conn.getContentLength();
                is = conn.getInputStream();
                
                File fileDir = new File(filePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // The name is joined by plain concatenation, so filePath needs a trailing
                // separator. For example, "/sdcard/dl/" gives "/sdcard/dl/app_temp_name.apk". An
                // earlier download with the same name is overwritten.
                file = new File(filePath + "app_temp_name.apk");
                fos = new FileOutputStream(file);
                int process = 0;

                byte[] buf = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while (true) {
                    int ch = is.read(buf);
                    if (ch == -1) {
                        break;
                    }
                    fos.write(buf, 0, ch);
                    process += ch;
                    final float per = (float) process / total;
                }
                fos.flush();
            } else {
                conn.connect();
            }
            return file;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an I/O error removes the partly written file. The other exception branches
            // leave nothing to delete because they occur before the file is created.
            if (file != null) {
                file.delete();
            }
        } finally {
            // The output stream, input stream and connection are each released on every exit path,
            // in that order.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
			}
        }
        return null;
    }
	
	/**
	 * Returns the body stream of a 200 response, or null for any other status or any exception.
	 * The connection is disconnected only when no stream is returned, so the caller owns and must
	 * close a returned stream. Connect and read timeouts are 20 seconds each.
	 */
	public static InputStream httpGet(String urlStr){
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
				URL url = new URL(urlStr);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setRequestProperty("connection", "Keep-Alive");
	            conn.setRequestProperty("Charsert", "UTF-8");
	            conn.setConnectTimeout(20000);
	            conn.setReadTimeout(20000);
	            conn.setRequestMethod("GET"); 
	            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	            	is=	conn.getInputStream();
	            }
			} catch (Exception e) {
				
			}finally{
				if(conn!=null && is==null){
					conn.disconnect();
					
				}
			}
		
		return is;
	}
}
