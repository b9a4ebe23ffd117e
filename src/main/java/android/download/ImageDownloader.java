/*
 * Loads a bitmap for a URL. It first tries a cache file in the app's cache directory, named by the
 * MD5 string of the URL. If that fails, it downloads the image on a new thread and saves it to
 * that file as PNG. The result, or null on failure, is always delivered through
 * ImageDownloaderCallback.imageLoaded via a Handler created in loadImage, so the callback runs on
 * the calling thread's Looper. loadImage itself returns null.
 */
package android.download;

import android.ad.Tools;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;

public class ImageDownloader {

	public static Bitmap loadImage(final Context context,
			final String imageUrl, final ImageDownloaderCallback imageCallback,
			final int index) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl, index);
			}
		};
		String fileUrlMD5 = Tools.getMD5Str(imageUrl);
		final File file = new File(context.getCacheDir(), fileUrlMD5);
		Bitmap bitmap = tryLoadFromCache(file);
		if (bitmap != null) {
			Message message = Message.obtain();
			message.obj = bitmap;
			handler.sendMessage(message);
		} else {
			// Network and decoding run off the calling thread. Any exception leaves bitmap null,
			// and the null is still posted.
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					try {
						HttpEntity entity = Tools.connectToURL(context, imageUrl);
						if (entity != null) {
							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
									entity);
							bitmap = BitmapFactory
									.decodeStream(bufHttpEntity.getContent());
							// Only a successfully decoded image is written to the cache, so later
							// calls can read it back.
							if (bitmap != null) {
								FileOutputStream out = new FileOutputStream(
										file);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										out);
								out.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A message is sent whether or not the download worked, so the callback fires
					// exactly once per call.
					Message message = Message.obtain();
					message.obj = bitmap;
					handler.sendMessage(message);
				}
			}.start();
		}
		return null;
	}

	private static Bitmap tryLoadFromCache(File file) {
		Bitmap bitmap = null;
		try (FileInputStream fis = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file that is missing or can't be decoded is deleted, so a corrupt cache entry is
		// refetched next time.
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	public interface ImageDownloaderCallback {
		public void imageLoaded(Bitmap bitmap, String url, int index);
	}
}
