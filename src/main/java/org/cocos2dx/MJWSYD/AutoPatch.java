/*
 * Prepares the game's local data on external storage and fetches updated files from a server
 * before starting MJWS. The single InitAsync task runs in the background and does two steps.
 * InitializeData checks the storage state and free space, unpacks the bundled Resources.zip and
 * copies libgame.so when the stored version marker differs, reads the server base URL from url.txt
 * and checks connectivity. UpdateData then downloads Version.txt, compares it by MD5 with the
 * local copy, downloads each listed file until its MD5 matches, and copies the files into place.
 * The background steps reach the UI only through publishProgress, whose second value is a flag
 * that chooses the action in onProgressUpdate; progress counters and the byte buffer are static
 * fields shared by all steps.
 */
package org.cocos2dx.MJWSYD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class AutoPatch extends Activity {

	/**
	 * Version marker written to ver.txt after a successful unpack; when the file content differs
	 * from this exact string, local data is unpacked again on the next start.
	 */
	public static final String mVerNo = "2.4";
	
	private ProgressBar mProgressBar1;
	private ProgressBar mProgressBar2;
	private TextView mTextView;
	
	/**
	 * Base URL from the first line of url.txt; Version.txt and, with mVerFolder appended, every
	 * update file are fetched relative to it.
	 */
	private String mUpdateServerUrl = "";
	/**
	 * Second tab field of the first line of the downloaded Version.txt plus a slash, inserted
	 * between the server URL and each file path.
	 */
	private String mVerFolder = "";
	/**
	 * Relative to the external storage root; every local path concatenates it directly, so it must
	 * start and end with a slash.
	 */
	private String mSDAssetPath = "/MJWSYD/assets/";
	/**
	 * Entries parsed from Version.txt in file order; that order fixes the order of checking,
	 * downloading and copying.
	 */
	private ArrayList<UpdateFileEntry> mUpdateList = new ArrayList<UpdateFileEntry>();
	/**
	 * Index of the first unchecked entry, set by IsAllFilesDownload and read by the stall counter
	 * in UpdateData and as the progress value in CheckDownloadFiles.
	 */
	private int checkNum = 0;
	
	/**
	 * Maximum and current value of the first bar; the unit depends on the step: bytes while
	 * copying Resources.zip, files while checking and installing updates.
	 */
	private static int mBar1Size = 0;
	private static int mBar1Cur = 0;
	/**
	 * Second bar: bytes during a download, and during an unpack a nominal total advanced 10 at a
	 * time.
	 */
	private static int	mBar2Size = 0;
	private static int mBar2Cur = 0;
	/**
	 * Last flag sent as the second publishProgress value: 0 sets text, 2 and 4 move a bar, 100
	 * launches the game, 200/300/400 open error dialogs.
	 */
	private static int mPrintFlag = 0;
	/**
	 * One 10240-byte scratch buffer reused by copyfile, DownLoadFile, copyToSDCard and
	 * getFileMD5String; because they share its contents, one call must finish before another
	 * starts.
	 */
	public static byte[] mBuffer = new byte[10240];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autopatch);
		
		// Keeps the display on through the long unzip and download steps.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mProgressBar1 = findViewById(R.id.progressBar1);
    	mProgressBar2 = findViewById(R.id.progressBar2);
    	mTextView = findViewById(R.id.textView1);
    	
    	// The argument is ignored; doInBackground never reads it.
    	new InitAsync().execute("");
	}

	public void LoadGame()
	{					
    	Intent i = new Intent();
        i.setClass(AutoPatch.this, MJWS.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finish() removes this screen, so leaving the game does not return here.
        startActivity(i);
		finish();
	}
	   
	/**
	 * Appends "\n" after every line, so the result ends with a newline even if the input did not;
	 * callers split on "\n". The stream is always closed, and on a read error the text read so far
	 * is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public void openSDErrDialog(String msg) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		ad.setMessage(msg);
		// Not cancelable, so the exit button, which finishes the activity, is the only way out.
		ad.setCancelable(false);

		ad.setNegativeButton("退出",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				AutoPatch.this.finish();
			}
		});

		ad.show();
	}	
   
	/**
	 * Free external space in whole megabytes, rounded down; e.g. 51200 free blocks of 4096 bytes
	 * gives 209715200 bytes, which is 200.
	 */
	public long getAvailableSize() {
	    File path = Environment.getExternalStorageDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();

	    // The product is computed in long before dividing, so large cards do not overflow int.
	    return availableBlocks * blockSize/1024/1024; 
	}   
	
	/**
	 * Copies only when the source is a readable regular file; otherwise it silently does nothing.
	 * Target parents are created first, and copy errors are only logged, so a caller cannot tell a
	 * partial copy from a full one.
	 */
	public static void copyfile (File fromFile, File toFile, Boolean rewrite ) {   
		int read = 0;
		  
		if ( fromFile.exists( ) && fromFile.isFile( ) && fromFile.canRead( ) ) {   
			if (!toFile.getParentFile().exists())
				toFile.getParentFile().mkdirs();
		
			// FileOutputStream truncates an existing target anyway, so rewrite=false still
			// overwrites; the delete only matters with rewrite=true.
			if ( toFile.exists( ) && rewrite ) {   
				try {   
					toFile.delete( );   
				} catch ( Exception e ) {   
					Log.e("deletefile", e.getMessage());   
				}   
			}   

			try {   
				FileInputStream  fosfrom = new FileInputStream ( fromFile );   
				FileOutputStream fosto = new FileOutputStream( toFile );   
				while ( ( read = fosfrom.read( mBuffer ) ) > 0 ) {   
					fosto.write( mBuffer, 0, read );   
				}   
				fosfrom.close( );   
				fosto.close( );   
			} catch ( Exception e ) {   
				Log.e("readfile", e.getMessage());   
			}   
		}   
	}   
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 检测手机是否已经联网的方法
	 */
	public boolean isNetworkConnected() {
		//执行网络访问操作之前,先用ConnectivityManager检测网络连接
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, which counts as offline.
		if (networkInfo != null) {
				return networkInfo.isAvailable();
		}
		return false;
	}
	
	class InitAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			mProgressBar2.setProgress(0);
		}

		@Override
		protected String doInBackground(String... aurl) {
			// UpdateData runs only if InitializeData returned true, and the game launches only
			// when both succeed; otherwise the error dialog already published stays on screen.
			if (InitializeData() && UpdateData())
			{
				mPrintFlag = 100;
				publishProgress("", mPrintFlag + "");
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// the flag that was set when this progress was published
			int printFlag = Integer.parseInt(progress[1]);
			// Flags travel as strings because publishProgress takes only strings; a non-numeric
			// second value would throw NumberFormatException here on the UI thread.
			if (printFlag == 0)
				mTextView.setText(progress[0]);
			else if (printFlag == 1) {
				mProgressBar1.setMax(mBar1Size);
				mProgressBar1.setProgress(0);
			} else if (printFlag == 2) {
				try {
					// The maximum is reapplied on every update because mBar1Size changes between
					// steps.
					mProgressBar1.setMax(mBar1Size);
					int dProgress = Integer.parseInt(progress[0]);
					mProgressBar1.setProgress(dProgress);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (printFlag == 3) {
				mProgressBar2.setMax(mBar2Size);
				mProgressBar2.setProgress(0);
			} else if (printFlag == 4) {
				try {
					mProgressBar2.setMax(mBar2Size);
					int dProgress = Integer.parseInt(progress[0]);
					mProgressBar2.setProgress(dProgress);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (printFlag == 100)
			{
				LoadGame();
			} else if (printFlag == 200) {
				openSDErrDialog("SD卡不可用，请检查。");
			} else if (printFlag == 300) {
				openSDErrDialog("SD卡容量不足，请检查。");
			} else if (printFlag == 400) {
				openSDErrDialog("网络没有连接，请检查。");
			}
		}

		/**
		 * Returns false after publishing an error flag when storage is not mounted, has under 200
		 * MB free, or there is no network. IO errors during the unpack or while reading url.txt
		 * are only printed, and the method carries on to the network check.
		 */
		private boolean InitializeData(){
			boolean blnResult = true;
			mPrintFlag = 0;
			publishProgress("初始化本地数据，不产生任何流量费用.", mPrintFlag + "");
			
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				mPrintFlag = 200;
				publishProgress("", mPrintFlag + "");
				blnResult = false;
				return blnResult;
			}
				
			long availableSize = getAvailableSize();
			// A reported size of 0 skips the check; e.g. 150 fails, but 0 passes.
			if (availableSize != 0 && availableSize < 200){
				mPrintFlag = 300;
				publishProgress("", mPrintFlag + "");
				blnResult = false;
				return blnResult;
			}
			
			try {
				boolean need_init = false;
				File verFile = new File(Environment.getExternalStorageDirectory() + mSDAssetPath + "ver.txt");
				if (!verFile.exists())
					need_init = true;
				else
				{
					InputStream is = new FileInputStream(verFile);
					// The whole marker is read using available() as its size and compared exactly,
					// so any trailing newline in ver.txt forces a re-init on every start.
					byte[] buffer = new byte[is.available()];
					is.read(buffer);
					is.close();

					String file_content = EncodingUtils.getString(buffer, "UTF-8");
					if (!file_content.equals(mVerNo))
						need_init = true;
				}
				
				File outlib = new File("/data/data/org.cocos2dx.MJWSYD/libgame.so");
				File inlib = new File("/data/data/org.cocos2dx.MJWSYD/lib/libgame.so");
				// A missing libgame.so in the app data folder also forces the unpack and copy,
				// even when the version marker matches.
				if (!outlib.exists())
					need_init = true;

				if (need_init) {
					copyToSDCard("", "Resources.zip");
					
					// 解压前的短暂空循环
					for (int wait = 0; wait < 1000; wait++) {
					}
					
					mPrintFlag = 0;
					publishProgress("解压数据中，请耐心等待.", mPrintFlag + "");
					
					try {
						mBar2Cur = 0;
						// UnZipFolder adds 10 for every 10 files, so the bar fills after 1800
						// files; e.g. 905 files show 900.
						mBar2Size = 1800;
						UnZipFolder(Environment.getExternalStorageDirectory() + mSDAssetPath + "Resources.zip",
								Environment.getExternalStorageDirectory() + mSDAssetPath);
						
					} catch (Exception e) {
						// 解压失败则不写版本文件，下次启动重新解压
						throw new IOException(e);
					}
					
					// Overwrites the data-folder copy with the one from the app's lib folder.
					copyfile (inlib, outlib, true);

					if (!verFile.getParentFile().exists())
						verFile.getParentFile().mkdirs();
		
					FileOutputStream fosto = new FileOutputStream( verFile );
					byte[] buff = mVerNo.getBytes();
					// Writes mVerNo.length() bytes, which equals the byte count only for
					// single-byte characters, as in "2.4".
					fosto.write( buff, 0, mVerNo.length() );
					fosto.close( );
					
					mBar1Cur++;
					mPrintFlag = 2;
					publishProgress(mBar1Cur + "", mPrintFlag + "");
				}
				
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				File urlFile = new File(Environment.getExternalStorageDirectory() + mSDAssetPath + "url.txt");
				InputStream is = new FileInputStream(urlFile);
				String urlinfo = convertStreamToString(is);
				String[] lines = urlinfo.split("\n");
				// Only the first line is used. If url.txt is missing, the FileNotFoundException is
				// caught and the URL stays empty, so later downloads fail.
				mUpdateServerUrl = lines[0];

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!isNetworkConnected()){
				mPrintFlag = 400;
				publishProgress("", mPrintFlag + "");
				blnResult = false;
				return blnResult;
			}
			return blnResult;
		}
		
		/**
		 * Returns false only when downloads stall; otherwise returns true, even if Version.txt
		 * could not be fetched or parsed.
		 */
		private boolean UpdateData()
		{	
			mPrintFlag = 0;
			publishProgress("获取版本文件中...", mPrintFlag + "");
			// Saved under download/, replacing any earlier copy there.
			DownLoadFile(mUpdateServerUrl, "Version.txt");

			//需要获取版本文件*.txt并下载到内部SD卡，以生成更新列表
			String assetsPath = Environment.getExternalStorageDirectory() + mSDAssetPath;
			File curVerFile = new File(assetsPath +"Version.txt");
			File newVerFile = new File(assetsPath +"download/Version.txt");
			float patchSize = 0.0f;
			
			String curVerFileMD5 = "";
			String newVerFileMD5 = "";

			try {
				// 利用文件的MD5信息来判断两个文件是否相同
				if (curVerFile.exists())
					curVerFileMD5 = getFileMD5String(curVerFile);
				if (newVerFile.exists())
					newVerFileMD5 = getFileMD5String(newVerFile);

				// 如果文件的MD5值不同则解析新版本文件
				if (curVerFileMD5.equals("") 
						|| !curVerFileMD5.equalsIgnoreCase(newVerFileMD5)) {
				
					InputStream is = new FileInputStream(newVerFile);
					String result = convertStreamToString(is);
					String[] lines = result.split("\n");
					// With fewer than five lines no entries are added, nothing is downloaded, and
					// the new Version.txt still replaces the current one at the end.
					if (lines.length >= 5) {
						String[] tmp = lines[0].split("\t");
						mVerFolder = tmp[1] + "/";
						patchSize = Float.parseFloat(lines[1].split("\t")[1]);
						
						for (int i = 0; i < lines.length - 4; i++) {
							String[] tmp1 = lines[i+4].split("\t");

							UpdateFileEntry entry = new UpdateFileEntry();
							entry.MD5 = tmp1[0];
							entry.filePath = tmp1[1];
							entry.checked = false;

							mUpdateList.add(entry);
						}
					}

					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mBar1Size = mUpdateList.size();
			mBar1Cur = 0;
			
			if (mBar1Size>0)
			{	
				patchSize = ReCalculatePatchSize(patchSize);
				mPrintFlag = 0;
				
				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				publishProgress("下载更新补丁中(" + df.format(patchSize) + "M)...", mPrintFlag + "");
				
				// tries grows on each pass where the first unchecked index did not move. For
				// example, if checkNum stays 2, tries goes 0,1,2,3 over four download attempts,
				// and the fifth pass reaches 4, publishes the network error and returns.
				int lastNum = -1, tries = 0;
				while(!IsAllFilesDownload()) {
					// 同一文件多次下载仍不完整则停止，提示检查网络
					tries = (checkNum == lastNum) ? tries + 1 : 0;
					lastNum = checkNum;
					if (tries > 3) {
						mPrintFlag = 400;
						publishProgress("", mPrintFlag + "");
						return false;
					}
					CheckDownloadFiles();
				}

				mPrintFlag = 0;
				publishProgress("更新游戏版本，不产生任何流量费用.", mPrintFlag + "");

				mBar1Size = mUpdateList.size();
				mBar1Cur = 0;
				for(UpdateFileEntry entry : mUpdateList) {
					String fromFile = Environment.getExternalStorageDirectory() + mSDAssetPath + "download/" + entry.filePath;
					// libgame.zip is unpacked inside download/ and its libgame.so is copied to the
					// app data folder; every other file is copied to the same relative path under
					// the asset folder.
					if (entry.filePath.equalsIgnoreCase("libgame.zip"))
					{
						try {
							mBar2Cur = 0;
							mBar2Size = 1;
							UnZipFolder(fromFile, Environment.getExternalStorageDirectory() + mSDAssetPath + "download/");
						} catch (Exception e) {
							e.printStackTrace();
						}
						fromFile = Environment.getExternalStorageDirectory() + mSDAssetPath + "download/libgame.so";
						String toFile = "/data/data/org.cocos2dx.MJWSYD/libgame.so";
						copyfile(new File(fromFile), new File(toFile), true);
					}
					else 
					{
						String toFile = Environment.getExternalStorageDirectory() + mSDAssetPath + entry.filePath;
						copyfile(new File(fromFile), new File(toFile), true);
					}
					
					mBar1Cur++;
					mPrintFlag = 2;
					publishProgress(mBar1Cur + "", mPrintFlag + "");
				}
 
			}			
			// Runs even when nothing needed updating, so the next start finds equal MD5s and skips
			// parsing.
			copyfile(newVerFile, curVerFile, true);   
			return true;
		}
		
		// 除去已下载的包
		private float ReCalculatePatchSize(float oldSize)
		{
			// Subtracts the size of every download already complete, so the shown size covers only
			// what remains; e.g. 12.5 with one finished 2.5 MB file shows 10.
			float newSize = oldSize;
			for(UpdateFileEntry entry : mUpdateList) {
				try {
					File dlFile = new File(Environment.getExternalStorageDirectory() + mSDAssetPath + "download/" + entry.filePath);
					
					// 检测本机已经下载的文件的MD5，如果相同则已下载，否则需要下载
					String dlFileMD5 = "";
					if (dlFile.exists())
						dlFileMD5 = getFileMD5String(dlFile);
					

					if (dlFileMD5 != null && !dlFileMD5.equals("") && dlFileMD5.equalsIgnoreCase(entry.MD5))
						newSize = newSize - GetFileSize(dlFile);
					
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			
			return newSize;
		}
		
		// 获取文件大小，单位兆字节
		private float GetFileSize(File f) throws Exception
		{
			long s=0;
			if (f.exists())
			{
			FileInputStream fis = new FileInputStream(f);
			s= fis.available();
			fis.close();		
			}
			// available() on a fresh FileInputStream is taken as the file size, then divided twice
			// by 1024 to give MB.
			return s/1024f/1024;
		}
				
		// 下载文件
		private void DownLoadFile(String urlpath, String filepath){
	    	try {
	    		// Plain concatenation, so the base URL must end with a slash.
	    		URL url = new URL(urlpath.concat(filepath));
	    		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	    		connection.setConnectTimeout(20000);
	    		connection.setReadTimeout(20000);
	    		
	    		mBar2Cur = 0;
	    		// getContentLength gives -1 when the server sends no length, and the bar maximum
	    		// is then meaningless.
	    		mBar2Size = connection.getContentLength();
	    		InputStream inputstream = connection.getInputStream();
	    		File outfile = new File(Environment.getExternalStorageDirectory() + mSDAssetPath + "download/" + filepath);
	    		
	    		if (outfile.exists())
	    			outfile.delete();
	    		else 
	    			outfile.getParentFile().mkdirs();
	    		
	    		FileOutputStream outstream = new FileOutputStream(outfile);
	    		int read = 0;
	            // The buffer is refilled each round; only the first read bytes are written and
	            // counted.
	            while((read = inputstream.read(mBuffer)) > 0) {
	                outstream.write(mBuffer, 0, read);
	                
	                mBar2Cur += read;
	                mPrintFlag = 4;
	                publishProgress(mBar2Cur + "", mPrintFlag + "");
	            }

	            inputstream.close();
	            outstream.close();

	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
			
		// 检测文件是否下载完整，不完整则进行下载
		private void CheckDownloadFiles() {
			
			// Marks entries checked in order while their MD5 matches and stops after downloading
			// the first mismatch, so each call downloads at most one file; the loop in UpdateData
			// calls it again until all entries are checked.
			for(UpdateFileEntry entry : mUpdateList) {
				try {
					File dlFile = new File(Environment.getExternalStorageDirectory() + mSDAssetPath + "download/" + entry.filePath);
					
					// 检测本机已经下载的文件的MD5，如果相同则已下载，否则需要下载
					String dlFileMD5 = "";
					if (dlFile.exists())
						dlFileMD5 = getFileMD5String(dlFile);
					

					if (dlFileMD5 == null || dlFileMD5.equals("") || !dlFileMD5.equalsIgnoreCase(entry.MD5)){
						DownLoadFile(mUpdateServerUrl.concat(mVerFolder), entry.filePath);
						break;
					}else
					{
						// Shows checkNum, the first unchecked index when the pass began, rather
						// than a running count.
						mBar1Cur = checkNum;
						mPrintFlag = 2;
						publishProgress(mBar1Cur + "", mPrintFlag + "");
						entry.checked = true;
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * An empty list returns true. Otherwise the first unchecked index goes into checkNum
		 * before returning false.
		 */
		private boolean IsAllFilesDownload() {
			
			int i = 0;
			for(UpdateFileEntry entry : mUpdateList) {
				if (!entry.checked){
					checkNum = i;
					return false;
				}
				i++;
			}
			
			return true;
		}
	
		/**
		 * Copies an asset to the same relative path under the asset folder; an empty path means
		 * the asset root. openFd only opens assets stored uncompressed in the package.
		 */
		public void copyToSDCard(String path, String filename)
		{
			AssetFileDescriptor fd = null;
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			String filefullpath = "";
			File file = null;

			try {					
				if (path.equals(""))
				{
					fd = getAssets().openFd(filename);
					filefullpath = Environment.getExternalStorageDirectory() + mSDAssetPath + filename;
				}
				else 
				{
					fd = getAssets().openFd(path + "/" + filename);
					filefullpath = Environment.getExternalStorageDirectory() + mSDAssetPath + path + "/" + filename;
				}
				
				file = new File(filefullpath);
				if (file.exists()) {
					file.delete();
				}
				else
				{
					file.getParentFile().mkdirs();
				}
				
				in = new BufferedInputStream(fd.createInputStream(), 10240);
				boolean isOK = file.createNewFile();
				if (in != null && isOK){
					out = new BufferedOutputStream(new FileOutputStream(filefullpath), 10240);	
					// available() on the asset stream is used as the byte total for the first bar.
					mBar1Size = in.available();
					mBar1Cur = 0;
						
					int read = 0;
					while ((read = in.read(mBuffer)) > 0) {
						out.write(mBuffer, 0, read);
						mBar1Cur += read;
						mPrintFlag = 2;
						publishProgress(mBar1Cur + "", mPrintFlag + "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
					if (fd != null)
						fd.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}  
		}
		
		/**
		 * Writes every entry under outPathString and throws on an IO error or on an entry whose
		 * path resolves outside it, leaving the entries already written in place.
		 */
		public void UnZipFolder(String zipFileString, String outPathString) throws Exception {  
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));  
			ZipEntry zipEntry = null;  
			String szName = "";  

			int fileCnt = 0;
			
			while ((zipEntry = inZip.getNextEntry()) != null)  
			{  
				szName = zipEntry.getName();  
				// 条目路径须在解压目录之内
				if (!(new File(outPathString, szName).getCanonicalPath() + File.separator).startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
					inZip.close();
					throw new IOException("Zip entry outside target folder: " + szName);
				}

				if (zipEntry.isDirectory())  
				{  
					//获取部件的文件夹名  
					szName = szName.substring(0, szName.length() - 1);  
					File folder = new File(outPathString + File.separator + szName);  
					folder.mkdirs();  
				}  
				else   
				{  
					fileCnt++;	
					File file = new File(outPathString + File.separator + szName);  
					// Parent folders are not created for file entries, so they depend on their
					// directory entries appearing earlier in the archive.
					file.createNewFile();  
					// 获取文件的输出流  
					FileOutputStream out = new FileOutputStream(file);  
					int len;  
					byte[] buffer = new byte[10240];  
					// 读取（字节）字节到缓冲区  
					while ((len = inZip.read(buffer)) != -1) 
					{  
						out.write(buffer, 0, len);  
						out.flush();  
					}  
					out.close(); 
					
					// Progress is published once per 10 files; e.g. 25 files advance the bar by
					// 20.
					if (fileCnt >= 10)
					{
						fileCnt = 0;
						mBar2Cur += 10;
						mPrintFlag = 4;
						publishProgress(mBar2Cur + "", mPrintFlag + "");
					}
				}  
			}  
			inZip.close();  
		}
	}
	
	/**
	 * One Version.txt line; checked becomes true once the downloaded copy's MD5 matches.
	 */
	private class UpdateFileEntry{
		public String filePath;
		public String MD5;
		public boolean checked;
	}

	 protected static MessageDigest messagedigest = null;
	
	 static {
		 try {
			 // One shared digest instance; digest() resets it after each file, so one hash must
			 // finish before the next starts.
			 messagedigest = MessageDigest.getInstance("MD5");
		 } catch (NoSuchAlgorithmException nsaex) {
			 System.err.println("初始化失败，MessageDigest不支持MD5Util。");
			 nsaex.printStackTrace();
		 }
	} 
	
	/**
	 * Feeds the whole file through the shared digest and returns 32 lowercase hex characters;
	 * callers compare with equalsIgnoreCase.
	 */
	public static String getFileMD5String(File file) throws IOException {
		InputStream fis = new FileInputStream(file);

		int numRead = 0;
		while ((numRead = fis.read(mBuffer)) > 0) {
			messagedigest.update(mBuffer, 0, numRead);
		}

		fis.close();
		return bufferToHex(messagedigest.digest());
	}

	 protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
	 '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	 private static String bufferToHex(byte bytes[]) {
	 return bufferToHex(bytes, 0, bytes.length);
	 }

	 /**
	  * Converts n bytes starting at index m, two characters per byte.
	  */
	 private static String bufferToHex(byte bytes[], int m, int n) {
	 StringBuffer stringbuffer = new StringBuffer(2 * n);
	 int k = m + n;
	 for (int l = m; l < k; l++) {
	 appendHexPair(bytes[l], stringbuffer);
	 }
	 return stringbuffer.toString();
	 }

	 private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
	 // High nibble first; e.g. byte -91 (0xA5) masks to 0xA0, shifts to 10 and gives 'a', then
	 // '5'.
	 char c0 = hexDigits[(bt & 0xf0) >> 4];
	 char c1 = hexDigits[bt & 0xf];
	 stringbuffer.append(c0);
	 stringbuffer.append(c1);
	 }
	 
}
