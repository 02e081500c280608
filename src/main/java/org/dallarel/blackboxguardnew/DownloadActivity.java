/*
 * Shows one recorded video from a networked recorder, downloads it over the shared ClientSocket
 * connection to external storage, and then lets the user play it. onCreate reads the title, folder
 * info and an optional thumbnail from the launching intent and puts the buttons in their
 * before-download state. The execute button then starts a BackgroundTask, whose packet loop writes
 * the video (and, once, an attached JPEG) to files and publishes progress. The three setStatus
 * methods are the only code that changes the buttons' label and enabled state, and the click
 * handler branches on that label, so the before, downloading and finished order decides what a
 * click does.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadActivity extends Activity {
	
	ProgressBar progress;
	int value;
	
	/**
	 * Null until the first download click; Back treats null as no download ever started and falls
	 * through to the default behaviour.
	 */
	BackgroundTask task = null;
	Context context;
	/**
	 * File name as sent by the remote side; the local name is everything up to and including the
	 * first ".avi", so text after the extension is dropped.
	 */
	String title = null;
	String folderName;
	int folderType;
	TextView textViewProgress;
	TextView textViewFileName;
	
	private Button executeBtn;
	private Button cancelBtn;

	String DOWNLOAD;
	String PLAY;
	String CANCEL;
	
	MyApp myApp;
	
	private DialogInterface.OnClickListener cancelYesListener;
	private DialogInterface.OnClickListener cancelNoListener;
	
	/**
	 * Set by the background task once the local files exist, so the failure path knows which
	 * partial files to delete.
	 */
	File aviFile = null;
	File jpgFile = null;
	
	/**
	 * Initial and after-cancel state: only a download can be started.
	 */
	private void setStatusDownloadBefore() {
		executeBtn.setText(DOWNLOAD);
		executeBtn.setEnabled(true);
		cancelBtn.setText(CANCEL);
		cancelBtn.setEnabled(false);
	}
	
	private void setStatusDownloading() {
		executeBtn.setText(DOWNLOAD);
		executeBtn.setEnabled(false);
		cancelBtn.setText(CANCEL);
		cancelBtn.setEnabled(true);
	}
	
	/**
	 * Play replaces Download, so the next click opens the video instead of downloading again; this
	 * state is also reached after a failed download.
	 */
	private void setStatusDownloadFinished() {
		executeBtn.setText(PLAY);
		executeBtn.setEnabled(true);
		cancelBtn.setText(CANCEL);
		cancelBtn.setEnabled(true);
	}
	
	private void startVideo() {		
		Bundle extrasPlay = new Bundle();
		
		// For a title "clip.avi 12MB" the index is 4, so substring(0, 8) yields "clip.avi", the
		// same name doInBackground saved under.
		int index = title.indexOf(".avi");
		String realFileName = title.substring(0, index + 4);
		
		// The player gets the full path under the external storage directory and
		// LeopardBoxActivity.saveFolderName, where doInBackground wrote the file.
		extrasPlay.putString("title", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LeopardBoxActivity.saveFolderName + "/"+realFileName);
		Intent iPlay = new Intent(this, VideoActivity.class);
		iPlay.putExtras(extrasPlay);
		startActivity(iPlay);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.download) ;
        // The application object is later asked how many live channels the device has, which
        // decides whether a rear file is fetched.
        myApp = (MyApp)getApplicationContext();
        context = this;
        
        DOWNLOAD = getResources().getString(R.string.ButtonDownload);
        PLAY = getResources().getString(R.string.ButtonPlay);
        CANCEL = getResources().getString(R.string.AlertCancel);
        
        textViewProgress = (TextView) findViewById(R.id.downloadProgressInfo);
        
        textViewFileName = (TextView) findViewById(R.id.downloadFileName);

        progress = (ProgressBar) findViewById(R.id.progress);
        
        executeBtn = (Button) findViewById(R.id.downloadStartBtn);
        executeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click is routed by the button's current label, which the setStatus methods
				// set from the DOWNLOAD and PLAY strings loaded above.
				if (executeBtn.getText() == DOWNLOAD) {
					setStatusDownloading();
					task = new BackgroundTask();
					task.execute(100);
				}
				else if (executeBtn.getText() == PLAY) {
					startVideo();
				}
			}
		});
        
        cancelBtn = (Button) findViewById(R.id.downloadCancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// While a download runs, cancelling needs confirmation; otherwise the activity
				// just closes.
				if(task.getStatus() == AsyncTask.Status.RUNNING){
					
					cancelYesListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// Status is checked again because the task may have ended while the
							// dialog was open.
							if(task.getStatus() == AsyncTask.Status.RUNNING){
								task.cancel(true);
								try{
									// The UI thread waits three seconds after the cancel request
									// before finishing; the background loop checks isCancelled()
									// once per packet.
									Thread.sleep(3000);
								}catch (Exception e) {
								}
								finish();
							}
							
						}
					};
					cancelNoListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					};
					
					String message = getResources().getString(R.string.AlertCancelDownload);
					ShowMessageYesNo("Download", message,cancelYesListener, cancelNoListener);
					
				} else {
					finish();
				}
			}
		});
        
        title = getIntent().getStringExtra("title");
        
        folderName = getIntent().getStringExtra("folder_name");
        Log.i("org.dallarel.leopardbox","folder Name "+folderName);
        
        // folder_type arrives as a string extra; a missing or non-numeric value makes parseInt
        // throw NumberFormatException here in onCreate.
        folderType = Integer.parseInt(getIntent().getStringExtra("folder_type"));
        Log.i("org.dallarel.leopardbox","folder Type "+folderType);
        
        textViewFileName.setText(title);
        
        byte[] byteImage = getIntent().getByteArrayExtra("img_data");
        
        if(byteImage!=null){
        	Bitmap orgImage = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
        	// The thumbnail is always scaled to 320x240, whatever the aspect ratio of the decoded
        	// image.
        	Bitmap resizedImg = Bitmap.createScaledBitmap(orgImage, 320,240, true);    	
        	ImageView downLoadImage = (ImageView) findViewById(R.id.download_image);
        	downLoadImage.setImageBitmap(resizedImg);
        }        
        
        setStatusDownloadBefore();
    }
    
    public void ShowMessageYesNo(String title,String message, DialogInterface.OnClickListener YesListener ,
			DialogInterface.OnClickListener NoListener) {
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must press Yes or No, and the supplied listeners decide what
		// each does.
		alertBuilder.setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.yes, YesListener)
				.setNegativeButton(android.R.string.no, NoListener);
		
		AlertDialog alert = alertBuilder.create();
		alert.setTitle(title);
		alert.setIcon(R.drawable.ic_launcher);
		alert.show();
	}
        
	/**
	 * Runs the download off the UI thread; its result is the last progress value reported by the
	 * device, or -1 on any failure or cancellation.
	 */
	class BackgroundTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			value = 0;
			progress.setProgress(value);
		}

		@Override
		protected Integer doInBackground(Integer... values) {
			int progressValue = 0;
			
			String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
	        sd = sd + "/" + LeopardBoxActivity.saveFolderName;
	        
	        byte[] buf;
	        
			boolean isError = false;
			
			// Only the first header of the front file may carry the attached JPEG; once it is
			// saved this flag stops later headers from reopening the file.
			boolean FirstTimeDownloadLoop = true;
			
 			String replacedFileName = null;
	        // Both folder types derive the local file name the same way: the title up to the end
	        // of its first ".avi".
	        if(folderType == 0){
	        	Log.i("org.dallarel.leopardbox", "title : "+title );
	        	
				int index = title.indexOf(".avi");
				replacedFileName = title.substring(0, index + 4);
	        }else{
	        	int index = title.indexOf(".avi");
				replacedFileName = title.substring(0, index + 4);
	        }
	        
	        // The thumbnail sits next to the video with the extension swapped, e.g. clip.avi
	        // becomes clip.jpg.
	        String jpgTitle = replacedFileName.replace(".avi", ".jpg");
	        	        
	        String sdFileName = sd + "/" + replacedFileName;
	        
	        String sdJPGFileName = sd + "/" +jpgTitle;
	        
	        FileOutputStream output = null;
	        FileOutputStream jpgOutput = null;
	        
	        Log.i("org.dallarel.leopardbox", " sdFileName "+sdFileName);
	        try {
				// The output file is created before connecting, so a storage error returns -1
				// without touching the socket.
				output = new FileOutputStream(sdFileName);

			} catch (Exception e) {
				Log.i("org.dallarel.leopardbox", " File I/O Exception");	
				return -1;
			}
	        
	        aviFile = new File(sdFileName);    
	        
	        // The server is sent the start command and then the full title, not the trimmed local
	        // name.
	        boolean connected = ClientSocket.connectServer(context);
	        if(connected){
	        	ClientSocket.sendCommandStartFileDownload();
	        	ClientSocket.sendFileDownloadInfo(title);
	        	
	        	RemoteFileTransferInfo info = null;
	        	int count = 0;
	        	
	        	Log.i("org.dallarel.leopardbox", "start Download");
	        	try {
	                
	        		// Each pass reads one header, the JPEG if due, then one data packet; a header
	        		// with remain_size 0 marks the end of the front file.
	        		downloadLoop:
	        		while(!isCancelled()){
	        				count = 0;
	        				
	        				info = new RemoteFileTransferInfo();        				
	        				
	        				// Waits until a whole header is buffered; each miss sleeps 1 ms, so
	        				// after 5000 misses (at least about five seconds) the download counts
	        				// as failed.
	        				while(true ){
	        					if(ClientSocket.socketInputStream.available() >= info.getSizeOfSelf()){
	        						count = 0;
	        						break;
	        					}
	        					if(count < 5000){
	        						Thread.sleep(1);
	        						count++;
	        					}else{
	        						isError=true;
	        						if(null != output){
	        							output.close();
	        						}
	        						
	        						Log.i("org.dallarel.leopardbox", " completed!!!! ");
	        						break downloadLoop;
	        					}
	        					
	        				}
	        				count = 0;
	        				info.readDataBy(ClientSocket.socketInputStream);
	        				
	        				// The JPEG bytes follow the first header directly, so they are
	        				// consumed before the first data packet.
	        				if(info.jpg_attched == 1&& FirstTimeDownloadLoop ){
	        					Log.i("org.dallarel.leopardbox", " JPG sdFileName "+sdJPGFileName);
	        					
	        					try {
	        						jpgOutput = new FileOutputStream(sdJPGFileName);

	        					} catch (Exception e) {
	        						Log.i("org.dallarel.leopardbox", " File I/O Exception");	
	        						isError = true;
	        						break;
	        					}
	        					
	        					jpgFile = new File(sdJPGFileName);
	        					
	        					while(true ){
	        						if(ClientSocket.socketInputStream.available() >= info.jpg_size){
	        							count = 0;
	        							break;
	        						}
	        						if(count < 5000){
	        							Thread.sleep(1);
	        							count++;
	        						}else{
	        							if(null != jpgOutput){
	        								jpgOutput.close();
	        								
	        							}
	        							
	        							isError=true;
	        							
	        							break downloadLoop;
	        						}
	        					}
	        					count = 0;
	        					
	        					// The buffer is sized from the header's jpg_size and written out
	        					// whole, after waiting until that many bytes are available.
	        					buf = new byte[info.jpg_size];
	        					
	        					ClientSocket.socketInputStream.read(buf, 0, info.jpg_size);
	        					jpgOutput.write(buf, 0, buf.length);
	        					
	        					jpgOutput.flush();
	        					jpgOutput.close();
	        					
	        					Log.i("org.dallarel.leopardbox", " JPG File Save OK>>>>");
	        					
	        					FirstTimeDownloadLoop = false;
	        				}
	        				
	        				// Progress comes from each header's work_progress, so the bar follows
	        				// the device's figure rather than a local byte count.
	        				progressValue = info.work_progress;
	        				
	        				// End of the front file: close it, then, on a two-channel device,
	        				// fetch the rear file on the same connection before leaving the loop.
	        				if(info.remain_size == 0){
	        					output.flush();
	        					output.close();
	        					
	        					Log.i("org.dallarel.leopardbox", " completed!!!! ");
	        					// Two-channel device: download the rear camera file as well
	        					if(myApp.getLiveChannelCount()==2){
		        					// For a title "clip.avi,1" the replace gives "clip_R.avi,1"
		        					// and dropping the last two characters gives "clip_R.avi";
		        					// this full rearTitle is what the server is asked for.
		        					String rearTitle =  title.replace(".avi", "_R.avi"); 
		        					rearTitle = rearTitle.substring(0, rearTitle.length() - 2);
		        					Log.i("org.dallarel.leopardbox","rearTitle : "+rearTitle
		        							+"length:"+rearTitle.length());
		        					
		        					String realFileName = rearTitle.substring(0,rearTitle.indexOf(".avi") + 4);
		        									
									String rearFilePath = sd+"/"+realFileName;
									
									FileOutputStream rearOutput;
									
									// A second start command goes out on the open connection, and
									// the stream is flushed so the request is sent before the
									// reply is awaited.
									ClientSocket.sendCommandStartFileDownload();
						        	ClientSocket.sendFileDownloadInfo(rearTitle);
						        	
						        	ClientSocket.socketOutputStream.flush();
						        	
									try {
										rearOutput = new FileOutputStream(rearFilePath);

							        } catch (Exception e) {
							        	Log.i("org.dallarel.leopardbox", " File I/O Exception");	
										isError = true;
										break downloadLoop;
									}
									
									// Same header-then-packet protocol as the front loop, writing
									// to rearOutput; an exception here leaves both loops.
									rearLoop:
									while(!isCancelled()){
										try {
											count = 0;
						        				
						        			while(true) {
						        				if(ClientSocket.socketInputStream.available() >= info.getSizeOfSelf()){
						        					break;
						        				}
						        				if(count < 5000){
						        					Thread.sleep(1);
						        					count++;
						        				}else{
						        					// isError stays true, so after leaving rearLoop the
						        					// outer break and the cleanup below also delete the
						        					// front video and thumbnail.
						        					isError=true;
						        					
						        					if(null != rearOutput){
						        						rearOutput.close();
						        						File file = new File(rearFilePath);
						        						file.delete();
						        					}
						        					
						        					Log.i("org.dallarel.leopardbox", " completed!!!! ");
						        					
						        					break rearLoop;				

						        				}
						        			}
						        			count = 0;
											info.readDataBy(ClientSocket.socketInputStream);
										
											// A total_size of 0 in the reply means there is no
											// rear file: the empty local file is deleted and this
											// is not counted as an error.
											if(info.total_size == 0){
												isError = false;
												
												if(null != rearOutput){
													rearOutput.close();
													File file = new File(rearFilePath);
													file.delete();
												}	
												
												Log.i("org.dallarel.leopardbox", " completed!!!! ");
												
												break;
											}
											
											progressValue = info.work_progress;
											
											if(info.remain_size == 0){
												rearOutput.flush();
												rearOutput.close();
												
												Log.i("org.dallarel.leopardbox", " completed!!!! ");
												
												break ;
											}
											buf = new byte[info.packet_size];
							        		
							        		while(true ){
							        			if(ClientSocket.socketInputStream.available() >= info.packet_size){
							        				count = 0;
							        				break;
							        			}
							        			if(count < 5000){
							        				Thread.sleep(1);
							        				count++;
							        			}else{
							        				Log.i("org.dallarel.leopardbox", "File download Error!!!! ");
							        					
							        				isError=true;
							        				if(null != rearOutput){
							        					rearOutput.close();
							        				}
							        					
							        				break rearLoop;				
							        			}
							        		}
							        		
							        		ClientSocket.socketInputStream.read(buf, 0, buf.length);
							        		
							        		rearOutput.write(buf, 0, buf.length);
							        		
							        		publishProgress(progressValue);
										}catch (Exception e) {
											Log.i("org.dallarel.leopardbox", " File I/O Exception");	
											rearOutput.close();
											isError = true;
											break downloadLoop;
										}
									}
	        					}
	        					
	        					// Leaves downloadLoop once the front file is complete, whatever
	        					// happened with the rear file.
	        					break;
	        				}

	        				// Waits, with the same 5000-poll limit, for the data packet whose size
	        				// the header announced.
	        				while(true ){
	        					if(ClientSocket.socketInputStream.available() >= info.packet_size){
	        						count = 0;
	        						break;
	        					}
	        					if(count < 5000){
	        						Thread.sleep(1);
	        						count++;
	        					}else{
	        						Log.i("org.dallarel.leopardbox", "File download Error!!!! ");
	        						isError=true;
	        						if(null != output){
	        							output.close();
	        						}
	        						
	        						break downloadLoop;
	        					}
	        				}

	        				buf = new byte[info.packet_size];
	        				
	        				ClientSocket.socketInputStream.read(buf, 0, buf.length);
	        				
	        				output.write(buf, 0, buf.length);
	        				
	        				publishProgress(progressValue);
		        	}
	        	}catch (Exception e) {
					Log.i("org.dallarel.leopardbox", " Exception");
					isError = true;
				}
	        } 
	        
        	// Nothing more happens on success; on cancel, error or a failed connection the server
        	// is told to stop, the socket is dropped and the partial video and thumbnail are
        	// deleted.
        	if(!isCancelled() && !isError && connected){
        		
        	}else{
        		ClientSocket.sendCommandStopFileDownload();
        		ClientSocket.disconnect();
        		try { output.close(); } catch (Exception e) { }
        		
        		if(aviFile!=null){
    				aviFile.delete();
        		}
        		
        		if(jpgFile!=null){
    				jpgFile.delete();
    				
    			}
        		
            	// -1 is the failure marker that onPostExecute checks.
            	progressValue= -1;
        		
        	}
        	
	        return progressValue;
		}
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			// Values are the device's work_progress figures, used directly as the bar position.
			progress.setProgress(value[0]);
			textViewProgress.setText("Current Progress : " + value[0].toString());
		}
		
		@Override
		protected void onPostExecute(Integer value) {
			// Both outcomes end in the finished state, so Play is enabled even after "Download
			// Error".
			progress.setProgress(0);
			if(value==-1){
				textViewProgress.setText("Download Error !! ");
			}else{
				textViewProgress.setText("Current Progress : " + "100");
			}
			setStatusDownloadFinished();
		}

		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute after cancel(true); it resets the buttons so a new
			// download can be started.
			progress.setProgress(0);
			textViewProgress.setText("Current Progress");
			setStatusDownloadBefore();
		}
	}
	
	@Override
	public void onBackPressed() {		
		// A null task means no download was started, so Back behaves normally; a task that has
		// already ended just finishes the activity.
		if(task!=null){
			if(task.getStatus() == AsyncTask.Status.RUNNING){
				
				cancelYesListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						if(task.getStatus() == AsyncTask.Status.RUNNING){
							
				    		task.cancel(true);
				    		
				    		try{
				    			// Same confirmation flow as the cancel button, but the pause after
				    			// cancelling is two seconds.
				    			Thread.sleep(2000);
				    		}catch (Exception e) {
				    			
				    		}
				    		
				    		finish();
				    	}
					}
				};
				cancelNoListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				};
				String message = getResources().getString(R.string.AlertCancelDownload);
				ShowMessageYesNo("Download", message,cancelYesListener, cancelNoListener);
				
			} else {
				finish();
			}
		}else{
	        super.onBackPressed();
		}
		
	}
}
