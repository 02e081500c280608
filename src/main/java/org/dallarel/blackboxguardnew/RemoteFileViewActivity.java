/*
 * Shows the files of one remote folder as a list, with a thumbnail wherever the server attaches a
 * JPEG, and opens a download screen for the file the user taps. onCreate reads the folder name and
 * type from the intent and calls createThreadAndDialog, which connects through ClientSocket on a
 * background thread and posts the outcome to waithandler. On success the handler calls
 * makeFileList, which requests the list and parses the reply from ClientSocket.socketInputCommand;
 * on failure it shows an alert whose only button closes the activity. getNetworkConnectionResult
 * is shared between the handler and the delayed spinner so the spinner is skipped once an answer
 * is in.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class RemoteFileViewActivity extends ListActivity {
	// Folder Information
	public String folderName;
	public int folderType;

	// List 형태에서 표시할 File List
	ArrayList<FileInfo> fileList;

	// 로딩 다이얼로그
	private ProgressDialog waitDialog;

	/**
	 * Set on either outcome; the delayed runnable in createThreadAndDialog reads it and never
	 * shows the spinner after the connection attempt has finished.
	 */
	private boolean getNetworkConnectionResult = false;
	/**
	 * Created on the UI thread, so the list, adapter and dialogs are only touched there; arg1 == 1
	 * means connectServer returned true, any other value is treated as failure.
	 */
	private Handler waithandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == 1) {
				// 연결 성공 후 파일 리스트 갱신
				makeFileList();
				getNetworkConnectionResult = true;

				Log.i("Android.Leopard", "dismiss spiner..");

				waitDialog.dismiss();

			} else {
				waitDialog.dismiss();

				// 에러 얼럿 보여주기
				getNetworkConnectionResult = true;
				alertNetworkError();
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotefileview);

		Intent intent = getIntent();
		folderName = intent.getStringExtra("title");
		Log.i("org.dallarel.leopardbox", "folder Name " + folderName);
		// The type extra arrives as a decimal string; a missing or non-numeric value makes
		// parseInt throw here.
		folderType = Integer.parseInt(intent.getStringExtra("type"));
		Log.i("org.dallarel.leopardbox", "folder Type " + folderType);

		// Remote File Information Refresh

		createThreadAndDialog();
	}

	/**
	 * A fresh list is filled before the adapter is built, and the adapter is set even when the
	 * read stopped early, showing whatever entries were read.
	 */
	private void makeFileList()

	{
		// 파일 리스트 초기화
		fileList = new ArrayList<FileInfo>();

		// 파일 목록 갱신 함수
		getFileListFromRemote();

		FileInfoAdapter m_adapter = new FileInfoAdapter(this, R.layout.row,
				fileList);

		setListAdapter(m_adapter);
	}

	void createThreadAndDialog() {
		waitDialog = new ProgressDialog(this);

		String text1 = getResources().getString(R.string.AlertConnecting);
		String text2 = getResources().getString(R.string.AlertWait);

		waitDialog.setTitle(text1);
		waitDialog.setMessage(text2);

		Handler handlerProgressDialog = new Handler();
		// Posted to the UI queue, so if the connection result message is handled first the flag is
		// already true and no spinner appears.
		handlerProgressDialog.postDelayed(new Runnable() {
			public void run() {
				if (!getNetworkConnectionResult)
					waitDialog.show();
			}
		}, 1);

		// connectServer blocks, so it runs off the UI thread and only its boolean result crosses
		// back, as a Message.
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = ClientSocket
						.connectServer(RemoteFileViewActivity.this);

				Message msg = Message.obtain();
				if (isConnected) {
					msg.arg1 = 1;

				} else {
					msg.arg1 = 0;
				}
				waithandler.sendMessage(msg);
			}
		});

		t1.start();
	}

	private void alertNetworkError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		String text1 = getResources().getString(R.string.AlertClose);

		alert.setNegativeButton(text1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				RemoteFileViewActivity.this.finish();

				return;
			}
		});

		String title = getResources().getString(R.string.AlertWarning);
		String text = getResources().getString(R.string.AlertNetworkProblem);

		alert.setTitle(title);
		alert.setMessage(text);

		alert.show();

	}

	/**
	 * Request order is the list command, then the folder name and type; the reply is one
	 * CommandInfo header whose info is the entry count, then per entry a RemoteFileInfo record,
	 * followed by jpg_size JPEG bytes when attachedJPG is 1. Any exception stops reading and shows
	 * the alert, keeping entries already added.
	 */
	public void getFileListFromRemote() {

		ClientSocket.sendCommandGetFileList();
		ClientSocket.sendFolderInfo(folderName, folderType);

		// 썸네일 이미지 size 디스플레이 모드에 따라 다르게 처리
		int imageSizeX, imageSizeY;

		// displayMode 0 gives 160x120 thumbnails, any other mode 240x180; both are 4:3.
		if (LeopardBoxActivity.displayMode == 0) {
			imageSizeX = 160;
			imageSizeY = 120;
		} else {
			imageSizeX = 240;
			imageSizeY = 180;
		}

		CommandInfo commandInfo = new CommandInfo();

		try {

			while (ClientSocket.socketInputCommand.available() < 0) {
				Thread.sleep(1);
			}

			commandInfo.readDataBy(ClientSocket.socketInputCommand);

			// 6: 파일 목록 응답
			if (commandInfo.cmd == CMD_TYPE.CMD_NET_FILE_LIST_REQUEST) {
				// 파일이 50개 이상이면 작은 썸네일 사용
				if (commandInfo.info >= LeopardBoxActivity.jpgResizeFileCountLimit) {
					// Example: in mode 1 with a count at or above the limit, thumbnails drop from
					// 240x180 to 160x120.
					imageSizeX = 160;
					imageSizeY = 120;
				}

				// If the header is not the file-list reply, no records are read and the list stays
				// empty.
				for (int i = 0; i < commandInfo.info; i++) {
					RemoteFileInfo remoteFileInfo = new RemoteFileInfo();

					// Waits until at least one full record's worth of bytes is buffered before
					// parsing it.
					while (ClientSocket.socketInputCommand.available() < (remoteFileInfo
							.getSizeOfSelf())) {
						Thread.sleep(1);
					}

					remoteFileInfo
							.readDataBy(ClientSocket.socketInputCommand);

					if (remoteFileInfo.attachedJPG == 1) {

						// Waits for the first chunk; readFully waits for the rest.
						while (ClientSocket.socketInputCommand.available() < Math.min(remoteFileInfo.jpg_size, 8192)) {
							Thread.sleep(1);
						}

						// The buffer is exactly jpg_size bytes; readFully blocks until all of them
						// arrive, or throws EOFException, which lands in the catch.
						byte[] imgData = new byte[remoteFileInfo.jpg_size];
						ClientSocket.socketInputCommand.readFully(imgData, 0,
								remoteFileInfo.jpg_size);

						Bitmap bitmap_origin = BitmapFactory.decodeByteArray(
								imgData, 0, remoteFileInfo.jpg_size);
						// Scales to the fixed size, so the source aspect ratio is not kept.
						Bitmap bitmap_resize = Bitmap
								.createScaledBitmap(bitmap_origin, imageSizeX,
										imageSizeY, true);

						// new String(byte[]) decodes with the platform default charset and keeps
						// every byte of the fixed-size field.
						String fi_name = new String(remoteFileInfo.file_name);

						FileInfo fi = new FileInfo(fi_name,
								remoteFileInfo.file_size, bitmap_resize);
						fileList.add(fi);
					} else {

						String fi_name = new String(remoteFileInfo.file_name);
						FileInfo fi = new FileInfo(fi_name,
								remoteFileInfo.file_size, null);
						fileList.add(fi);
					}

				}
			}
		} catch (Exception e) {
			alertNetworkError();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes fileList directly because the adapter was built on the same list in the
		// same order.
		FileInfo curItem = fileList.get(position);

		Bundle bundle = new Bundle();
		bundle.putString("title", curItem.getFileName());
		bundle.putString("folder_name", folderName);
		bundle.putString("folder_type", Integer.toString(folderType));

		if (curItem.getImage() != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The thumbnail is re-encoded as PNG, which is lossless and ignores the quality value,
			// and passed as raw bytes under img_data.
			curItem.getImage().compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] iData = baos.toByteArray();

			bundle.putByteArray("img_data", iData);
		}

		Intent intent = new Intent(this, DownloadActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
