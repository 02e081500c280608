/*
 * Lists the folders on the remote device and opens RemoteFileViewActivity for the folder the user
 * taps. onCreate starts createThreadAndDialog, which connects through ClientSocket on a worker
 * thread while a spinner may show, and posts the result to waithandler. On success makeFolderList
 * sends the folder-list command and parses the reply into FolderInfo rows; on failure an alert
 * lets the user close the screen. The connection is dropped on back and on every pause.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class RemoteFolderViewActivity extends ListActivity {
	// List 형태에서 표시할 Folder List
	ArrayList<FolderInfo> folderList;

	// 로딩 다이얼로그
	private ProgressDialog waitDialog;

	/**
	 * Written by waithandler on both outcomes and read by the delayed spinner runnable, so the
	 * spinner stays hidden once a result is in.
	 */
	private boolean getNetworkConnectionResult = false;
	/**
	 * arg1 == 1 is the success value sent by the worker thread; anything else takes the error
	 * path.
	 */
	private Handler waithandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == 1) {
				// 연결 성공 후 폴더 리스트 갱신
				makeFolderList();
				getNetworkConnectionResult = true;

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

		createThreadAndDialog();

	}

	void createThreadAndDialog() {
		waitDialog = new ProgressDialog(this);

		String text1 = getResources().getString(R.string.AlertConnecting);
		String text2 = getResources().getString(R.string.AlertWait);

		waitDialog.setTitle(text1);
		waitDialog.setMessage(text2);

		Handler handlerProgressDialog = new Handler();
		// Runs on the UI queue after the current work, so a result handled earlier suppresses the
		// spinner.
		handlerProgressDialog.postDelayed(new Runnable() {
			public void run() {
				if (!getNetworkConnectionResult)
					waitDialog.show();
			}
		}, 1);

		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isConnected = ClientSocket
						.connectServer(RemoteFolderViewActivity.this);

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

				RemoteFolderViewActivity.this.finish();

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
	 * The list is rebuilt from scratch and the adapter is set even if parsing stopped partway,
	 * showing the folders read so far.
	 */
	private void makeFolderList()

	{
		// 폴더 리스트 초기화
		folderList = new ArrayList<FolderInfo>();

		// 폴더 목록 갱신 함수
		getFolderListFromRemote();

		FolderInfoAdapter m_adapter = new FolderInfoAdapter(this, R.layout.row,
				folderList);

		setListAdapter(m_adapter);
	}

	/**
	 * Reply layout: a CommandInfo header whose info gives the folder count, then that many fixed
	 * 44-byte RemoteFolderInfo records. An exception ends parsing and shows the close-only alert.
	 */
	public void getFolderListFromRemote() {

		ClientSocket.sendCommandGetFolderList();

		CommandInfo commandInfo = new CommandInfo();

		try {
			while (ClientSocket.socketInputCommand.available() < 0) {
				Thread.sleep(1);
			}

			commandInfo.readDataBy(ClientSocket.socketInputCommand);

			// 9: 폴더 목록 응답
			if (commandInfo.cmd == CMD_TYPE.CMD_NET_FOLDER_LIST_REQUEST) {

				// A header that is not the folder-list reply leaves the list empty.
				for (int i = 0; i < commandInfo.info; i++) {
					RemoteFolderInfo remoteFolderInfo = new RemoteFolderInfo();

					// Example: each record waits until getSizeOfSelf() = 44 bytes are available,
					// then reads them in one pass.
					while (ClientSocket.socketInputCommand.available() < (remoteFolderInfo
							.getSizeOfSelf())) {
						Thread.sleep(1);
					}

					remoteFolderInfo
							.readDataBy(ClientSocket.socketInputCommand);

					// Decoded with the default charset; all 32 bytes of the name field go into the
					// string.
					String fo_name = new String(remoteFolderInfo.folder_name);
					FolderInfo fi = new FolderInfo(fo_name,
							remoteFolderInfo.folder_size,
							remoteFolderInfo.file_count,
							remoteFolderInfo.folder_type);
					folderList.add(fi);
				}
			}
		} catch (Exception e) {
			alertNetworkError();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FolderInfo curItem = folderList.get(position);

		Bundle bundle = new Bundle();
		bundle.putString("title", curItem.getFolderName());
		// The type is passed as a string; RemoteFileViewActivity turns it back into an int with
		// Integer.parseInt.
		bundle.putString("type", curItem.getFolderType());

		Intent intent = new Intent(this, RemoteFileViewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onBackPressed() {

		// The connection is closed before leaving so no open socket outlives this screen.
		ClientSocket.disconnect();
		super.onBackPressed();
	}

     @Override
    public void onPause() {
         // Opening a folder pauses this screen and closes the socket here; RemoteFileViewActivity
         // then connects on its own. onResume neither reconnects nor reloads, so returning shows
         // the old list.
         if(ClientSocket.isConnected==true)
            ClientSocket.disconnect();
        super.onPause();
    }
     
     @Override
     public void onResume(){
    	 super.onResume();
     }
}
