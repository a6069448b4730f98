package com.kwad.sdk.core.response.model;

public class PhotoInfo {
  public long photoId;
  public String description;
  /** Milliseconds since the epoch. */
  public long publishTime;
}
