/*
 * Downloads a list of named images over HTTP on a background thread, saves each decoded bitmap as
 * a PNG in the app's cache directory, and passes the list to a callback on the UI thread. execute
 * reaches the raw doInBackground(Object[]), which copies the names into a String[] for the typed
 * overload. Each name is fetched by downloadBitmap and then written by saveBitmap. The resulting
 * list goes to onPostExecute, which calls listener.onSetBannerImage with the key given to the
 * constructor. The connection, stream, bitmap and response code sit in fields that each download
 * overwrites.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BannerDownloadAsyncTask extends AsyncTask {
   private String baseUrl = "";
   private static String tag = "";
   private BannerCallback listener;
   private InputStream inputStream = null;
   private Bitmap bitmap = null;
   private String key;
   private Context context;
   private HttpURLConnection connection = null;
   private int responseCode = -1;

   public BannerDownloadAsyncTask(Context context, String key, BannerCallback listener) {
      this.listener = listener;
      this.key = key;
      this.context = context;
   }

   /**
    * Runs off the UI thread. The list gets exactly one entry per name, in the same order, with
    * null where the download failed, so its size always equals names.length; a failed save is only
    * logged and never removes the entry.
    */
   protected List doInBackground(String... names) {
      int length = names.length;
      ArrayList bitmaps = new ArrayList();

      for(int i = 0; i < length; ++i) {
         Bitmap downloaded = this.downloadBitmap(names[i]);
         bitmaps.add(downloaded);
         // saveBitmap returns false for a null image, so a failed download also takes the else
         // branch.
         if (this.saveBitmap(downloaded, names[i])) {
            VLog.log(tag, VaccineConfig.decode("") + names[i]);
         } else {
            VLog.log(tag, VaccineConfig.decode("") + names[i]);
         }
      }

      return bitmaps;
   }

   protected void onProgressUpdate(Integer... values) {
   }

   protected void onPostExecute(List bitmaps) {
      super.onPostExecute(bitmaps);
      // Because every name adds an entry, the callback fires whenever at least one name was
      // passed, even if every entry is null; it is skipped only for zero names.
      if (bitmaps.size() > 0) {
         this.listener.onSetBannerImage(this.key, bitmaps);
      }

   }

   // Raw AsyncTask entry points forward to the typed overloads.
   @Override
   protected Object doInBackground(Object[] params) {
      // Arrays.copyOf with String[].class throws ArrayStoreException if any parameter is not a
      // String.
      return doInBackground(Arrays.copyOf(params, params.length, String[].class));
   }

   @Override
   protected void onPostExecute(Object result) {
      onPostExecute((List) result);
   }

   @Override
   protected void onProgressUpdate(Object[] values) {
      // The cast succeeds only for an Integer[]; nothing in this class calls publishProgress.
      onProgressUpdate((Integer[]) values);
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
   }

   /**
    * Returns the decoded bitmap only for an HTTP 200 response; any other code, or an IOException,
    * yields null. BitmapFactory.decodeStream can itself return null for undecodable data, which
    * then looks like a failed download.
    */
   private Bitmap downloadBitmap(String name) {
      try {
         this.connection = (HttpURLConnection)(new URL(this.baseUrl + name)).openConnection();
         this.connection.setDoInput(true);
         this.connection.connect();
         this.responseCode = this.connection.getResponseCode();
         if (this.responseCode == HttpURLConnection.HTTP_OK) {
            this.inputStream = this.connection.getInputStream();
            this.bitmap = BitmapFactory.decodeStream(this.inputStream);
            this.inputStream.close();
            VLog.log(tag, VaccineConfig.decode("") + name);
            return this.bitmap;
         } else {
            VLog.log(tag, VaccineConfig.decode("") + name);
            return null;
         }
      } catch (IOException e) {
         VLog.log(tag, VaccineConfig.decode(""));
         if (this.connection != null) {
            this.connection.disconnect();
         }

         return null;
      }
   }

   private boolean saveBitmap(Bitmap image, String name) {
      if (image == null) {
         return false;
      }

      // The path is the cache directory's absolute path followed by the name. FileOutputStream
      // truncates an existing file, so a repeated name replaces the earlier copy.
      File file = new File(new StringBuilder(String.valueOf(this.context.getCacheDir().getAbsolutePath())).append("").append(name).toString());

      try {
         file.createNewFile();
         FileOutputStream stream = new FileOutputStream(file);
         // PNG is lossless, so Bitmap.compress ignores the quality value 90.
         image.compress(Bitmap.CompressFormat.PNG, 90, stream);
         stream.close();
         return true;
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

}
