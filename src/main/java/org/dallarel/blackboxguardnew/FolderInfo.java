/*
 * Holds one folder's name, a size string for display, its file count and type as decimal strings,
 * a bitmap, and a selection flag.
 */
package org.dallarel.blackboxguardnew;

import android.graphics.Bitmap;

class FolderInfo {

	private String folderName;
	private String folderSize;
	private String fileCount;
	private String folderType;
	private Bitmap bmp;
	private boolean selected;

	// constructor
	public FolderInfo(String _name, String _size, long _fileCount, long _folderType) {
		folderName = _name;
		folderSize = _size;
		// Count and type are kept as text, e.g. a count of 5 becomes "5"; the adapter compares the
		// type against "0".
		fileCount = Long.toString(_fileCount);
		folderType = Long.toString(_folderType);
	}

	public FolderInfo(String name, long length, long _fileCount, long _folderType) {
		folderName = name;
		folderSize = "folder Size : " + Long.toString(length / 1024) + " KB";
		fileCount = Long.toString(_fileCount);
		folderType = Long.toString(_folderType);
	}

	/**
	 * This constructor sets only the name, size and bitmap, which leaves file count and folder
	 * type null; its size label reads "File Size" rather than "folder Size".
	 */
	public FolderInfo(String name, long length, Bitmap _bmp) {
		folderName = name;
		folderSize = "File Size : " + Long.toString(length / 1024) + " KB";
		bmp = _bmp;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFileSize() {
		return folderSize;
	}

	public String getFileCount() {
		return fileCount;
	}

	public String getFolderType() {
		return folderType;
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
