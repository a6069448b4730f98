/*
 * Wraps a Media3 ExoPlayer behind MediaPlayerApi: it builds a media source for a local file or a
 * URL and passes player events to a single PlayerListener. openSource or openUrl resets the
 * player, stores the start position and speed, clears sourcePrepared and sets the new source;
 * prepare must then be called, and the first STATE_READY seeks to the stored position, applies the
 * speed again and reports onReady. For URLs the data comes either from a DefaultHttpDataSource or
 * from an OkHttp client with a shared cache and connection pool, and every OkHttp request passes
 * through interceptWithHeaders. After setListener, run reports position and buffering every 300 ms
 * on the handler until release.
 */
package app.media

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.Surface

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import player.MediaPlayerApi
import player.PlayerListener

import extractor.TsExtractorFactory

import java.io.File
import java.net.Proxy
import java.net.SocketTimeoutException

import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class Media3Player(
  private val context: Context
) : Player.Listener, MediaPlayerApi, Runnable {

  companion object {

    // Shared by every player: only one Cache may be open on its directory, and a pool per client
    // would leave each client's idle connections open.
    private var sharedCache: Cache? = null

    private val sharedConnectionPool = ConnectionPool()

    fun create(context: Context): MediaPlayerApi =
      Media3Player(context)
  }

  /**
   * The buffer holds at least 60000 ms and at most 60000 ms; playback starts, and restarts after a
   * rebuffer, once 1000 ms is buffered.
   */
  @SuppressLint("UnsafeOptInUsageError")
  private val player = ExoPlayer.Builder(context)
    .setLoadControl(
      DefaultLoadControl.Builder()
        .setBufferDurationsMs(
          60000,
          60000,
          1000,
          1000
        )
        .build()
    )
    .build()

  private var listener: PlayerListener? = null

  private var handler: Handler? = null

  /**
   * Position to seek to on the first ready state; 0 means no seek, and onSourceReady resets it to
   * 0 after seeking.
   */
  private var startPositionMs = 0L

  /**
   * Number of socket timeouts answered with an empty response since the last openUrl.
   */
  private var timeoutCount = 0

  /**
   * Becomes true on the first STATE_READY of the current source, so the start seek and onReady
   * happen once per source.
   */
  private var sourcePrepared = false

  /**
   * While true, onIsPlayingChanged reports nothing; buffering and seekTo set it, and ready, play,
   * pause, stop and any non-buffering state clear it.
   */
  private var ignoreEvents = false

  private var speed = 1.0f

  init {
    player.addListener(this)
    player.addAnalyticsListener(object : AnalyticsListener {
      @SuppressLint("UnsafeOptInUsageError")
      override fun onBandwidthEstimate(
        eventTime: AnalyticsListener.EventTime,
        totalLoadTimeMs: Int,
        totalBytesLoaded: Long,
        bitrateEstimate: Long
      ) {
        // The estimate is in bits per second, so dividing by 8 gives bytes per second: 8,000,000
        // becomes 1,000,000.
        listener?.onBandwidthEstimate(bitrateEstimate / 8)
        super.onBandwidthEstimate(eventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate)
      }
    })
  }

  /**
   * Builds an HLS source for C.TYPE_HLS and a progressive source for any other type, DASH
   * included. Example: type -1 with a ".m3u8" URI is inferred as TYPE_HLS.
   */
  @SuppressLint("UnsafeOptInUsageError")
  private fun createMediaSourceForType(
    uri: Uri,
    type: Int,
    factory: DataSource.Factory
  ): MediaSource {
    // -1 means the content type is inferred from the URI
    val inferredType = if (type == -1) Util.inferContentType(uri) else type
    return when (inferredType) {
      C.TYPE_HLS ->
        HlsMediaSource.Factory(factory)
          .setAllowChunklessPreparation(true)
          .setExtractorFactory(TsExtractorFactory())
          .createMediaSource(MediaItem.fromUri(uri))

      else ->
        ProgressiveMediaSource.Factory(factory)
          .createMediaSource(MediaItem.fromUri(uri))
    }
  }

  /**
   * Makes the same choice as createMediaSourceForType, but the type is always inferred from the
   * URI.
   */
  @SuppressLint("UnsafeOptInUsageError")
  private fun createMediaSourceFromUri(
    uri: Uri,
    factory: DataSource.Factory
  ): MediaSource {
    return when (Util.inferContentType(uri)) {
      C.TYPE_HLS ->
        HlsMediaSource.Factory(factory)
          .setAllowChunklessPreparation(true)
          .setExtractorFactory(TsExtractorFactory())
          .createMediaSource(MediaItem.fromUri(uri))

      else ->
        ProgressiveMediaSource.Factory(factory)
          .createMediaSource(MediaItem.fromUri(uri))
    }
  }

  private fun onSourceReady() {
    if (!sourcePrepared) {
      // The seek waits until the source is ready; a start position of 0 skips it.
      if (startPositionMs != 0L) {
        player.seekTo(startPositionMs)
        startPositionMs = 0
      }
      setSpeed(speed)
      listener?.onReady()
    }
    ignoreEvents = false
    sourcePrepared = true
  }

  /**
   * Adds the caller's headers to each request; addHeader appends, so a name already present gets a
   * second value. On a 401 or 403 it retries once with a browser user agent. It turns any other
   * failing status, and each of the first 19 timeouts, into an empty 200 body, so the loader gets
   * no data where it would otherwise get an HTTP or timeout error.
   */
  private fun interceptWithHeaders(
    customHeaders: Map<String, String>,
    owner: Media3Player,
    chain: Interceptor.Chain
  ): Response {
    val builder = chain
      .request()
      .newBuilder()
    for ((key, value) in customHeaders) {
      builder.addHeader(key, value)
    }
    val headersRequest = builder.build()
    return try {
      var response = chain.proceed(headersRequest)
      if (response.code == 403 || response.code == 401) {
        response.close()
        // Retry once with a desktop browser user agent
        builder.addHeader("user-agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Safari/537.36")
        val retryRequest = builder.build()
        response = chain.proceed(retryRequest)
      }

      // Example: a 404, or a 403 that fails again on retry, is closed here and replaced with an
      // empty 200.
      if (response.isSuccessful) {
        return response // Returns the original response
      } else {
        response.close()
        val mediaType = "video/mp2t".toMediaType()
        val emptyBody = "".toResponseBody(mediaType)

        return Response.Builder()
          .code(200) // The fixed status code
          .protocol(Protocol.HTTP_1_1) // Required protocol
          .request(response.request) // The original request is necessary
          .body(emptyBody) // Inject the empty body
          .message("OK") // Must be a non-null string
          .build()
      }
    } catch (e: SocketTimeoutException) {
      // The count starts at 0 in openUrl and only goes up, so the 20th timeout since then is
      // rethrown and reaches the player as an error.
      timeoutCount++
      if (timeoutCount >= 20) {
        throw e
      }

      val mediaType = "video/mp2t".toMediaType()
      val emptyBody = "".toResponseBody(mediaType)

      // Answer the timeout with an empty 200 OK response
      return Response.Builder()
        .code(200) // The fixed status code
        .request(headersRequest) // Requires the initial request object
        .protocol(Protocol.HTTP_1_1) // Required protocol
        .message("Timeout - returning empty body") // Custom message
        .body(emptyBody) // Inject the empty body
        .build()
    }
  }

  /**
   * Stopping and clearing the items first means the next setMediaSource replaces the old source.
   */
  private fun resetPlayer() {
    player.stop()
    player.clearMediaItems()
  }

  override fun openSource(
    path: String,
    startPosition: Long,
    speed: Float,
  ) {
    startPositionMs = startPosition
    resetPlayer()
    this.speed = speed
    // FileDataSource reads local files only, so path must be a file path or file URI.
    val dataSourceFactory = FileDataSource.Factory()
    val mediaSource = createMediaSourceFromUri(
      Uri.parse(path),
      dataSourceFactory,
    )
    sourcePrepared = false
    player.setMediaSource(mediaSource)
  }

  override fun setListener(listener: PlayerListener) {
    this.listener = listener
    // Handler() binds to the calling thread's Looper, so setListener must be called on a thread
    // that has one; the first run is posted at once.
    handler = Handler().also { hnd ->
      hnd.post(this)
    }
  }

  @SuppressLint("UnsafeOptInUsageError")
  override fun openUrl(
    url: String,
    startPosition: Long,
    headers: Map<String, String>,
    speed: Float,
    useDefaultHttp: Boolean,
    contentType: Int
  ) {
    timeoutCount = 0
    startPositionMs = startPosition
    resetPlayer()
    val customHeaders = mutableMapOf<String, String>()
    // The interceptor reads this copy of the headers.
    headers.forEach { (key, value) ->
      customHeaders[key] = value
    }
    this.speed = speed
    val dataSourceFactory: DataSource.Factory =
      if (useDefaultHttp) {
        DefaultHttpDataSource.Factory().also { factory ->
          factory.setAllowCrossProtocolRedirects(true)
          // With the default HTTP stack, only a user-agent header in any letter case is used, and
          // the other headers are not sent.
          customHeaders.forEach { (key, value) ->
            when (key.lowercase()) {
              "user-agent" -> {
                factory.setUserAgent(value)
              }
            }
          }
          factory.setTransferListener(TransferLogger())
        }
      } else {
        OkHttpDataSource.Factory(
          createHttpClientBuilder()
            .apply {
              followRedirects(true)
              followSslRedirects(true)
              proxy(Proxy.NO_PROXY)
              // 5 * 1024 * 1024 is computed as an Int (5,242,880) and then multiplied by 1024L,
              // giving 5,368,709,120 bytes.
              val cache = sharedCache ?: Cache(
                File(context.cacheDir, "exoplayer_cache"),
                5 * 1024 * 1024 * 1024L // 5 GB cache
              ).also { sharedCache = it }
              cache(cache)
              connectionPool(sharedConnectionPool)
              // As a network interceptor it sees each request after OkHttp adds its default
              // headers, once for each network call and redirect.
              addNetworkInterceptor(HeaderStripInterceptor())
              // As an application interceptor it runs once per call, before the cache and
              // redirects are handled.
              addInterceptor { chain -> interceptWithHeaders(customHeaders, this@Media3Player, chain) }
            }
            .build()
        )
      }

    val mediaSource = createMediaSourceForType(
      Uri.parse(url),
      contentType,
      dataSourceFactory,
    )
    sourcePrepared = false
    player.setMediaSource(mediaSource)
  }


  override fun getDuration(): Long = player.duration

  override fun getSpeed(): Float = speed


  fun createHttpClientBuilder(): OkHttpClient.Builder {
    try {
      return OkHttpClient.Builder()
    } catch (e: Exception) {
      throw RuntimeException(e)
    }
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    // While ignoreEvents is set, changes in playing state are dropped and not queued.
    if (ignoreEvents) return
    listener?.onPlayingChanged(player.isPlaying)
  }

  override fun onPlaybackStateChanged(state: Int) {
    when (state) {
      Player.STATE_READY -> onSourceReady()
      Player.STATE_ENDED -> listener?.onEnded()
      Player.STATE_BUFFERING -> {
        ignoreEvents = true
        listener?.onBuffering()
        listener?.onBufferedPercent(player.bufferedPercentage)
        listener?.onBufferedPosition(player.bufferedPosition)
      }
    }
    // Any state other than buffering, IDLE included, ends buffering and sends onBufferingEnded.
    if (state != Player.STATE_BUFFERING) {
      ignoreEvents = false
      listener?.onBufferingEnded()
    }
  }

  override fun onPlayerError(error: PlaybackException) {
    // A null message becomes the text "null" through toString.
    listener?.onError(error.errorCodeName, error.message.toString())
  }

  override fun onVideoSizeChanged(videoSize: VideoSize) {
    listener?.onVideoSize(videoSize.width, videoSize.height)
  }

  override fun pause() {
    ignoreEvents = false
    player.pause()
  }

  override fun play() {
    ignoreEvents = false
    player.play()
  }

  override fun prepare() {
    player.playWhenReady = false
    player.prepare()
  }

  /**
   * Clearing the handler first stops run from posting itself again, and clearing the listener
   * stops further callbacks.
   */
  override fun release() {
    handler = null
    listener = null
    player.clearVideoSurface()
    player.setVideoSurface(null)
    player.stop()
    player.release()
  }

  override fun run() {
    listener?.onPositionChanged(player.currentPosition)
    listener?.onBufferedPercent(player.bufferedPercentage)
    listener?.onBufferedPosition(player.bufferedPosition)
    // Reposts itself every 300 ms while a handler is set.
    handler?.postDelayed(this, 300)
  }

  override fun seekTo(position: Long) {
    // ignoreEvents stays set until the next ready state or the next call to play, pause or stop.
    ignoreEvents = true
    player.seekTo(position)
  }

  override fun setLoop(loop: Boolean) {
    player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
  }

  override fun setSpeed(speed: Float) {
    this.speed = speed
    player.setPlaybackSpeed(speed)
  }

  override fun setSurface(surface: Surface) {
    player.setVideoSurface(surface)
  }

  override fun stop() {
    ignoreEvents = false
    player.stop()
  }
}
