/*
 * Runs on the ImageView's thread after ProfilePicLoader finishes. It reads the loader's bitmap,
 * rounds it to imageWidth with Utils.getRoundedBitmap and shows it; a null bitmap leaves the view
 * unchanged.
 */
package com.calroro.csongs.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

class ProfilePicSetter implements Runnable {

  final ProfilePicLoader loader;
  private final ImageView imageView;
  private final int imageWidth;

  ProfilePicSetter(ProfilePicLoader loader, ImageView imgView, int width) {
    this.loader = loader;
    imageView = imgView;
    imageWidth = width;
  }

  @Override public void run() {
    if (loader.profilePicBitmap != null) {
      Bitmap bmp = Utils.getRoundedBitmap(loader.profilePicBitmap, imageWidth);
      imageView.setImageBitmap(bmp);
    }
  }
}
