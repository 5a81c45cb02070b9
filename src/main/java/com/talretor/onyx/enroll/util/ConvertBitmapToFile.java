package com.talretor.onyx.enroll.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ConvertBitmapToFile {

	private static final String TAG = "ConvertBitmapToFile";
	Bitmap bitmap;
	File file;
	 
	public ConvertBitmapToFile(Bitmap bitmap, File file) {
		this.bitmap = bitmap;
		this.file = file;
	}
	
	/**
	 * If compressionFormat is null, the bitmap is written as PNG. The File is returned when it
	 * was written, null otherwise.
	 */
	public File convertBitmapToFile(Bitmap.CompressFormat compressionFormat) {
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// The compressed image alone goes to the file, so that it is an image file.
			OutputStream outputStream = new BufferedOutputStream(fileOutputStream);
			if (compressionFormat != null) {
				bitmap.compress(compressionFormat, 100, outputStream);
			} else {
				// PNG is lossless, so the quality argument 0 is ignored here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			}
			// Closing the outer stream also closes the file stream it wraps.
			outputStream.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		Log.d(TAG, String.format("Saving processed bitmap,"
				+ " processedBitmapFile path = " + "%s"
				+ "processedBitmapFile name = %s", file.getPath(), file.getName()));
		return file;
	}
}
