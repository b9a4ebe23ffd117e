/*
 * Static helpers for the ad code. They read ADS_ID and ADS_CHANNEL from manifest meta-data, test
 * the network, fetch URLs with Apache HttpClient, download into a directory through a .tmp file,
 * and hash strings. connectToURL is the one network entry point, and downloadFile builds on it
 * together with isInsideDir and moveTo. Failures are logged and reported as null or false rather
 * than thrown.
 */
package android.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 工具类。包含了文件的网络下载、网络状态判断等工具能力
 * 
 */
public class Tools {

	private Tools() {
	}

	/**
	 * ADS_ID is read as an int meta-data value and turned into a string; a missing key gives
	 * Bundle's default 0, so "0". A missing meta-data bundle throws NullPointerException, which is
	 * caught, and the method returns null.
	 */
	public static String getADS_ID(Context mContext) {

		String ADS_ID = null;
		if (mContext == null) {
			Logger.e("getADS_ID context = null");
		} else {

			try {
				ApplicationInfo appInfo = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				ADS_ID = String.valueOf(appInfo.metaData.getInt("ADS_ID"));

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Logger.e("Failed to load meta-data, NameNotFound: "
						+ e.getMessage());
			} catch (NullPointerException e) {
				e.printStackTrace();
				Logger.e("Failed to load meta-data, NullPointer: "
						+ e.getMessage());
			}
		}

		return ADS_ID;
	}

	/**
	 * getString returns null when the ADS_CHANNEL key is absent, and a missing meta-data bundle is
	 * caught as NullPointerException, so callers must handle null.
	 */
	public static String getADS_CHANNEL(Context mContext) {
		String ADS_CHANNEL = null;
		if (mContext == null) {
			Logger.e("getADS_CHANNEL context = null");
		} else {

			try {
				ApplicationInfo appInfo = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				ADS_CHANNEL = appInfo.metaData.getString("ADS_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Logger.e("Failed to load meta-data, NameNotFound: "
						+ e.getMessage());
			} catch (NullPointerException e) {
				e.printStackTrace();
				Logger.e("Failed to load meta-data, NullPointer: "
						+ e.getMessage());
			}
		}

		return ADS_CHANNEL;
	}

	/**
	 * Returns true only on a MOBILE network that has a non-empty default proxy host; WIFI, other
	 * types and no active network all give false.
	 */
	public static boolean isCmwap(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean cmwap = false;
		if (networkInfo == null) {
			Logger.d("is unkonw");
		} else {
			String name = networkInfo.getTypeName();
			if (name.equalsIgnoreCase("WIFI")) {
				Logger.d("is wifi");

			} else if (name.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				if (!TextUtils.isEmpty(proxyHost)) {
					cmwap = true;
					Logger.d("is cmwap");
				} else {
					cmwap = false;
					Logger.d("is net");
				}
			} else {
				Logger.d("is unkonw");
			}
		}
		return cmwap;
	}

