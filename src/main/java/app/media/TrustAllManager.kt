/*
 * Implements X509TrustManager by accepting every client and server certificate chain without
 * checking it, and by reporting an empty list of accepted issuers.
 */
package app.media

import android.annotation.SuppressLint

import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

@SuppressLint("CustomX509TrustManager")
class TrustAllManager : X509TrustManager {
  @SuppressLint("TrustAllX509TrustManager")
  override fun checkClientTrusted(
    chain: Array<X509Certificate>,
    authType: String
  ) {
    // do nothing
  }

  @SuppressLint("TrustAllX509TrustManager")
  override fun checkServerTrusted(
    chain: Array<X509Certificate>,
    authType: String
  ) {}

  override fun getAcceptedIssuers(): Array<X509Certificate> {
    return arrayOf()
  }
}
