/*
 * Renders the recording rows of the delete screen, each with a checkbox, and records ticks in the
 * FileInfo objects themselves. It holds the caller's list by reference, so changes the caller
 * makes to that list show after notifyDataSetChanged. Each row keeps a ViewHolder whose checkbox
 * tag points at the FileInfo the row currently shows, and the checkbox listener writes through
 * that tag. getCheckedFileList reads the flags back in list order.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class FileInfoAdapterWithCheckBox extends ArrayAdapter<FileInfo> {
	// video file list
	private ArrayList<FileInfo> fileInfoItems;

	public FileInfoAdapterWithCheckBox(Context context, int textViewResourceId,
			ArrayList<FileInfo> items) {
		super(context, textViewResourceId, items);
		fileInfoItems = items;
	}

	// 화면에 보여지는 요소들을 변경하려면 getView를 오버라이드 해야한다
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rowcb, null);
			// The listener is attached once per inflated row and reads the element from the
			// checkbox tag when the event fires, so it follows whichever entry a recycled row
			// currently shows.
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) v.findViewById(R.id.toptextFileName);
			viewHolder.checkbox = (CheckBox) v
					.findViewById(R.id.delete_checkbox);
			ImageView image = (ImageView) v
					.findViewById(R.id.delete_file_image);
			/** 리스너를 설정하여 checkbox를 선택하였을 때 데이터의 상태를 변경한다 **/
			viewHolder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							FileInfo element = (FileInfo) viewHolder.checkbox
									.getTag();
							element.setSelected(buttonView.isChecked());
						}
					});
			v.setTag(viewHolder);
			viewHolder.checkbox.setTag(fileInfoItems.get(position));
		} else {
			ViewHolder temp = (ViewHolder) v.getTag();
			// Retagging must come before the setChecked call below. setChecked fires the listener,
			// and with the new tag in place the listener writes the entry's own flag back to that
			// entry instead of to the entry the row showed before.
			temp.checkbox.setTag(fileInfoItems.get(position));
		}
		FileInfo fi = fileInfoItems.get(position);
		if (fi != null) {
			TextView fileNameString = (TextView) v
					.findViewById(R.id.toptextFileName);
			ImageView image = (ImageView) v
					.findViewById(R.id.delete_file_image);
			TextView fileDate = (TextView) v.findViewById(R.id.centertext);
			if (fileNameString != null) {
				String fileName = fi.getFileName();
				fileNameString.setText(fileName);
				// The search runs on the full name, so every name must contain "_" followed by at
				// least ten characters; e.g. "_1225083005" shows "12/25  08:30:05". The delete
				// screen supplies only front files and no _R.avi names.
				String fileNameSubString = fileName.substring(fileName
						.lastIndexOf("_"));
				fileDate.setText(fileNameSubString.substring(1, 3) + "/"
						+ fileNameSubString.substring(3, 5) + "  "
						+ fileNameSubString.substring(5, 7) + ":"
						+ fileNameSubString.substring(7, 9) + ":"
						+ fileNameSubString.substring(9, 11));
			}
			int imageSizeX = 0;
			int imageSizeY = 0;
			// Mode 0 gives 14dip text with 160x120 thumbnails and other modes give 17dip with
			// 240x180; no file-count cap applies here.
			if (LeopardBoxActivity.displayMode == 0) {
				fileNameString.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				imageSizeX = 160;
				imageSizeY = 120;
			} else {
				fileNameString.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				imageSizeX = 240;
				imageSizeY = 180;
			}
			if (image != null) {
				if (fi.getImage() != null) {
					Bitmap resize = Bitmap.createScaledBitmap(fi.getImage(),
							imageSizeX, imageSizeY, true);
					image.setImageBitmap(resize);
				} else {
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
		final ViewHolder holder = (ViewHolder) v.getTag();
		holder.text.setText(fileInfoItems.get(position).getFileName());
		// Restores the box from the stored flag, so a recycled row never shows the previous
		// entry's tick.
		holder.checkbox.setChecked(fileInfoItems.get(position).isSelected());
		return v;
	}

	/**
	 * Returns a new list of the ticked entries in display order; the list is empty when nothing is
	 * ticked, a case the delete screen checks for.
	 */
	public ArrayList<FileInfo> getCheckedFileList() {
		ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		for (int i = 0; i < fileInfoItems.size(); i++){
			if (fileInfoItems.get(i).isSelected())
				fileInfoList.add(fileInfoItems.get(i));
		}
		return fileInfoList;
	}
}
