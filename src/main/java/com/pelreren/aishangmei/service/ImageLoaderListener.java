/*
 * Callback that receives a loaded bitmap with the request's id and URL.
 */
package com.pelreren.aishangmei.service;

import android.graphics.Bitmap;

public interface ImageLoaderListener  {

    void onImageLoadComplete(int id, Bitmap bitmap, String url);
}
