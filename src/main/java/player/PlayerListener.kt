package player

/**
 * The player's reports. Every callback does nothing until overridden. Positions are in
 * milliseconds and the bandwidth estimate is in bytes per second.
 */
interface PlayerListener {
  fun onReady() {}

  fun onEnded() {}

  fun onBuffering() {}

  fun onBufferingEnded() {}

  fun onBufferedPercent(percent: Int) {}

  fun onBufferedPosition(position: Long) {}

  fun onPositionChanged(position: Long) {}

  fun onPlayingChanged(isPlaying: Boolean) {}

  fun onError(codeName: String, message: String) {}

  fun onVideoSize(width: Int, height: Int) {}

  fun onBandwidthEstimate(bytesPerSecond: Long) {}
}
