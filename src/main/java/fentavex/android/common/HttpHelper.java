/*
 * HTTP helpers: downString, downFile and downFileandwrite all read from the stream that
 * getInputStreamFromUrl opens with a plain GET, returning a string, a byte array or a yes/no flag.
 * postFile sends a local file as a multipart POST through Apache HttpClient. Failures in the
 * download methods are printed and turned into an empty string, null or "no", while postFile lets
 * its exceptions reach the caller.
 */
package fentavex.android.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 操作帮助类
 *
 */
public class HttpHelper {
	/**
	 * 下载网页
	 *
	 * @param urlStr URL
	 * @return 网页内容
	 */
	public static String downString(String urlStr) {
		// On failure this returns whatever was read so far, or "" if the connection never opened.
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader br = null;
		try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // Decodes with the platform default charset.
            br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // readLine drops line breaks, so the lines of the page are joined with no separator.
            while ((line = br.readLine()) != null) { // 从HTTP缓存中一行一行的读入
            	sb.append(line);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
        		// br stays null if the connection failed; the catch below absorbs the resulting
        		// exception.
        		br.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        return sb.toString();
    }
	
	/**
	 * 下载文件
	 *
	 * @param urlStr URL
	 * @return 文件字节数据
	 */
	public static byte[] downFile(String urlStr) {
		InputStream is = null;
		try {
			is = getInputStreamFromUrl(urlStr);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
			byte[] by = new byte[512];
			int i;
			// A null stream from the getter throws on the first read, so the method returns null.
			while ((i = is.read(by)) != -1) {
				baos.write(by, 0, i);
			}
			return baos.toByteArray();
		} catch (Exception e) {
        	e.printStackTrace();
        } finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return null;
    }
	
	/**
	 * 下载文件并保存到指定路径<br/>
	 *
	 * @param urlStr URL
     * @param fileName 文件名
	 * @return "yes" 成功，"no" 失败
	 */
	public static String downFileandwrite(String urlStr,String fileName) {
		InputStream is = null;
		OutputStream os = null;
		// The target file is created before the connection is made, so a failed download leaves an
		// empty or partial file behind.
		File file = new File(fileName);
		try {
			FileHelper.createDirForFile(fileName);
			os = new FileOutputStream(file);
			is = getInputStreamFromUrl(urlStr);
			byte[] by = new byte[512];
			int i;
			while ((i = is.read(by)) != -1) {
				os.write(by, 0, i);
			}
			os.flush();
			// The finally block still closes both streams after this return.
			return "yes";
		} catch (Exception e) {
        	e.printStackTrace();
        } finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // Reached only when an exception was caught above.
        return "no";
    }
	
	/**
	 * 获得下载输入流
	 *
	 * @param urlStr URL
	 * @return InputStream
	 */
	public static InputStream getInputStreamFromUrl(String urlStr) {
		// Returns null on any failure. The caller must close the stream, and the connection is
		// never disconnected here.
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			is = urlConn.getInputStream();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return is;
	}

    /**
     * 上传文件
     * @param filePath 文件路径
     * @param url url
     * @return 结果
     * @throws Exception 异常
     */
    public static String postFile(String filePath, String url) throws Exception{
        // A new client is built on each call, using HTTP/1.1.
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        HttpPost httppost = new HttpPost(url);

        //文件
        File file = new File(filePath);
        MultipartEntity mpEntity = new MultipartEntity(); //文件传输
        ContentBody cbFile = new FileBody(file);
        // The whole file is sent as one part named "file1".
        mpEntity.addPart("file1", cbFile);

        httppost.setEntity(mpEntity);
        // Network and file errors propagate to the caller; an HTTP error status does not throw,
        // and its body is returned like any other.
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        // EntityUtils decodes with the response's declared charset, falling back to ISO-8859-1
        // when none is given.
        return EntityUtils.toString(resEntity);
    }



}
