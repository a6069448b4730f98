/*
 * Reads a photo's id and its publish time in milliseconds; a null PhotoInfo throws
 * NullPointerException.
 */
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.PhotoInfo;

public final class PhotoInfoHelper {
  public static long getPublishTime(PhotoInfo photoInfo) {
    return photoInfo.publishTime;
  }

  public static long getPhotoId(PhotoInfo photoInfo) {
    return photoInfo.photoId;
  }
}
