/*
 * Lists the front .avi recordings in the app's save folder on external storage, lets the user tick
 * rows, and deletes the ticked recordings after a confirmation dialog. onCreate scans the folder
 * once into fileList. The checkbox adapter holds fileList by reference, so both see the same
 * entries and the same selection flags. The delete button gathers the ticked entries from the
 * adapter. The dialog's yes handler removes each recording's .avi, .jpg and _R.avi files and drops
 * the entries from fileList. Tapping a row opens VideoActivity with the recording's full path.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class FileDeleteViewActivity extends ListActivity {
	/**
	 * Built over fileList itself rather than a copy, so removing entries from fileList and then
	 * calling notifyDataSetChanged updates the rows.
	 */
	FileInfoAdapterWithCheckBox m_adapter;

	// video file list informations
	private ArrayList<FileInfo> fileList;
	/**
	 * Created anew on each press of the delete button, so the yes handler captures the checked
	 * list of that press.
	 */
	private DialogInterface.OnClickListener deleteYesListener;
	private DialogInterface.OnClickListener deleteNoListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filedelete);
		// "setContentView"를 실행한 다음에 아래 부분을 초기화 해야 한다(데이터 초기화)
		fileList = new ArrayList<FileInfo>();

		// 해당 View에 보여줄 파일 목록을 만들어 낸다.
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Every path in this class is built the same way, the external storage root plus
		// saveFolderName, so the scan, the deletion and playback all use one folder.
		sdPath += "/" + LeopardBoxActivity.saveFolderName;
		Log.i("org.dallarel.leopardbox", "Path " + sdPath);
		File file = new File(sdPath);
		// A missing folder is created so the scan below yields an empty list instead of failing.
		if (!file.exists())
			file.mkdir();
		Bitmap orgImage;
		Bitmap resizeImage;
		// front .avi files only; thumbnail comes from the matching .jpg
		File files[] = file.listFiles();
		// listFiles returns null when the path cannot be listed, and the null check then leaves
		// the list empty.
		for (int i = 0; files != null && i < files.length; i++) {
			File currentFile = files[i];
			if (!currentFile.isFile())
				continue;
			if (!currentFile.getName().contains(".avi"))
				continue;
			// Rear files ending in _R.avi are skipped here; the delete handler reaches them
			// through their front file's name.
			if (currentFile.getName().contains("_R.avi"))
				continue;
			String currentName = currentFile.getName();
			// The thumbnail is the same name with .jpg, e.g. A_0312154530.avi looks for
			// A_0312154530.jpg.
			String currentJPGName = currentName.replace(".avi", ".jpg");
			String sdPathJPG = sdPath + "/" + currentJPGName;
			// add custom file specific info : POJO Class
			FileInfo fileInfo = null;
			// decodeFile returns null when the .jpg is absent or cannot be decoded, and that case
			// takes the constructor without a bitmap.
			orgImage = BitmapFactory.decodeFile(sdPathJPG);
			if (orgImage != null) {
				// Scaled to 160x120 once here, so the list keeps small bitmaps rather than full
				// images.
				resizeImage = Bitmap.createScaledBitmap(orgImage, 160, 120,
						true);
				if (resizeImage != null)
					fileInfo = new FileInfo(currentFile.getName(),
							currentFile.length(), resizeImage);
			} else
				fileInfo = new FileInfo(currentFile.getName(),
						currentFile.length());
			fileList.add(fileInfo);
		}
		ListView lv = getListView();
		m_adapter = new FileInfoAdapterWithCheckBox(this, R.layout.rowcb,
				fileList);
		setListAdapter(m_adapter);
		// Child views of a row do not take focus, so a tap on a row still reaches onListItemClick.
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		Button cancelBtn = (Button) findViewById(R.id.fileDeleteCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		Button deleteBtn = (Button) findViewById(R.id.fileDeleteBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ArrayList<FileInfo> fileInfoList = m_adapter.getCheckedFileList();
				// With nothing ticked, only a toast is shown and no dialog opens.
				if (fileInfoList.size() == 0) {
					String text = getResources().getString(
							R.string.AlertSelectFile);
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				} else {
					Log.i("org.dallarel.leopardbox",
							"file Count " + fileInfoList.size());
					for (int i = 0; i < fileInfoList.size(); i++) {
						Log.i("org.dallarel.leopardbox", "file Name "
								+ fileInfoList.get(i).getFileName());
					}
					deleteYesListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String sdPath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath();
							sdPath += "/" + LeopardBoxActivity.saveFolderName;
							for (int i = 0; i < fileInfoList.size(); i++) {
								// The three paths derive from the front name, e.g. X.avi gives
								// X.avi, X.jpg and X_R.avi. Each file is deleted only if it
								// exists, so a missing thumbnail or rear file causes no error.
								File deletingFile = new File(sdPath + "/"
										+ fileInfoList.get(i).getFileName());
								File deletingJPGFile = new File(sdPath + "/"
										+ fileInfoList.get(i).getFileName()
												.replace(".avi", ".jpg"));
								File deletingRearFile = new File(sdPath
										+ "/"
										+ fileInfoList.get(i).getFileName()
												.replace(".avi", "_R.avi"));
								if (deletingFile.exists())
									deletingFile.delete();
								if (deletingJPGFile.exists())
									deletingJPGFile.delete();
								if (deletingRearFile.exists())
									deletingRearFile.delete();
								// FileInfo does not override equals, so removeAll matches by
								// identity; it finds the entries because the checked list holds
								// the same objects as fileList.
								fileList.removeAll(fileInfoList);
								m_adapter.notifyDataSetChanged();
							}
						}
					};
					deleteNoListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					};
					String text = getResources().getString(
							R.string.AlertDeleteFile);
					String textDel = getResources().getString(R.string.ButtonDelete);
					ShowMessageYesNo(textDel,text, deleteYesListener,
							deleteNoListener);
				}
			}
		});
	}

	public void ShowMessageYesNo(String title, String message,
			DialogInterface.OnClickListener YesListener,
			DialogInterface.OnClickListener NoListener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through its yes or no button.
		alertBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, YesListener)
				.setNegativeButton(android.R.string.no, NoListener);
		AlertDialog alert = alertBuilder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.le_icon);
		alert.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes fileList directly, which holds because the adapter displays that same
		// list.
		FileInfo fileInfo = fileList.get(position);
		Bundle extras = new Bundle();
		extras.putString("title",
				Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + LeopardBoxActivity.saveFolderName + "/" + fileInfo.getFileName());
		Intent myIntent = new Intent(this, VideoActivity.class);
		myIntent.putExtras(extras);
		startActivity(myIntent);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The delete menu item is consumed without further action, and any other item is reported
		// as unhandled.
		case R.id.fileDeleteMenu:
			return true;
		default:
			return false;
		}
	}
}
