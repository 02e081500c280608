/*
 * Plays a recorded .avi clip and lets the user switch to its rear-camera twin, share the playing
 * file, or open a map for it. onCreate derives the front and rear paths from the intent title and
 * wires the buttons; onResume does the playback and is called again after each camera switch to
 * reload at the same position. camera_view is shared by the button, the menu and onResume to pick
 * which path plays.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

public class VideoActivity extends Activity {
	private VideoView videoView;
	/**
	 * 0 plays the front file, 1 the rear file.
	 */
	private int camera_view = 0;
	private String title, rearTitle, frontTitle, playTitle;

	Button mapViewBtn;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		MyApp myApp = (MyApp) this.getApplicationContext();

		Intent intent = getIntent();
		title = intent.getStringExtra("title");

		// 여기서 abc.avi를 abc_R.avi로 바꾸는 처리..
		int checkP = title.indexOf(".avi");

		// The title must contain ".avi". Example: "/d/abc.avi" gives rearTitle "/d/abc_R.avi" and
		// frontTitle "/d/abc.avi", cut just after the extension.
		rearTitle = title.substring(0, checkP) + "_R" + ".avi";
		frontTitle = title.substring(0, checkP + 4);

		mapViewBtn = (Button) findViewById(R.id.mapBtn);
		mapViewBtn.setBackgroundResource(R.drawable.maps);
		View.OnClickListener mapListener = new View.OnClickListener() {

			public void onClick(View V) {
				Bundle bundle = new Bundle();
				bundle.putString("title", title);

				Intent myIntent = new Intent(getApplicationContext(),
						MapFragmentActivity.class);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			}

		};
		mapViewBtn.setOnClickListener(mapListener);
		
		Button shareBtn = (Button) findViewById(R.id.shareBtn);

		// Share Btn listner
		View.OnClickListener shareListener = new View.OnClickListener() {

			public void onClick(View V) {
				File f = new File(playTitle);
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
				shareIntent.setType("video/*");
				startActivity(Intent.createChooser(shareIntent, getResources()
						.getText(R.string.Share)));
			}
		};
		shareBtn.setOnClickListener(shareListener);

		// Swap Camera Btn
		int camerasNum = myApp.getLiveChannelCount();
		Button cameraBtn = (Button) findViewById(R.id.swapCameraBtn);

		// The swap button only shows with exactly two channels.
		if(camerasNum != 2)
			cameraBtn.setVisibility(View.INVISIBLE);

		View.OnClickListener cameraListener = new View.OnClickListener() {

			public void onClick(View V) {
				// Switching to rear happens only if the _R file exists; switching back to front
				// always succeeds. The map button hides while the rear clip plays.
				if (camera_view == 0) {
					File f = new File(rearTitle);
					Log.i("Leopard", "RearTitle:"+rearTitle);
					if (f.exists()) {
						camera_view = 1;
						mapViewBtn.setVisibility(View.INVISIBLE);
					}
				} else {
					camera_view = 0;
					mapViewBtn.setVisibility(View.VISIBLE);
				}

				// Calling onResume reloads the video for the new camera and keeps the current
				// position.
				onResume();
			}
		};
		cameraBtn.setOnClickListener(cameraListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		// When already playing, the position is saved and playback stopped, so the other file
		// resumes at the same point; otherwise this is a first start and a MediaController is
		// attached.
		int curPos = 0;

		videoView = (VideoView) findViewById(R.id.videoView);
		if (videoView.isPlaying()) {
			curPos = videoView.getCurrentPosition();
			videoView.stopPlayback();
		} else {
			MediaController mc = new MediaController(this);
			videoView.setMediaController(mc);
		}

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		TextView fName = (TextView) findViewById(R.id.playFileName);

		Log.i("org.dallarel.leopardbox", "Video Path " + title);
		if (camera_view == 1)
			playTitle = rearTitle;
		else
			playTitle = frontTitle;

		// Example: "/d/abc_R.avi" gives "abc_R.avi" as the shown name.
		int start = playTitle.lastIndexOf("/");
		String substr = playTitle.substring(start + 1);
		int substr_end = substr.indexOf(".avi");

		fName.setText(substr.substring(0, substr_end + 4));

		// title now holds the playing path, so the map button opens the map for the file on
		// screen.
		title = playTitle;
		videoView.setVideoPath(playTitle);
		videoView.requestFocus();

		// curPos is 0 on a fresh start, so no seek is done.
		if (curPos != 0) {
			videoView.seekTo(curPos);
		}

		videoView.start();

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MyApp myApp = (MyApp) this.getApplicationContext();

		int camerasNum = myApp.getLiveChannelCount();
		// The menu entries only exist with two channels.
		if (camerasNum == 2) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.sharemenu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.shareMenu:
			File f = new File(playTitle);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			shareIntent.setType("video/*");
			startActivity(Intent.createChooser(shareIntent, getResources()
					.getText(R.string.Share)));
			result = true;
			break;
		case R.id.cameraMenu:
			// Same switch as the camera button, but the map button's visibility is left as it is.
			if (camera_view == 0) {
				File g = new File(rearTitle);
				Log.i("Leopard", "RearTitle:" + rearTitle);
				if (g.exists())
					camera_view = 1;
			} else {
				camera_view = 0;
			}

			onResume();
			result = true;
			break;
		}

		return result;
	}
}
