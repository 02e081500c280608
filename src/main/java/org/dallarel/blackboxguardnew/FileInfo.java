/*
 * Holds one recording's name, a size string ready for display, an optional thumbnail bitmap, and a
 * selection flag that the checkbox list toggles.
 */
package org.dallarel.blackboxguardnew;

import android.graphics.Bitmap;

class FileInfo {

	public static final String TAG_CLASS = FileInfo.class.getSimpleName();

	private String fileName;
	private String fileSize;
	private Bitmap bmp = null;
	private boolean selected;

	// constructor
	public FileInfo(String name, long length) {
		fileName = name;
		// Size is floored to whole kilobytes: 2,500,000 bytes gives "File Size : 2441 KB", and
		// anything under 1024 bytes shows 0 KB.
		fileSize = "File Size : " + Long.toString(length / 1024) + " KB";
	}

	public FileInfo(String name, long length, Bitmap _bmp) {
		fileName = name;
		fileSize = "File Size : " + Long.toString(length / 1024) + " KB";
		bmp = _bmp;
	}

	public FileInfo(String _name, String _size) {
		fileName = _name;
		fileSize = _size;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public Bitmap getImage() {
		return bmp;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
