/*
 * Renders folder rows from a private copy of the item list: the folder name, a date and time with
 * a file count, and a folder icon. Names containing "FOLDER" show only the file count. Other names
 * are parsed for a date in the same way as file names.
 */
package org.dallarel.blackboxguardnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class FolderInfoAdapter extends ArrayAdapter<FolderInfo> {
	// file informations
	private ArrayList<FolderInfo> folderInfoItems;

	public FolderInfoAdapter(Context context, int textViewResourceId,
			ArrayList<FolderInfo> items) {
		super(context, textViewResourceId, items);
		// 얕은 복사
		folderInfoItems = (ArrayList<FolderInfo>) items.clone();
	}

	// 화면에 보여지는 요소들을 변경하려면 getView를 오버라이드 해야한다
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row, null);
		}
		FolderInfo fi = folderInfoItems.get(position);
		if (fi != null) {
			TextView folderNameString = (TextView) v.findViewById(R.id.toptext);
			TextView fileCountString = (TextView) v.findViewById(R.id.centertext);
			ImageView image = (ImageView) v.findViewById(R.id.file_image);
			if (folderNameString != null) {
				folderNameString.setText(fi.getFolderName());
			}
			if (fileCountString != null) {
				// Other names must carry "_" followed by at least ten characters; e.g.
				// "_0701120000" with 7 files shows "07/01  12:00:00" followed by "Files : 7".
				if (!folderNameString.getText().toString().contains("FOLDER")) {
					String folderNameSubString= fi.getFolderName().substring(fi.getFolderName()
							.lastIndexOf("_"));
					fileCountString.setText(folderNameSubString.substring(1, 3) + "/"
							+ folderNameSubString.substring(3, 5) + "  "
							+ folderNameSubString.substring(5, 7) + ":"
							+ folderNameSubString.substring(7, 9) + ":"
							+ folderNameSubString.substring(9, 11)+ "         " + "Files : " + fi.getFileCount());
				} else
					fileCountString.setText("Files : " + fi.getFileCount());
			}
			if (image != null) {
				Bitmap orgImage;
				// Both folder types get the folder_1 drawable, scaled to 90x90.
				if (fi.getFolderType().equals("0")) {
					orgImage = BitmapFactory.decodeResource(v.getResources(),
							R.drawable.folder_1);
				} else {
					orgImage = BitmapFactory.decodeResource(v.getResources(),
							R.drawable.folder_1);
				}
				Bitmap resize = Bitmap.createScaledBitmap(orgImage, 90, 90, true);
				image.setImageBitmap(resize);
			}
		}
		return v;
	}
}
