package app.media

import okhttp3.Interceptor
import okhttp3.Response

class HeaderStripInterceptor : Interceptor {
  /**
   * Runs as a network interceptor, after OkHttp has added its own default headers.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    return chain.proceed(
      chain.request().newBuilder()
        .removeHeader("user-agent")
        .removeHeader("connection")
        .removeHeader("accept-encoding")
        .build()
    )
  }
}
