/*
 * Lists recorded videos in a folder on external storage: every file whose name contains ".avi" but
 * not "_R.avi", each with a thumbnail from the same-named .jpg when one decodes. onCreate builds
 * the list and adapter, and onResume rebuilds the list through refreshFileInfo, so the folder is
 * scanned twice at first launch. Tapping a row opens VideoActivity with the full path; the menu
 * opens FileDeleteViewActivity. A toast warns once 30 or more files are listed.
 */
package org.dallarel.blackboxguardnew;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class LocalFileViewActivity extends ListActivity {

	private ArrayList<FileInfo> fileList;
	FileInfoAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfileview);

		fileList = new ArrayList<FileInfo>();

		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		sdPath += "/" + LeopardBoxActivity.saveFolderName;

		Log.i("org.dallarel.leopardbox", "Path " + sdPath);

		File dir = new File(sdPath);
		if (!dir.exists()) {
			dir.mkdir();
		}

		File[] files = dir.listFiles();

		// The first pass only counts matching files, to choose the thumbnail size.
		int fileCount = 0;
		int aviFileCount = 0;
		
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile() && file.getName().contains(".avi") && !file.getName().contains("_R.avi")) {
					fileCount++;
				}
			}
		}
		
		int imageSizeX = 0;
		int imageSizeY = 0;
		
		// At or above jpgResizeFileCountLimit, thumbnails shrink to 160x120; otherwise they are
		// 320x240.
		if(fileCount >= LeopardBoxActivity.jpgResizeFileCountLimit) {
			imageSizeX = 160;
			imageSizeY = 120;
		} else {
			imageSizeX = 320;
			imageSizeY = 240;
		}
		
		if (files != null) {

			for (int i = 0; i < files.length; i++) {

				File file = files[i];
				if (file.isFile() && file.getName().contains(".avi") && !file.getName().contains("_R.avi")) {
					try {
						// replace swaps every ".avi" in the name, so "a.avi" becomes "a.jpg".
						String replacedJPGFileName = file.getName().replace(".avi", ".jpg");
						String sdJPGFileName = sdPath + "/" + replacedJPGFileName;
						FileInfo fileInfo = null;
						Bitmap orgImage =  BitmapFactory.decodeFile(sdJPGFileName);
						
						// A decodable jpg gives a FileInfo with the scaled image; a missing or
						// unreadable one gives the two-argument FileInfo with no image.
						if(orgImage != null) {
							  Bitmap resizeImage = Bitmap.createScaledBitmap(orgImage,imageSizeX,imageSizeY, true);
								
							  if(resizeImage != null) {
									fileInfo = new FileInfo(file.getName(), file.length(), resizeImage);
								}
						} else {
							fileInfo = new FileInfo(file.getName(), file.length());
						}
						
						fileList.add(fileInfo); // File에 대한 정보를 List로 등록
						aviFileCount++;
						
					} catch (IllegalArgumentException ex) {
						Log.i("org.dallarel.leopardbox", "Video File is corrupt");
					} catch (RuntimeException ex) {
						Log.i("org.dallarel.leopardbox", "Video extracting Problem");
					}

				}
			}
		}

		ListView lv = getListView();
		
		m_adapter = new FileInfoAdapter(this, R.layout.row, fileList);
		
		setListAdapter(m_adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// Counts only entries that were actually added, not every matching file.
		if (aviFileCount >= 30) {
			Toast.makeText(
					this.getApplicationContext(),
					this.getResources().getString(R.string.AlertFileCountOver),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// position indexes fileList, the same list the adapter was given.
		final FileInfo fileInfo = fileList.get(position);
		
		final String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LeopardBoxActivity.saveFolderName + "/"+fileInfo.getFileName();
		
		Bundle extras = new Bundle();
		extras.putString("title", fullPath);
		
		Intent intent = new Intent(LocalFileViewActivity.this, VideoActivity.class);
		intent.putExtras(extras);

		startActivity(intent);
		
		super.onListItemClick(l, v, position, id);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;

		switch (item.getItemId()) {
		case R.id.fileDeleteMenu:

			Toast.makeText(getApplicationContext(), "Local Delete", Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(LocalFileViewActivity.this,
					FileDeleteViewActivity.class);
			startActivity(intent);
			break;
		default:
			returnValue = false;
		}

		return returnValue;
	}

	@Override
	public void onResume() {
		// Runs after onCreate and after returning from the delete screen, so deleted files
		// disappear from the list.
		super.onResume();

		Log.i("org.dallarel.leopardbox", "onResume()");
		
		 refreshFileInfo();
		 m_adapter.notifyDataSetChanged();
		 
	}

	public void refreshFileInfo() {

		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		sdPath += "/" + LeopardBoxActivity.saveFolderName;

		// Cleared first so the rescan does not add entries twice.
		fileList.clear();

		Log.i("org.dallarel.leopardbox", "Path " + sdPath);
		File dir = new File(sdPath);

		int aviFileCount = 0;
		// Unlike onCreate, this does not create the folder; a missing folder gives null, which the
		// loop condition handles.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];

			if (file.isFile() && file.getName().contains(".avi") && !file.getName().contains("_R.avi")) {
				
				try {
					String replacedJPGFileName = file.getName().replace(".avi", ".jpg");
					String sdJPGFileName = sdPath + "/" + replacedJPGFileName;
					
					FileInfo fileInfo = null;
					
					Bitmap orgImage =  BitmapFactory.decodeFile(sdJPGFileName);
					
					if(orgImage != null) {
						  // Here thumbnails are always 160x120, whatever the file count.
						  Bitmap resizeImage = Bitmap.createScaledBitmap(orgImage,160,120, true);
							
						  if(resizeImage != null) {
								fileInfo = new FileInfo(file.getName(), file.length(), resizeImage);
							}
					} else {
						fileInfo = new FileInfo(file.getName(), file.length());
					}
					
					fileList.add(fileInfo); // File에 대한 정보를 List로 등록
	
					aviFileCount++;
					
				} catch (IllegalArgumentException ex) {
					Log.i("org.dallarel.leopardbox", "Video File is corrupt");
				} catch (RuntimeException ex) {
					Log.i("org.dallarel.leopardbox", "Video extracting Problem");
				}
			}
		}

		// 리스트 정보 설정
		m_adapter.setFileInfo(fileList);

		if (aviFileCount >= 30) {
			Toast.makeText(
					this.getApplicationContext(),
					this.getResources().getString(R.string.AlertFileCountOver),
					Toast.LENGTH_SHORT).show();
		}

	}

}
