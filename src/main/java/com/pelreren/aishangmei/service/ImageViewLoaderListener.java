/*
 * Image callback that also receives the ImageView supplied with the load request.
 */
package com.pelreren.aishangmei.service;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageViewLoaderListener extends ImageLoaderListener {

    void onImageLoadComplete(int id, Bitmap bitmap, ImageView imageview, String url);
}
