package com.quatarel.smartsante.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads one PNG from external storage off the UI thread and reports the outcome through the
 * callback on the UI thread.
 */
public class ImageLoader extends AsyncTask<Void, Void, Boolean> {
	
	
	public interface IImageLoader {
		
		public void onImageDiskLoad(BitmapDrawable bitmapDrawable);
		
		public void onImageDiskLoadFail();
	}
	
	private static final String FILE_EXTENSION = ".png";
	Context context;
	String filename;
	IImageLoader callback;
	BitmapDrawable drawable;

	public ImageLoader(Context context, String imageFileName, IImageLoader callback) {
		this.context = context;
		this.filename = imageFileName;
		this.callback = callback;
	}

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to {@link #execute}
	 * by the caller of this task.
	 * <p/>
	 * This method can call {@link #publishProgress} to publish updates
	 * on the UI thread.
	 *
	 * @param params The parameters of the task.
	 * @return A result, defined by the subclass of this task.
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		// Runs on a worker thread. The drawable is kept in a field because only the success flag
		// reaches onPostExecute.
		drawable = loadBitmapFromFile(context, filename);
		return drawable != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With a null callback the load finishes without notifying anyone. Otherwise exactly one
		// of the two methods is called.
		if(result && callback != null) {
			callback.onImageDiskLoad(drawable);
		} else if(callback != null){
			callback.onImageDiskLoadFail();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////// LOAD
	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Load an image from external storage specified by the given file name
	 * 
	 * @param context Unused
	 * @param imageName The given file name without the extension
	 * @return a BitmapDrawable object if the image was successfully loaded, null otherwise
	 */
	public static BitmapDrawable loadBitmapFromFile(Context context, String imageName) {
		// The name comes without an extension, so "photo" becomes "photo.png" in the external
		// storage root.
		String fileName = imageName + FILE_EXTENSION;
		BitmapDrawable localBitmap = null;
		File localFile= new File(Environment.getExternalStorageDirectory(), fileName);
		// A missing file yields null rather than an exception.
		if (localFile != null && localFile.exists()) {
			localBitmap = getBitmapFromFile(localFile);
		}
		return localBitmap;
	}
	
	public static boolean imageExists(String imageName) {
		// Looks in the external storage root, where saveBitmapInFile writes the images.
		return new File(Environment.getExternalStorageDirectory(), imageName + FILE_EXTENSION).exists();
	}
	
	private static BitmapDrawable getBitmapFromFile(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			// If the file cannot be opened, or memory runs out while decoding, this method returns
			// null.
			return new BitmapDrawable(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e){
			// Requests a collection after a failed decode. The caller gets null, just as for a
			// missing file.
			System.gc();
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////SAVE
	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Save a bitmap into external storage
	 * 
	 * @param context Unused
	 * @param imageName The file name without the extension
	 * @param bitmapDrawable The BitmapDrawable who will be converted into PNG format
	 */
	public static void saveBitmapInFile(final Context context, final String imageName, final BitmapDrawable bitmapDrawable) {
		final String fileName = imageName + FILE_EXTENSION;
		final File folder = Environment.getExternalStorageDirectory();
		// The write runs on a new thread, so this method returns before the file is written.
		// Callers are never told whether it succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(folder, fileName);
				FileOutputStream fos = null;
				try {
					// If the file already exists, the stream opened below overwrites it.
					if(!file.exists())
						file.createNewFile();
					fos = new FileOutputStream(file);

					// Use the compress method on the BitMap object to write image to the OutputStream
					if(bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos)) {
						// Flushes only when compress reports success. PNG is lossless, so the
						// quality value 100 has no effect. The stream is closed in finally either
						// way.
						fos.flush();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(fos != null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();
	}
}
