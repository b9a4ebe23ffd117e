package com.weather.forecast;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Same layout as the gallery adapter: slot 0 is the default, then the folder images, shown as
 * MyImageView cells.
 */
class SkinImageAdapter extends BaseAdapter {
	private int defaultBGResId[] = { R.drawable.bg1 };

	public String imagePaths[];
	private int imgNumber;

	private int viewW = 90;
	private int viewH = 90;

	private Context mContext;
	private String absoluteFolderPath = "/sdcard/etweather_skins";
	
	public SkinImageAdapter(Context c, String absolutePath) {
		mContext = c;
		// Square cells at 9/32 of the screen width: 480 gives 135.
		viewW = WeatherActivity.screenWidth *9/32;

		viewH = viewW;// same width and height, within a equivalent cell

		absoluteFolderPath = absolutePath;// get the absolute path of this
									// imgFolder on sd card

		initialImageList(absoluteFolderPath);// initialize the imgs in this
													// list
	}

	/**
	 * 根据绝对地址来初始化数组
	 * 
	 * @param absoluteFolderPath
	 */
	public void initialImageList(String absoluteFolderPath) {
		String[] filesList = Utility.getFilesList(absoluteFolderPath);
		imgNumber = Utility.getImageNumber(absoluteFolderPath);

		int counter = 0;
		if (imgNumber != 0) {
			imagePaths = new String[imgNumber];
			for (int i = 0; i < filesList.length; i++) {
				if (filesList[i].toLowerCase().endsWith(".jpg")
						| filesList[i].toLowerCase().endsWith(".png")) {
					imagePaths[counter] = filesList[i];
					counter++;
				}
			}
		}
	}

	public int getCount() {
		// The extra slot is the default entry, so an empty folder still gives 1.
		return imgNumber + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new ImageView for each image referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView i;
		if (convertView == null) {
			i = new MyImageView(mContext);
			i.setPadding(3, 3, 3, 3);
			i.setBackgroundColor(Color.argb(255, 245, 245, 245));
			
			// Size and scale type are set only when a view is created, and recycled views keep
			// them.
			i.setLayoutParams(new AbsListView.LayoutParams(viewW,viewH));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			i = (MyImageView) convertView;
		}

		// A recycled view may come from the default entry, which hides its checkbox.
		i.setShowCheckBox(true);
		if (position == 0) {
			i.setImageResource(defaultBGResId[position]);
			// The default skin has no checkbox.
			i.setShowCheckBox(false);// this imgItem is related with default skin IMG, hide the checkbox
		} else if(Utility.fileIsExists(absoluteFolderPath + "/"+ imagePaths[position-1]) ) {
			i.setImageURI(Uri.parse(absoluteFolderPath + "/"+ imagePaths[position-1]));
		}else{
			i.setImageResource(R.drawable.icon);
		}

		return i;
	}
}
