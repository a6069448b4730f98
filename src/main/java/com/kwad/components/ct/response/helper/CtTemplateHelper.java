/*
 * Static accessors for a template's photo info. getDescription reads through getPhotoInfo, so a
 * template whose photoInfo is null throws NullPointerException.
 */
package com.kwad.components.ct.response.helper;

import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.core.response.model.PhotoInfo;

public final class CtTemplateHelper {
  public static PhotoInfo getPhotoInfo(CtAdTemplate ctAdTemplate) {
    return ctAdTemplate.photoInfo;
  }

  public static String getDescription(CtAdTemplate ctAdTemplate) {
    return getPhotoInfo(ctAdTemplate).description;
  }
}
