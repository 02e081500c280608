/*
 * Shows a live video stream from the connected device. onCreate starts a worker-thread connect
 * through ClientSocket and shows a wait dialog if the connect is still pending after one second;
 * the result is posted to waithandler on the main thread, which either builds the layout and
 * starts streaming or shows an error. Streaming uses two threads sharing dataQueue:
 * BackgroundThread reads header-plus-frame packets from the socket and queues the frame bytes, and
 * updateLiveImageThread takes them off the queue and has LiveView decode and draw them. Leaving
 * through onPause or back sends a stop command, interrupts both threads and disconnects.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LiveActivity extends Activity {

	public static final String TAG = LiveActivity.class.getSimpleName();

	/**
	 * Source frame size that every scale matrix maps from; LiveView also creates its bitmap at
	 * 640x480, so the scale is view size divided by these.
	 */
	public static final int camWidth = 640;
	public static final int camHeight = 480;

	/**
	 * Updated from the display metrics by setupLayout and onConfigurationChanged.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private ProgressDialog waitDialog;
	Handler handler;

	// Thread refernce
	Thread netThread;
	Thread updateThread;

	// Thread Flag
	boolean isRunning = false;
	boolean liveStarted = false;

	LiveView liveView;

	int mFrameWidth;
	int mFrameHeight;

	/**
	 * Bounded hand-off between the reader and draw threads: when all 60 slots are full, the
	 * reader's offer times out after 1 ms and that frame is dropped.
	 */
	ArrayBlockingQueue<byte[]> dataQueue = new ArrayBlockingQueue<byte[]>(60);

	/**
	 * Set by the connect thread once connectServer returns, whether it succeeded or not; it stops
	 * the delayed wait dialog from appearing and gates onBackPressed.
	 */
	private boolean getNetworkConnectionResult = false;

	public int liveCodecType = 0;

	/**
	 * Portrait height as a fraction of width, matching 480/640; for example, a 1080 px wide screen
	 * gives an 810 px tall view.
	 */
	double liveRatio = 0.75;

	final int imgParmWidth0_Hor = 800;
	final int imgParmHeight0_Hor = 480;
	final int imgParmWidth0_Ver = 480;
	final int imgParmHeight0_Ver = 360;
	final int imgParmWidth1_Hor = 1280;
	final int imgParmHeight1_Hor = 720;
	final int imgParmWidth1_Ver = 720;
	final int imgParmHeight1_Ver = 600;
	final int imgParmWidth2_Hor = 1920;
	final int imgParmHeight2_Hor = 1080;
	final int imgParmWidth2_Ver = 960;
	final int imgParmHeight2_Ver = 720;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApp myApp = (MyApp) getApplicationContext();
		// Read once and later passed to the native decoder setup in BackgroundThread.
		liveCodecType = myApp.getCodecType();

		Log.i(TAG, "OnCreate Called");

		createThreadAndDialog();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		Log.i(TAG, "OnStop Called");
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "OnPause Called");

		// Teardown runs only while connected: stop the stream, interrupt both threads, then close
		// the socket.
		if (ClientSocket.isConnected) {
			if (ClientSocket.socketOutputStream != null)
				ClientSocket.sendCommandStopLive();

			if (netThread != null && netThread.isAlive()) {
				netThread.interrupt();
			}

			if (updateThread != null && updateThread.isAlive()) {
				updateThread.interrupt();
			}
			Log.i(TAG, " Activity Gone!!!");
			ClientSocket.disconnect();
		}

		super.onPause();
		// finish is called on every pause, so coming back to this screen always starts a new
		// connection through onCreate.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "Device Orientation Changed" + newConfig.orientation);

		FrameLayout.LayoutParams paramsOfMovie = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		DisplayMetrics display = this.getResources().getDisplayMetrics();

		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels;

		// Landscape fills the screen and may stretch the picture unevenly, e.g. 1920x1080 gives
		// scales of 3.0 and 2.25; portrait keeps 4:3, e.g. width 720 gives height 540 and a scale
		// of 1.125 on both axes.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (liveView != null) {

				paramsOfMovie.width = display.widthPixels;
				paramsOfMovie.height = display.heightPixels;

				liveView.mMatrix.reset();
				liveView.mMatrix.postScale(paramsOfMovie.width / (float) camWidth,
						paramsOfMovie.height / (float) camHeight);

				paramsOfMovie.gravity = Gravity.CENTER;

				liveView.setLayoutParams(paramsOfMovie);
			}

		} else if (liveView != null) {

			double heightTemp = display.widthPixels * liveRatio;

			paramsOfMovie.width = display.widthPixels;
			paramsOfMovie.height = (int) heightTemp;

			liveView.mMatrix.reset();
			liveView.mMatrix.postScale(paramsOfMovie.width / (float) camWidth,
					paramsOfMovie.height / (float) camHeight);

			paramsOfMovie.gravity = Gravity.CENTER;

			liveView.setLayoutParams(paramsOfMovie);
		}

	}

	@Override
	public void onBackPressed() {
		// Back does nothing until the connect attempt has returned; after that it sends stop,
		// waits 800 ms on the main thread, and only then interrupts the threads and disconnects.
		if (getNetworkConnectionResult) {
			ClientSocket.sendCommandStopLive();

			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

			if (netThread != null && netThread.isAlive()) {
				netThread.interrupt();
			}

			if (updateThread != null && updateThread.isAlive()) {
				updateThread.interrupt();
			}
			Log.i(TAG, " Activity Gone!!!");
			ClientSocket.disconnect();
			super.onBackPressed();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MyApp myApp = (MyApp) getApplicationContext();
		int channel = myApp.getLiveChannelCount();

		// The menu is only inflated for two live channels; otherwise the menu stays empty.
		if(channel == 2) {
			getMenuInflater().inflate(R.menu.livemenu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;

		switch (item.getItemId()) {
		case R.id.viewChangeMenu:
			ClientSocket.sendCommandLiveViewChange();
			break;
		// Unhandled items return false so the platform can deal with them.
		default:
			returnValue = false;
		}

		return returnValue;
	}

	@SuppressWarnings("deprecation")
	private void setupLayout() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		DisplayMetrics display = this.getResources().getDisplayMetrics();

		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels;

		FrameLayout mainLayout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(params);

		liveView = new LiveView(this);

		FrameLayout.LayoutParams paramsOfMovie = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		Log.i(TAG, "orientation : "
				+ getWindowManager().getDefaultDisplay().getOrientation());

		// getOrientation returns the rotation index 0 to 3, so an odd value (90 or 270 degrees) is
		// treated as landscape and recorded on the view as startOrientation 2.
		if (getWindowManager().getDefaultDisplay().getOrientation() % 2 == 1) {

			paramsOfMovie.width = display.widthPixels;
			paramsOfMovie.height = display.heightPixels;

			liveView.mMatrix.reset();
			liveView.mMatrix.postScale(paramsOfMovie.width / (float) camWidth,
					paramsOfMovie.height / (float) camHeight);

			liveView.startOrientation = 2;

		} else {

			double heightTemp = display.widthPixels * liveRatio;

			paramsOfMovie.width = display.widthPixels;
			paramsOfMovie.height = (int) heightTemp;

			liveView.mMatrix.reset();
			liveView.mMatrix.postScale(paramsOfMovie.width / (float) camWidth,
					paramsOfMovie.height / (float) camHeight);

		}

		paramsOfMovie.gravity = Gravity.CENTER;
		liveView.setLayoutParams(paramsOfMovie);
		mainLayout.addView(liveView);
		
		MyApp myApp = (MyApp) getApplicationContext();
		int channel = myApp.getLiveChannelCount();

		// With two channels, a transparent button over the video sends the same view-change
		// command as the menu item.
		if(channel == 2) {
			
			ImageButton cameraBtn = new ImageButton(this);
			cameraBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.menu11xml));
	
			LinearLayout.LayoutParams paramsOfTitle = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
	
			paramsOfTitle.gravity = Gravity.CENTER;
	
			cameraBtn.setBackgroundColor(Color.TRANSPARENT);
			cameraBtn.setLayoutParams(paramsOfTitle);
	
			cameraBtn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View V) {
					ClientSocket.sendCommandLiveViewChange();
				}
			});
	
			mainLayout.addView(cameraBtn);
		}

		// Content is only set here, after a successful connect; before that only the wait dialog
		// can be seen.
		setContentView(mainLayout);

	}

	void createThreadAndDialog() {

		waitDialog = new ProgressDialog(this);
		String text1 = getResources().getString(R.string.AlertConnecting);
		String text2 = getResources().getString(R.string.AlertWait);

		waitDialog.setTitle(text1);
		waitDialog.setMessage(text2);

		// The delayed check shows the dialog only if the connect is still pending and the screen
		// is not finishing, so a connect that is quicker than one second shows no dialog.
		Handler handlerProgressDialog = new Handler();

		handlerProgressDialog.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (getNetworkConnectionResult == false && !isFinishing()) {
					waitDialog.show();
				}
			}
		}, 1000);

		// connectServer runs on a worker thread; its result reaches the main thread as arg1, with
		// 1 for success and 0 for failure.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				boolean result = ClientSocket
						.connectServer(LiveActivity.this);
				getNetworkConnectionResult = true;

				Message msg = Message.obtain();
				if (result)
					msg.arg1 = 1;
				else
					msg.arg1 = 0;

				waithandler.sendMessage(msg); // 핸들러로 메시지를 보냄

			}

		});

		thread.start();

	}

	/**
	 * Built as a field during construction on the main thread, so handleMessage runs there and can
	 * touch dialogs and layout; dismiss is called even if the dialog was never shown.
	 */
	private Handler waithandler = new Handler() {
		public void handleMessage(Message msg) {

			waitDialog.dismiss();

			// onPause finishes the screen, so a result that comes after it is dropped.
			if (isFinishing())
				return;

			if (msg.arg1 == 1) {
				startLive();
			} else {
				alertNetworkError();
			}
		}
	};

	private void alertNetworkError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(LiveActivity.this);

		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Closing the error dialog also ends the screen.
				LiveActivity.this.finish();
			}

		});

		String title = getResources().getString(R.string.AlertWarning);
		String text = getResources().getString(R.string.AlertNetworkProblem);

		alert.setTitle(title);
		alert.setMessage(text);

		alert.show();

	}

	private void startLive() {

		// The layout must exist before the threads start, because both use liveView.
		setupLayout();

		isRunning = true;
		dataQueue.clear();

		netThread = new BackgroundThread();
		updateThread = new updateLiveImageThread();

		// Both threads are started fresh here; the queue is emptied first so no stale frames are
		// drawn.
		updateThread.start();
		netThread.start();
	}

	/**
	 * Each packet is a fixed-size Bankheader followed by size minus header bytes of frame data.
	 * Each wait polls available() with 1 ms sleeps, for up to MAX_WAITING_TIME iterations, which
	 * is at least 5 s (1 s for REARVIEW). If the header wait times out, other models stop, while
	 * REARVIEW draws the off image and keeps waiting. If the body wait times out, every model
	 * stops, and REARVIEW draws the off image first.
	 */
	class BackgroundThread extends Thread {
		public void run() {

			int MAX_WAITING_TIME = 5000;

			try {

				ClientSocket.sendCommandStartLive();

				Bankheader bp = new Bankheader();

				MyApp myApp = (MyApp) getApplicationContext();

				if ("REARVIEW".equals(myApp.getModelName()))
					MAX_WAITING_TIME = 1000;

				while (isRunning && !Thread.currentThread().isInterrupted()) {

					int sleepCount = 0;

					while (ClientSocket.socketInputStream.available() < bp
							.getSizeOfSelf()) {

						if (Thread.currentThread().isInterrupted())
							return;

						if (sleepCount < MAX_WAITING_TIME) {
							Thread.sleep(1);
							sleepCount++;
						} else {

							if (!"REARVIEW".equals(myApp.getModelName())) {
								isRunning = false;
								return;
							}

							sleepCount = 0;
							Log.i(TAG, "Live Break");
							liveView.drawOffImage();
						}
					}

					sleepCount = 0;

					bp.readDataBy(ClientSocket.socketInputStream);

					// bp.size counts the header as well, so a packet of header size H plus N data
					// bytes gives frameSize N; a negative value means the header cannot be used,
					// and the loop stops.
					int frameSize = bp.size - bp.getSizeOfSelf();

					if (frameSize < 0) {
						isRunning = false;
						return;
					}

					while (ClientSocket.socketInputStream.available() < frameSize) {

						if (Thread.currentThread().isInterrupted())
							return;

						if (sleepCount < MAX_WAITING_TIME) {
							Thread.sleep(1);
							sleepCount++;
						} else {
							isRunning = false;
							{
								if ("REARVIEW".equals(myApp.getModelName())) {
									liveView.drawOffImage();
									isRunning = false;
								}
							}

							return;
						}
					}

					byte data[] = new byte[frameSize];

					ClientSocket.socketInputStream.read(data, 0, frameSize);

					// The first packet whose frametype is 0 sets up the decoder, with its bytes
					// passed as extra data; packets before it are read and discarded.
					if (liveStarted == false && bp.frametype == 0) {
						
						liveView.initFFDecoder(liveCodecType, bp.width,
								bp.height, data);
						liveStarted = true;
					}

					if (liveStarted == true) {

						if (!(dataQueue.offer(data, 1, TimeUnit.MILLISECONDS))) {

							if (!Thread.currentThread().isInterrupted()) {
								Thread.sleep(1);
							} else
								return;
						}

					}
				}

			} catch (InterruptedException ix) {
				Log.i(TAG, "data input Thread Exit!!");
			} catch (IOException io) {
				Log.i(TAG, "Scoket IO Exception");
			} finally {
				Log.i(TAG, "finally in Data Input Thread");
			}
		}
	}

	/**
	 * Polls the queue every 1 ms and hands each frame to liveView through frameData before draw
	 * decodes it. The finally block closes the native decoder whenever this thread ends, so the
	 * decoder lives exactly as long as this thread.
	 */
	class updateLiveImageThread extends Thread {
		public void run() {

			try {

				while (true) {

					if (Thread.currentThread().interrupted())
						return;

					liveView.frameData = dataQueue.poll(1,
							TimeUnit.MILLISECONDS);

					if (liveView.frameData != null) {
						liveView.draw();
					} else {
						if (Thread.currentThread().isInterrupted())
							return;
						else
							Thread.sleep(1);
					}
				}
			} catch (InterruptedException ix) {
				Log.i("org.dallarel.leopardbox", "Update Thread Exit!!");
			} finally {
				Log.i(TAG, "finally in update Thread");
				liveView.closeDecoder();
			}
		}
	}
}
