package app.media

import okhttp3.Interceptor
import okhttp3.OkHttp
import okhttp3.Response

class HeaderStripInterceptor : Interceptor {
  /**
   * Runs as a network interceptor, after OkHttp has added its own default headers. The user agent
   * is removed only when it is OkHttp's own, so one that the request was given is sent.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    return chain.proceed(
      chain.request().newBuilder()
        .apply { if (chain.request().header("user-agent") == "okhttp/${OkHttp.VERSION}") removeHeader("user-agent") }
        .removeHeader("connection")
        .removeHeader("accept-encoding")
        .build()
    )
  }
}