	/**
	 * Checks the mobile network first and then wifi; only these two types count, so other
	 * connection types give false.
	 */
	public static boolean isConnect(Context context) {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info;
			info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// 无移动网络的设备上 info 为 null
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
				flag = true;
			} else {
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Reports whether the wifi radio is switched on, not whether it is connected.
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 下载文件到指定目录，文件内容保存在tmp中，文件名后将追加.tmp，如果下载失败或过程中断, 将仅删除tmp文件
	 */
	public static boolean downloadFile(Context context, String requestURL,
			File dir, String name) {
		InputStream is = null;
		FileOutputStream fos = null;
		// Spaces become %20 here; connectToURL repeats the replacement, which changes nothing
		// because no spaces remain.
		requestURL = requestURL.replace(" ", "%20");
		try {
			// Rejects names that resolve outside dir, such as "../x", before anything is written.
			// An IOException from resolving the paths also returns false.
			if (!isInsideDir(dir, new File(dir, name))) {
				Logger.e(Tools.class, "invalid file name: " + name);
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(Tools.class, e.getMessage());
			return false;
		}
		try {
			HttpEntity entity = Tools.connectToURL(context, requestURL);
			// -1: a chunked answer, or one with no length given
			if (entity != null && entity.getContentLength() != 0) {
				if (!dir.exists())
					dir.mkdirs();
				// The body is streamed in 1 KB chunks into name.tmp, so a cut-off download never
				// sits under the final name.
				fos = new FileOutputStream(new File(dir, name + ".tmp"));

				is = entity.getContent();
				byte[] buf = new byte[1024];
				int len;
				while (true) {
					len = is.read(buf);
					if (len == -1) {
						break;
					}
					fos.write(buf, 0, len);
				}
				fos.flush();
				File newFile = new File(dir, name);
				// 下载成功后才重命名文件名
				return moveTo(newFile, new File(dir, name + ".tmp"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(Tools.class, e.getMessage());
		} finally {
			(new File(dir, name + ".tmp")).delete();
			// The finally block deletes name.tmp on every path; after a successful moveTo the file
			// is already gone. The streams are then closed, and close errors are ignored.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		// Reached when no entity came back, when the content length is 0, or after an exception.
		return false;
	}

	/**
	 * Compares canonical paths, which resolve "..", and adds a trailing separator to the base so
	 * that a dir of /cache does not match the file /cache2/x by prefix.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns the response entity only for HTTP 200. On any other status, on an exception or with
	 * no mobile or wifi connection it returns null. Both paths set 10000 ms connect and read
	 * timeouts.
	 */
	public static HttpEntity connectToURL(Context context, String requestURL) {
		Logger.d(requestURL);
		HttpEntity result = null;

		if (isConnect(context)) {
			// Proxy path: a first request to a fixed host goes through the proxy HttpHost and its
			// time is logged, then that client is shut down and the real request is sent the same
			// way.
			if (isCmwap(context)) {
				try {
					long t1 = System.currentTimeMillis();
					String temprequestURL = "http://ads.example/";
					URL url = new URL(temprequestURL);
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target = new HttpHost(url.getHost(), url.getPort(),
							"http");
					temprequestURL = temprequestURL.replaceFirst("http://"
							+ url.getHost(), "");
					HttpGet req = new HttpGet(temprequestURL);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10000);
					HttpConnectionParams
							.setSoTimeout(httpParameters, 10000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
							proxy);
					HttpClientParams.setRedirecting(httpParameters, false);
					HttpResponse response = client.execute(target, req);
					long t2 = System.currentTimeMillis();
					Logger.i("first wap use:" + (t2 - t1) + "ms");
					client.getConnectionManager().shutdown();

					requestURL = requestURL.replaceAll(" ", "%20");
					url = new URL(requestURL);
					proxy = new HttpHost("10.0.0.172", 80, "http");
					target = new HttpHost(url.getHost(), url.getPort(), "http");
					temprequestURL = requestURL.replaceFirst("http://"
							+ url.getHost(), "");
					req = new HttpGet(temprequestURL);
					httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10000);
					HttpConnectionParams
							.setSoTimeout(httpParameters, 10000);

					client = new DefaultHttpClient(httpParameters);
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
							proxy);
					response = client.execute(target, req);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = response.getEntity();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(Tools.class, e.getMessage());
				}

			} else {
				// Direct path, used when isCmwap is false: one GET with the full URL and no proxy.
				requestURL = requestURL.replaceAll(" ", "%20");
				try {
					HttpGet req = new HttpGet(requestURL);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpResponse response = client.execute(req);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = response.getEntity();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(Tools.class, e.getMessage());
				}
			}
		} else {
			Logger.w("no net");

		}
		return result;
	}

	/**
	 * 将inputstream中的数据读出成String
	 * 
	 * @param inputStream
	 * @return
	 */

	public static String toString(InputStream inputStream) {
		// Lines are joined without separators, so a body of "a\nb" becomes "ab". Returns null for
		// a null stream or when reading fails.
		String resBuf = null;
		if (inputStream != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer strbuf = new StringBuffer();
			String tempstr;
			try {
				while ((tempstr = reader.readLine()) != null) {
					strbuf.append(tempstr);
				}
				resBuf = strbuf.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return resBuf;
	}

	/**
	 * Copies src into des, overwriting it, and deletes src only after the full copy has been
	 * flushed. On failure it returns false and src is left in place. Being static synchronized,
	 * concurrent calls are serialized on the Tools class.
	 */
	public static synchronized boolean moveTo(File des, File src) {
		try (FileInputStream fis = new FileInputStream(src);
				FileOutputStream fos = new FileOutputStream(des)) {
			byte[] buf = new byte[1024];

			int len;
			while (true) {
				len = fis.read(buf);
				if (len == -1)
					break;
				fos.write(buf, 0, len);
			}
			fos.flush();
			src.delete();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 into 16 bytes, or 32 hex characters, then returns characters
	 * 8 to 23 in upper case, a 16-character string.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes, so 0x0a is written as "0a" and every byte takes exactly two
			// characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.substring(8, 24).toUpperCase();
	}

}
