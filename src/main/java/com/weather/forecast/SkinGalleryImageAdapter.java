/*
 * Gallery adapter whose item 0 is a built-in background drawable and whose later items are the
 * .jpg and .png files, matched case-insensitively, in one folder. The constructor scans that
 * folder once through initialImageList, filling imagePaths in listing order. getView shows
 * position n from imagePaths[n - 1] as a URI under the folder. Every thumbnail is a square sized
 * from WeatherActivity.screenWidth.
 */
package com.weather.forecast;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

public class SkinGalleryImageAdapter extends BaseAdapter {
	private int defaultBGResId[] = { R.drawable.bg1 };

	public String imagePaths[];

	private int imgNumber;

	private int viewW = 100;
	private int viewH = 100;

	private Context mContext;
	private String absoluteFolderPath = "/sdcard/etweather_skins";

	public SkinGalleryImageAdapter(Context c, String absolutePath) {
		mContext = c;
		// Five sixteenths of the screen width; e.g. 480 gives 150 px square thumbnails.
		viewW = WeatherActivity.screenWidth * 5 / 16;
		viewH = viewW;// 高度与宽度相同

		absoluteFolderPath = absolutePath;// get the absolute path of this imgFolder on sd card

		initialImageList(absoluteFolderPath);// initialize the imgs in this list
	}

	/**
	 * 根据绝对地址来初始化数组
	 * 
	 * @param absoluteFolderPath
	 */
	public void initialImageList(String absoluteFolderPath) {
		String[] filesList = getFilesList(absoluteFolderPath);
		// The folder is listed a second time just to size the array; if the folder is missing or
		// holds no images, imagePaths stays null and only the default item is shown.
		imgNumber = getImageNumber(absoluteFolderPath);

		int counter = 0;
		if (imgNumber != 0) {
			imagePaths = new String[imgNumber];
			for (int i = 0; i < filesList.length; i++) {
				// The same suffix test as getImageNumber, so exactly imgNumber slots are filled
				// when the listing has not changed in between.
				if (filesList[i].toLowerCase().endsWith(".jpg")
						| filesList[i].toLowerCase().endsWith(".png")) {
					imagePaths[counter] = filesList[i];
					counter++;
				}
			}

		}
	}

	/**
	 * 得到指定目录中所有文件名
	 * 
	 * @param filePath
	 * 
	 * @return
	 */
	public String[] getFilesList(String filePath) {
		File file = new File(filePath);
		String[] list = null;
		if (file.exists()) {
			list = file.list();
		}
		return list;
	}

	/**
	 * 获取当前文件夹中的图片的数量
	 * 
	 * @return
	 */
	public int getImageNumber(String filePath) {
		int counter = 0;

		File file = new File(filePath);

		if (file.exists()) {
			String[] filesList = file.list();

			for (int i = 0; i < filesList.length; i++) {
				if (filesList[i].toLowerCase().endsWith(".jpg")
						| filesList[i].toLowerCase().endsWith(".png")) {
					counter++;
				}
			}

			return counter;
		} else {
			return counter;
		}

	}

	/**
	 * 根据具体的一个folder名称，如"/skins/summer"
	 * 
	 * @param folderName
	 * @return absolute address of the folder. "/sdcard/skins/summer"
	 */
	public String getAbsolutePath(String folderName) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + folderName;
		return path;
	}

	@Override
	public int getCount() {
		// One more than the image count, for the default entry at position 0; with no images the
		// gallery still has that one item.
		return imagePaths != null ? (imagePaths.length + 1) : 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i;
		if (convertView == null) {
			i = new ImageView(mContext);

			// this method is called only when the view is null,that means only
			// have to do it once when create the view by inflating the layout.
			i.setPadding(5, 5, 5, 5);
			i.setBackgroundColor(Color.argb(255, 245, 245, 245));
		} else {
			i = (ImageView) convertView;
		}

		// File entries are shifted by one to make room for the default: position 3 shows
		// imagePaths[2].
		if (position == 0) {
			i.setImageResource(defaultBGResId[position]);
		} else {
			i.setImageURI(Uri.parse(absoluteFolderPath + "/"
					+ imagePaths[position-1]));
		}
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		// Set on every call, so recycled and new views get the same square size and scaling.
		i.setLayoutParams(new Gallery.LayoutParams(viewW, viewH));

		return i;
	}
}
