/*
 * Model of one feed item; its only field is the photo info.
 */
package com.kwad.components.ct.response.model;

import com.kwad.sdk.core.response.model.PhotoInfo;

public class CtAdTemplate {
  public PhotoInfo photoInfo;
}
