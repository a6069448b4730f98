/*
 * Error codes whose numeric errorCode is compared against page-failure codes.
 */
package com.kwad.sdk.core.network;

public enum NetworkErrorCode {
  NETWORK_ERROR(40001),
  DATA_EMPTY(40003);

  public final int errorCode;

  NetworkErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }
}
