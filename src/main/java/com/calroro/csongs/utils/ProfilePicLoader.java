/*
 * Downloads an image from a URL string, decodes it into profilePicBitmap, and then posts
 * ProfilePicSetter to the ImageView so the bitmap is applied on the view's thread. A malformed
 * URL, an I/O error or an OutOfMemoryError is printed and ends the run without posting the setter.
 */
package com.calroro.csongs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class ProfilePicLoader implements Runnable {

  Bitmap profilePicBitmap;

  private final String imagePath;
  private final ImageView imageView;
  private final int imageWidth;

  ProfilePicLoader(String path, ImageView img, int width) {
    imagePath = path;
    imageView = img;
    imageWidth = width;
    profilePicBitmap = null;
  }

  @Override public void run() {
    InputStream input;
    URL image_value;
    try {
      image_value = new URL(imagePath);
      try {
        input = image_value.openConnection().getInputStream();
        try {
          // The stream is closed in finally even if decoding throws; decodeStream can yield null,
          // and the setter checks for it.
          profilePicBitmap = BitmapFactory.decodeStream(input);
        } finally {
          input.close();
        }
        imageView.post(new ProfilePicSetter(this, imageView, imageWidth));
      } catch (IOException e) {
        e.printStackTrace();
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }
}
