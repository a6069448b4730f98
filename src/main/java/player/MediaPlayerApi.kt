package player

import android.view.Surface

/**
 * The player as its callers see it. Media3Player.create(context) returns one.
 */
interface MediaPlayerApi {
  fun openSource(path: String, startPosition: Long, speed: Float)

  /**
   * contentType is a C.TYPE_* value, or -1 to infer it from the URL.
   */
  fun openUrl(
    url: String,
    startPosition: Long,
    headers: Map<String, String>,
    speed: Float,
    useDefaultHttp: Boolean,
    contentType: Int
  )

  fun setListener(listener: PlayerListener)

  fun getDuration(): Long

  fun getSpeed(): Float

  fun pause()

  fun play()

  fun prepare()

  fun release()

  fun seekTo(position: Long)

  fun setLoop(loop: Boolean)

  fun setSpeed(speed: Float)

  fun setSurface(surface: Surface)

  fun stop()
}
