/*
 * Downloads a remote properties document off the UI thread, then reads a version, an image-name
 * list and a banner list from it on the UI thread. onPreExecute builds the URL and a fresh
 * Properties, which download fills, so AsyncTask's ordering guarantees both exist before the
 * network call. onPostExecute saves the version, rebuilds Global.mainBtmBanners, and passes the
 * image names to handleBannerFiles. That method either asks the callback to download the images or
 * hands it bitmaps read from the cache directory.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class MainBannerAsyncTask extends AsyncTask<Integer, Integer, Properties> {
	private String version = null;
	private String bannerList = null;
	private String imageNames = null;
	private Properties properties;
	private Context context;
	private URL url;
	private InputStream input = null;
	private HttpURLConnection connection = null;
	/**
	 * Holds -1 until getResponseCode succeeds, so a logged -1 means no response was read.
	 */
	private int response = -1;
	private BufferedInputStream buffer = null;
	private BannerCallback callback;
	private String urlStr = "";
	private static String TAG = "";
	
	
	public MainBannerAsyncTask(BannerCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		properties = new Properties();
		
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Properties doInBackground(Integer... params) {
		// A null result means a non-200 status or an IOException, and onPostExecute then skips all
		// parsing.
		Properties properties = download();
		
		return properties;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {}

	@Override
	protected void onPostExecute(Properties properties) {
		super.onPostExecute(properties);
		
		if(properties != null) {
			version = properties.getProperty("");
			imageNames = properties.getProperty(VaccineConfig.decode(""));
			bannerList = properties.getProperty(DeviceIdStore.decode(""));
			
			String version = VaccineConfig.decode("") + this.version;
			String ids = DeviceIdStore.decode("") + imageNames;
			String bnrs = VaccineConfig.decode("") + bannerList;
			VLog.log(TAG, version);	//버전
			VLog.log(TAG, ids);	//이미지명
			VLog.log(TAG, bnrs);	//배너리스트
			
			// The version is stored only when it is non-empty and numeric, so "12" saves 12, while
			// "v12" is logged and skipped without stopping banner parsing.
			if(this.version != null && !this.version.equalsIgnoreCase("")) {
				try {
					DeviceIdStore.saveVersion(context, Integer.parseInt(this.version));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			// Banners are parsed before image handling, so Global.mainBtmBanners is already
			// rebuilt when the callback fires.
			parseBanners(bannerList);
			String[] imgNames = VaccineHelper.splitFields(imageNames);
			handleBannerFiles(DeviceIdStore.decode(""), imgNames);
		}
	}
	
	private Properties download() {//HttpURLConnection
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			response = connection.getResponseCode();
			
			// Only a 200 status loads the body; any other status, such as 404, logs the code and
			// yields null.
			if( response == HttpURLConnection.HTTP_OK ) {
				input = connection.getInputStream();
				buffer = new BufferedInputStream(input);
				// Properties.load reads key=value lines into the instance created in onPreExecute.
				properties.load(new BufferedReader(new InputStreamReader(buffer)));
				buffer.close();
				input.close();
				
				return properties;
			}
			else {
				VLog.log(TAG, VaccineConfig.decode("") + response);
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			VLog.log(TAG, DeviceIdStore.decode(""));
			
			// The connection is disconnected only on the failure path.
			if (connection != null) {
				connection.disconnect();
			}
			
			return null;
		}
	}
	
	private void parseBanners(String urlList) {
		if(urlList != null) {
			String[] lists = urlList.split(VaccineConfig.decode(""));	//구분자
			
			// Previous banners are dropped so that repeated runs do not accumulate entries.
			if(Global.mainBtmBanners != null) {
				Global.mainBtmBanners.clear();
			}
			
			for(String bannerStr : lists) {
				String[] bn = bannerStr.split(DeviceIdStore.decode(""));
				
				// Entries with fewer than three fields are skipped, and any fields after the third
				// are ignored.
				if(bn.length > 2) {
					BannerItem item = new BannerItem(bn[0], bn[1], bn[2]);
					Global.mainBtmBanners.add(item);
				}
			}
		}
	}
	
	private void handleBannerFiles(String label, String[] list) {
		// Nothing happens without a callback or without at least one image name.
		if(callback != null && list != null && list.length >=1) {
			boolean isComplete = VaccineHelper.allCacheFilesExist(context, list);
			String fileCheck = VaccineConfig.decode("") + label + DeviceIdStore.decode("") + isComplete;
			VLog.log(TAG, fileCheck);
			
			// If any single file is missing, the whole list goes to the download callback rather
			// than only the missing names.
			if(!isComplete) {
				callback.onExeBannerDownloadAsyncTask(label, list);
			}
			else {
				List<Bitmap> bitmapList = new ArrayList<Bitmap>();
				
				for(String name : list) {
					// Missing files yield null, so the list keeps the same length and order as the
					// names but may hold nulls.
					Bitmap bitmap = loadCachedBitmap(context.getCacheDir().getAbsolutePath() + "" + name);
					bitmapList.add(bitmap);
				}
				
				callback.onSetBannerImage(label, bitmapList);
			}
		}
	}
	
	private String[] splitOn(String source) {
		// Returns null for null or empty input instead of an array.
		if(source != null && !source.equalsIgnoreCase("")) {
			return source.split(VaccineConfig.decode(""));
		}
		
		return null;
	}
	
	private Bitmap loadCachedBitmap(String path) {
		File file = new File(path);
		
		if(file.exists()) {
			// BitmapFactory.decodeFile returns null if the file cannot be decoded.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		
		return null;
	}
}
