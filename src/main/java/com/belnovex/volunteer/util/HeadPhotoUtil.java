/*
 * Background thread that fetches one image URL, decodes it, writes a copy to the given file, then
 * reports to the Handler: what 292 with the Bitmap when decoding produced one, otherwise 293.
 */
package com.belnovex.volunteer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HeadPhotoUtil extends Thread {

	private String url;
	private Handler handler;
	private File headPhoto;

	public HeadPhotoUtil(String url, Handler handler,File headPhotoFile) {
		this.url = url;
		this.handler = handler;
		this.headPhoto = headPhotoFile;
	}

	@Override
	public void run() {
		super.run();
		getImageByHttp();
	}

	private void getImageByHttp() {
		if (url != null && url.length() > 0) {
			InputStream bitmap_data = null;
			Bitmap data = null;
			try {
				URL c_url = new URL(url);
				bitmap_data = c_url.openStream();
				data = BitmapFactory.decodeStream(bitmap_data);
				if(data!=null){
					FilePathUtil.saveImageFile(data,this.headPhoto);
				}
				sendMessage(data);
			} catch (Exception e) {
				e.printStackTrace();
				// If only saving failed, data already holds the decoded image, so 292 is still
				// sent.
				sendMessage(data);
			} finally {
				// Closes the stream on both paths; a failed openStream leaves it null.
				if (bitmap_data != null) {
					try {
						bitmap_data.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			sendMessage(null);
		}
	}

	private void sendMessage(Bitmap b) {
		Message msg = new Message();
		if (b != null) {
			msg.what = 292;
			msg.obj = b;
		}else {
			msg.what = 293;
		}
		handler.sendMessage(msg);
	}
}
