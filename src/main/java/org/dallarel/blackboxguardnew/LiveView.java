/*
 * Surface view that decodes live frames through native methods from a loaded library and draws
 * them scaled by mMatrix. The constructor initializes the native side and finishes the activity if
 * that fails. surfaceCreated allocates a 640x480 RGB_565 bitmap, and initFFDecoder must run before
 * draw does anything, since mStarted gates it. draw and drawOffImage are called from
 * LiveActivity's worker threads.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

class LiveView extends SurfaceView implements SurfaceHolder.Callback {

	static {
		System.loadLibrary("basicplayer2");
	}

	private int mWidth;
	private int mHeight;
	Canvas mCanvas;
	private Bitmap mBitmap;
	public int startOrientation = 0;
	private byte[] mData;
	private int mDataSize;
	private boolean mStarted = false;
	byte[] frameData;
	boolean lock = false;
	SurfaceHolder mHolder;
	/**
	 * Set by LiveActivity to view size over 640x480 and used for both decoded frames and the off
	 * image.
	 */
	public Matrix mMatrix;

	private Bitmap offImage;

	public LiveView(Context context) {

		super(context);

		if (initFFMPEG() < 0) {
			Toast.makeText(context, "Live Decoder Init Error",
					Toast.LENGTH_LONG).show();
			((Activity) context).finish();
		}

		mMatrix = new Matrix();

		mHolder = getHolder();
		mHolder.addCallback(this);

		offImage = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.not_connected_new);

	}

	void drawOffImage() {

		lock = true;
		Canvas canvas = null;
		try {

			canvas = mHolder.lockCanvas(null);
			super.draw(canvas);
			canvas.drawBitmap(offImage, mMatrix, null);

		} finally {
			if (canvas != null)
				mHolder.unlockCanvasAndPost(canvas);
		}

		lock = false;
	}

	void draw() {

		lock = true;

		if (mStarted) {
			Canvas canvas = null;
			try {
				// The canvas is locked only when renderFrame returns 0, so a failed decode leaves
				// the last picture on screen.
				if (renderFrame(mBitmap, frameData, frameData.length) == 0) {

					canvas = mHolder.lockCanvas(null);
					super.draw(canvas);
					canvas.drawBitmap(mBitmap, mMatrix, null);
				} else {
					Log.i("org.dallarel.leopardbox", "rtouble.. ");
				}
			} finally {
				if (canvas != null)
					mHolder.unlockCanvasAndPost(canvas);
			}
		}

		lock = false;
	}

	public native int initFFMPEG();

	public native int initDecoder(int codecType, int srcWidth, int srcHeight,
			byte[] extraData, int extraDataLen);

	public native int renderFrame(Bitmap bitmap, byte[] buf, int bufSize);

	public native void closeDecoder();

	public int initFFDecoder(int codecType, int width, int height,
			byte[] extraData) {

		mWidth = width;
		mHeight = height;
		int ret = initDecoder(codecType, width, height, extraData,
				extraData.length);

		if (ret < 0) {
			Toast.makeText(getContext(), "Init Error: " + ret,
					Toast.LENGTH_LONG).show();
		}

		// mStarted is set even when initDecoder returns a negative code, so draw keeps calling
		// renderFrame.
		mStarted = true;
		return ret;
	}

	public void setSrcData(byte[] data, int size) {
		mData = data;
		mDataSize = size;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

		final int width = 640;
		final int height = 480;
		// Fixed at the camWidth and camHeight size that the scale matrix assumes.
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas();
		canvas.setBitmap(mBitmap);
		mCanvas = canvas;

		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
