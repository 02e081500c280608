/*
 * Drives the recording flow through Robolectric against the camera: recordings on its card are
 * listed on the Play screen's remote tab, picked by folder and then by file, downloaded, played,
 * shared and then deleted from the local tab. openTab opens the Play screen and builds the
 * activity of one of its tabs. openDownload walks from the folder list through the file list to a
 * DownloadActivity, and download presses start and waits for PLAY. The other tests cover a missing
 * rear file, a save path that cannot be written, a missing local folder and no camera at all.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RecordingsTest extends AppTest {
	/**
	 * REC_ is followed by month, day and time. This name, REC_1216093015, is listed as 12/16
	 * 09:30:15, and its folder REC_1216090000 as 12/16  09:00:00, as openDownload asserts. The
	 * front file, thumbnail and rear file are NAME.avi, NAME.jpg and NAME_R.avi.
	 */
	static final String NAME = "REC_1216093015";

	/** The activity that the given tab of the main screen's Play screen hosts. */
	<T extends android.app.Activity> T openTab(String tag, int label, Class<T> type) {
		FileViewActivity files = openFromMain(R.id.playBtn, FileViewActivity.class);
		TabHost.TabSpec tab = shadowOf(files.getTabHost()).getSpecByTag(tag);
		assertEquals(text(label), shadowOf(tab).getIndicatorLabel());
		// The tab's activity is built by hand from the intent its spec holds. Each call therefore
		// gives a new instance, opened from a new Play screen.
		return Robolectric.buildActivity(type, shadowOf(tab).getContentAsIntent()).setup().get();
	}

	RemoteFolderViewActivity openRemoteTab() {
		return openTab("tab02", R.string.RemoteFile, RemoteFolderViewActivity.class);
	}

	/**
	 * Asks the adapter for a fresh row view rather than reading the list's own children, so each
	 * call builds another view.
	 */
	static View row(android.app.ListActivity screen, int position) {
		ListView list = screen.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Lists the camera's one folder, holding the given number of files, and picks its first file. */
	DownloadActivity openDownload(int count) throws Exception {
		RemoteFolderViewActivity folders = openRemoteTab();
		// Poll for the adapter, which may still be unset when setup returns while the folder reply
		// is being read.
		waitFor(() -> folders.getListAdapter() != null);
		assertEquals(1, folders.getListAdapter().getCount());
		// For count 2 the row reads "12/16  09:00:00         Files : 2": the folder's time, then
		// its number of .avi files, rear files included.
		assertEquals("12/16  09:00:00         Files : " + count, rowText(row(folders, 0), R.id.centertext));
		shadowOf(folders.getListView()).performItemClick(0);

		RemoteFileViewActivity files = next(folders, RemoteFileViewActivity.class);
		waitFor(() -> files.getListAdapter() != null);
		assertEquals(count, files.fileList.size());
		assertNotNull(files.fileList.get(0).getImage());
		assertEquals("12/16  09:30:15", rowText(row(files, 0), R.id.centertext));
		// The camera sorts files by name, so with a rear file row 0 is NAME.avi and the last row
		// is NAME_R.avi. Both rows carry the same stamp, and row 0 is the one clicked.
		assertEquals("12/16  09:30:15", rowText(row(files, count - 1), R.id.centertext));
		shadowOf(files.getListView()).performItemClick(0);
		return next(files, DownloadActivity.class);
	}

	static void download(DownloadActivity download) throws Exception {
		download.findViewById(R.id.downloadStartBtn).performClick();
		// Returns once the start button reads PLAY again. The error tests also pass through here
		// and read the outcome from the progress text.
		waitFor(() -> ((Button) download.findViewById(R.id.downloadStartBtn)).getText() == download.PLAY);
	}

	static String progress(DownloadActivity download) {
		return ((TextView) download.findViewById(R.id.downloadProgressInfo)).getText().toString();
	}

	@Test
	public void remoteFilesDownloadWithThumbnailAndRearFileThenPlayLocallyAndDelete() throws Exception {
		// Two 1 MiB bodies from different seeds, so a swapped, truncated or mixed copy fails
		// assertArrayEquals. At the camera's 16 KiB chunks each one takes 64 packets.
		byte[] front = new byte[1 << 20], rear = new byte[1 << 20];
		new Random(1).nextBytes(front);
		new Random(2).nextBytes(rear);
		onCard("REC_1216090000", NAME + ".avi", front);
		onCard("REC_1216090000", NAME + ".jpg", jpeg());
		onCard("REC_1216090000", NAME + "_R.avi", rear);

		DownloadActivity download = openDownload(2);
		download(download);
		assertEquals("Current Progress : 100", progress(download));
		assertArrayEquals(front, Files.readAllBytes(saved(NAME + ".avi").toPath()));
		assertArrayEquals(rear, Files.readAllBytes(saved(NAME + "_R.avi").toPath()));
		assertTrue(saved(NAME + ".jpg").isFile());

		download.findViewById(R.id.downloadStartBtn).performClick();
		VideoActivity video = next(download, VideoActivity.class);
		assertEquals(NAME + ".avi", ((TextView) video.findViewById(R.id.playFileName)).getText().toString());
		// Swapping moves the player to the rear file, so the share below carries the rear file.
		video.findViewById(R.id.swapCameraBtn).performClick();
		assertEquals(NAME + "_R.avi", ((TextView) video.findViewById(R.id.playFileName)).getText().toString());
		video.findViewById(R.id.shareBtn).performClick();
		// The started intent holds the send intent in EXTRA_INTENT, as a chooser does. Its stream
		// is a file Uri of the saved rear file.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved(NAME + "_R.avi")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		LocalFileViewActivity local = openTab("tab01", R.string.LocalFile, LocalFileViewActivity.class);
		// Three files were saved, but the list shows one row for the recording, and clicking it
		// plays NAME.avi by its full path.
		assertEquals(1, local.getListAdapter().getCount());
		shadowOf(local.getListView()).performItemClick(0);
		assertEquals(saved(NAME + ".avi").getPath(), next(local, VideoActivity.class).getIntent().getStringExtra("title"));
		shadowOf(local).clickMenuItem(R.id.fileDeleteMenu);

		FileDeleteViewActivity delete = next(local, FileDeleteViewActivity.class);
		delete.findViewById(R.id.fileDeleteBtn).performClick();
		assertEquals(text(R.string.AlertSelectFile), ShadowToast.getTextOfLatestToast());
		((CheckBox) row(delete, 0).findViewById(R.id.delete_checkbox)).setChecked(true);
		delete.findViewById(R.id.fileDeleteBtn).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(saved(NAME + ".avi").exists());
		assertFalse(saved(NAME + ".jpg").exists());
		assertFalse(saved(NAME + "_R.avi").exists());
		assertEquals(0, delete.getListAdapter().getCount());
	}

	@Test
	public void aRearFileTheCameraDoesNotHaveIsNotKept() throws Exception {
		onCard("REC_1216090000", NAME + ".avi", new byte[100]);
		onCard("REC_1216090000", NAME + ".jpg", jpeg());
		// Only the front file and its thumbnail are on the card, so the list has one row. The app
		// still asks for NAME_R.avi, the camera answers with an empty transfer, and no rear file
		// may be left behind.
		download(openDownload(1));
		assertTrue(saved(NAME + ".avi").isFile());
		assertFalse(saved(NAME + "_R.avi").exists());
		assertTrue(camera.heard.contains("download: no " + NAME + "_R.avi"));
	}

	@Test
	public void aRecordingThatCannotBeSavedIsADownloadError() throws Exception {
		onCard("REC_1216090000", NAME + ".avi", new byte[100]);
		onCard("REC_1216090000", NAME + ".jpg", jpeg());
		DownloadActivity download = openDownload(1);
		// A directory now occupies the path the recording would be saved to. It is made after the
		// list is read and before the download, so writing the file fails.
		saved(NAME + ".avi").mkdirs();
		download(download);
		assertEquals("Download Error !! ", progress(download));
	}

	@Test
	public void withoutItsFolderTheDeleteScreenOpensEmpty() throws Exception {
		// A one-byte plain file takes the place of the delete screen's folder. The finally block
		// removes it so later tests find the path free.
		Files.write(saved("").toPath(), new byte[1]);
		try {
			FileDeleteViewActivity delete = Robolectric.buildActivity(FileDeleteViewActivity.class).setup().get();
			assertEquals(0, delete.getListAdapter().getCount());
		} finally {
			saved("").delete();
		}
	}

	@Test
	public void withoutCameraTheFolderListWarnsAndCloses() throws Exception {
		noCamera();
		RemoteFolderViewActivity folders = openRemoteTab();
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals(text(R.string.AlertNetworkProblem), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(folders.isFinishing());
	}

	@Test
	public void withoutCameraADownloadFailsAndKeepsNothing() throws Exception {
		LeopardBoxActivity main = startApp();
		noCamera();
		Intent intent = new Intent(main, DownloadActivity.class).putExtra("title", NAME + ".avi")
				.putExtra("folder_name", "REC_1216090000").putExtra("folder_type", "0");
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		download(download);
		assertEquals("Download Error !! ", progress(download));
		assertFalse(saved(NAME + ".avi").exists());
	}
}
