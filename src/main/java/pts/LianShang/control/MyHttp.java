/*
 * Performs blocking HTTP requests. obtainData fetches a URL by GET and decodes the body as GBK,
 * and obtainDataForPost sends a UTF-8 form body and returns the UTF-8 response. Failures become
 * numbered messages on typeHandler, which shows a network toast only for an unknown host. Both
 * methods block, so they belong off the main thread, while the handler is bound to the Looper of
 * the thread that built the object.
 */
package pts.LianShang.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 
 *	网络请求
 *
 */
public class MyHttp {
	private Context mContext;

	public MyHttp(Context mContext) {
		this.mContext = mContext;
	}

	/** ************ 用GET方式连接，获得数据 **************** */
	public String obtainData(String serURL) {

		InputStream in = null;
		String mString = null;
		String urlName = serURL;
		Log.e("url", urlName);
		URL dataurl;
		try {
			dataurl = new URL(urlName);

			if (dataurl != null) {
				HttpURLConnection conn = (HttpURLConnection) dataurl.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);

				// 设置链接后的获取和读取的时间
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(20 * 1000);

				conn.connect();

				// 返回数据
				int response_code = conn.getResponseCode();
				// Only a 200 response is read; any other code leaves mString null, so callers get
				// null both for HTTP errors and for an IOException.
				if (response_code == 200) {

					in = conn.getInputStream();

					// 获得response中的返回的字符串，也就是我们的数据
					ByteArrayOutputStream tBuffer = new ByteArrayOutputStream();

					// Collects raw bytes first and decodes once at the end, so a multibyte GBK
					// character split across 2000-byte reads stays intact.
					byte[] b = new byte[2000];
					for (int n; (n = in.read(b)) != -1;) {
						tBuffer.write(b, 0, n);
					}
					mString = tBuffer.toString("gbk");

					in.close();
					conn.disconnect();
				} else if (response_code == -1) {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

		} catch (IOException e) {
			// Code 1 is posted here, but typeHandler toasts only for code 2, so this failure shows
			// no message.
			sendHandlerMessage(1);
		}

		return mString;

	}
	
    /**
     * 用POST方式提交数据
     */
    public String obtainDataForPost(String serURL, String data) {
        HttpURLConnection conn = null;
        StringBuffer result = new StringBuffer();
        Log.e("url", serURL + "?" + data);
        try {
            URL url = null;
            url = new URL(serURL);
            if (url != null) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "UTF-8");
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                // Writing the body sends the request, and data goes out exactly as given, so the
                // caller has to form-encode it beforehand.
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                byte[] bytes = data.getBytes("utf-8");
                dos.write(bytes);
                dos.flush();
                dos.close();
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line; // 用来接收服务器发过来的返回流
                // readLine drops line breaks, so a multi-line response comes back joined into one
                // line.
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
                in.close();
            }
            // On success the collected text is returned, and the finally block still disconnects.
            return result.toString();
        } catch (FileNotFoundException e) {
            sendHandlerMessage(1);
        } catch (UnknownHostException e) {
            sendHandlerMessage(2);
        } catch (Exception e) {
            Log.e("error", e.toString());
            sendHandlerMessage(3);
        } finally {
            if (conn != null){
                conn.disconnect();
            }
        }
        // Reached after any caught exception, so a failure yields an empty string rather than
        // null.
        return "";
    }
    
    /**
     * 根据状态码提示错误
     */
    private void sendHandlerMessage(int fromType) {
        Message msg = this.typeHandler.obtainMessage();
        msg.what = fromType;
        this.typeHandler.sendMessage(msg);
    }
    
    /**
     * Built in a field initializer with no Looper argument, so it binds to the constructing
     * thread's Looper; constructing MyHttp on a thread without one throws.
     */
    private Handler typeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                ToastUtil.showToast("请检查你的网络！", MyHttp.this.mContext);
                break;
            }
        }
    };
	
}
