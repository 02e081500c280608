/*
 * Renders recording rows for a plain list. Each row shows the file name, a date and time taken
 * from the name, and either a thumbnail or a fallback icon. Text and image sizes follow
 * LeopardBoxActivity.displayMode and drop to the small size once the list reaches
 * jpgResizeFileCountLimit entries. Row contents are read from a private copy of the item list,
 * while the row count comes from the list passed to the base class.
 */
package org.dallarel.blackboxguardnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class FileInfoAdapter extends ArrayAdapter<FileInfo> {
	// file informations
	private ArrayList<FileInfo> fileInfoItems;

	public FileInfoAdapter(Context context, int textViewResourceId,
			ArrayList<FileInfo> items) {
		super(context, textViewResourceId, items);
		// 얕은 복사
		fileInfoItems = (ArrayList<FileInfo>) items.clone();
	}

	public void setFileInfo(ArrayList<FileInfo> items) {
		// Replaces only the copy that getView reads; the row count still comes from the list given
		// to the base adapter.
		fileInfoItems = (ArrayList<FileInfo>) items.clone();
	}

	// 화면에 보여지는 요소들을 변경하려면 getView를 오버라이드 해야한다
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled convertView is reused as it is, and a new row is inflated only when none is
		// offered.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row, null);
		}
		FileInfo fi = fileInfoItems.get(position);
		int fileCount = fileInfoItems.size();
		if (fi != null) {
			TextView fileNameString = (TextView) v.findViewById(R.id.toptext);
			ImageView image = (ImageView) v.findViewById(R.id.file_image);
			TextView fileDate = (TextView) v.findViewById(R.id.centertext);
			int imageSizeX = 0;
			int imageSizeY = 0;
			// Mode 0 gives 14dip text and 160x120 thumbnails; any other mode gives 17dip text and
			// 240x180 thumbnails.
			if (LeopardBoxActivity.displayMode == 0) {
				fileNameString.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				imageSizeX = 160;
				imageSizeY = 120;
			} else {
				fileNameString.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				imageSizeX = 240;
				imageSizeY = 180;
			}
			// Long lists fall back to 160x120 in any mode; for example, if the limit were 50, a
			// list of 50 or more entries would use the small size.
			if (fileCount >= LeopardBoxActivity.jpgResizeFileCountLimit) {
				imageSizeX = 160;
				imageSizeY = 120;
			}
			if (fileNameString != null) {
				String fileName = fi.getFileName();
				fileNameString.setText(fileName);
				// The name must contain "_" followed by at least ten characters, or substring
				// throws. For example, "_0312154530" shows "03/12  15:45:30". A rear file's
				// "_R.avi" is passed over, so it shows its recording's date.
				String fileNameSubString = fileName.substring(fileName.replace("_R.avi", "")
						.lastIndexOf("_"));
				fileDate.setText(fileNameSubString.substring(1, 3) + "/"
						+ fileNameSubString.substring(3, 5) + "  "
						+ fileNameSubString.substring(5, 7) + ":"
						+ fileNameSubString.substring(7, 9) + ":"
						+ fileNameSubString.substring(9, 11));
			}
			if (image != null) {
				if (fi.getImage() != null) {
					Bitmap resize = Bitmap.createScaledBitmap(fi.getImage(),
							imageSizeX, imageSizeY, true);
					image.setImageBitmap(resize);
				} else {
					// Without a thumbnail, a rear file gets the list_arrow_1 drawable at 160x100,
					// and any other file gets the list_icon drawable at 160x120.
					int resourceId = fi.getFileName().contains("_R.avi") ? R.drawable.list_arrow_1
							: R.drawable.list_icon;
					Bitmap orgImage = BitmapFactory.decodeResource(
							v.getResources(), resourceId);
					Bitmap resize = fi.getFileName().contains("_R.avi") ? Bitmap
							.createScaledBitmap(orgImage, 160, 100, true)
							: Bitmap.createScaledBitmap(orgImage, 160, 120,
									true);
					image.setImageBitmap(resize);
				}
			}
		}
		return v;
	}
}
