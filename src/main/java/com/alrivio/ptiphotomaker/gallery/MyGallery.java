/*
 * Lists every file in the saved-pictures folder, sorts them by last-modified time with the newest
 * first, and shows them in a grid. The list is filled once in onCreate and the adapter only reads
 * it, so files saved later appear only in a new instance. The folder is under external storage
 * when that is mounted, otherwise under the app's files dir, each joined with Constant.DEV_FOLDER.
 * Each cell decodes its file scaled down toward half the screen's width.
 */
package com.alrivio.ptiphotomaker.gallery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alrivio.ptiphotomaker.R;
import com.alrivio.ptiphotomaker.constant.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the pictures that WorkActivity saved, newest first.
 */
public class MyGallery extends Activity {

	private final List<File> pictures = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frames);
		// The folder that WorkActivity.saveImage picks.
		File folder = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? new File(Environment.getExternalStorageDirectory() + Constant.DEV_FOLDER)
				: new File(getFilesDir() + Constant.DEV_FOLDER);
		// listFiles returns null when the folder doesn't exist yet, and the grid then stays empty.
		File[] files = folder.listFiles();
		if (files != null) {
			pictures.addAll(Arrays.asList(files));
		}
		Collections.sort(pictures, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are swapped so that larger, newer timestamps come first;
				// Long.compare avoids the overflow that subtracting could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		// Target decode width of a cell: half the screen's width in pixels.
		final int cellWidth = getResources().getDisplayMetrics().widthPixels / 2;
		((GridView) findViewById(R.id.gridView)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public Object getItem(int position) {
				return pictures.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the cell the grid recycles when it offers one; the inflated layout's root
				// is cast to ImageView.
				ImageView cell = (ImageView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.poetry_gridview_adapter, parent, false));
				String path = pictures.get(position).getPath();
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);
				// Only the size is read first; the sample size is the file's width over the cell
				// width, never below 1. For example, a 2100-pixel-wide file with 540-pixel cells
				// gives 3.
				o.inSampleSize = Math.max(1, o.outWidth / cellWidth);
				o.inJustDecodeBounds = false;
				// decodeFile returns null for a file it can't decode, and the cell is then left
				// without an image.
				cell.setImageBitmap(BitmapFactory.decodeFile(path, o));
				return cell;
			}
		});
	}
}
