/*
 * Robolectric tests of Media3Player through MediaPlayerApi and PlayerListener. Each test records
 * listener events as strings and positions as numbers, then advances the main looper until a
 * condition holds. The tests check readiness, duration, speed, error names, HTTP headers and
 * retries, HLS detection and the playback controls. Network cases run against a MockWebServer that
 * replays scripted responses per path and records every request. TsExtractorFactory is also
 * checked directly.
 */
package app.media

import android.os.Looper
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.extractor.DefaultExtractorInput
import extractor.TsExtractorFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerListener
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Media3PlayerTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own player and server;
   * tearDown closes both.
   */
  private val player = Media3Player.create(RuntimeEnvironment.getApplication())
  private val events = mutableListOf<String>()
  private val positions = mutableListOf<Long>()
  private val server = MockWebServer()
  private val requests = mutableListOf<RecordedRequest>()
  /**
   * One 2.0 s segment named seg.ts followed by an end tag, so the HLS tests expect a duration of
   * 2000 ms.
   */
  private val playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg.ts\n#EXT-X-ENDLIST\n"

  init {
    player.setListener(object : PlayerListener {
      override fun onReady() { events += "ready" }
      override fun onEnded() { events += "ended" }
      override fun onBuffering() { events += "buffering" }
      override fun onBufferingEnded() { events += "bufferingEnded" }
      // Recorded only at the first 100 percent report, so tests can wait for full buffering.
      override fun onBufferedPercent(percent: Int) { if (percent == 100 && "buffered" !in events) events += "buffered" }
      override fun onPlayingChanged(isPlaying: Boolean) { events += "playing $isPlaying" }
      override fun onError(codeName: String, message: String) { events += "error $codeName" }
      override fun onBandwidthEstimate(bytesPerSecond: Long) { events += "bandwidth" }
      override fun onPositionChanged(position: Long) { positions += position }
    })
  }

  @After
  fun tearDown() {
    player.release()
    server.shutdown()
  }

  private fun path(name: String) = javaClass.getResource("/$name")!!.path

  private fun body(name: String) = MockResponse().setBody(Buffer().write(java.io.File(path(name)).readBytes()))

  /**
   * Polls for up to 20 s of wall time. Each round advances the paused main looper by 10 ms and
   * sleeps 2 ms, so the threads of the player and the server can progress. The failure message
   * carries the events and positions seen so far.
   */
  private fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out, events: $events $positions" }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
      Thread.sleep(2)
    }
  }

  /** Serves each path's responses in turn, then its last one again and again. */
  private fun serve(vararg routes: Pair<String, List<MockResponse>>): String {
    // Example: /seg.ts with [403, body] answers 403 first and then the body on every later
    // request. A path with one response repeats it, and an unknown path gets 404.
    val left = routes.associate { (path, responses) -> path to ArrayDeque(responses) }
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        // The dispatcher runs on the server's threads, so the shared list is guarded here and in
        // requestsTo.
        synchronized(requests) { requests += request }
        val queue = left[request.path] ?: return MockResponse().setResponseCode(404)
        return if (queue.size > 1) queue.removeFirst() else queue.first()
      }
    }
    server.start()
    // The base URL ends with a slash, so callers append a bare path name.
    return server.url("/").toString()
  }

  private fun requestsTo(path: String) = synchronized(requests) { requests.filter { it.path == path } }

  @Test
  fun localFileIsReadyOnceAtTheStartPositionAndPlaysToTheEnd() {
    player.openSource(path("tone.wav"), 200, 1.5f)
    player.prepare()
    // Ready must arrive with the position already at the 200 ms start, and no position from 1 to
    // 199 may be reported later.
    idleUntil { "ready" in events && positions.last() == 200L }
    assertEquals(1000, player.getDuration())
    assertEquals(1.5f, player.getSpeed())
    player.play()
    idleUntil { "ended" in events && positions.last() >= 1000 }
    assertEquals(1, events.count { it == "ready" })
    assertTrue(events.containsAll(listOf("buffering", "bufferingEnded", "playing true", "playing false")))
    assertTrue("$positions", positions.none { it in 1..199 })
  }

  @Test
  fun missingFileReportsTheErrorCodeName() {
    player.openSource("/no/such/file.wav", 0, 1f)
    player.prepare()
    // The listener receives the error code's name, not its number.
    idleUntil { "error ERROR_CODE_IO_FILE_NOT_FOUND" in events }
  }

  @Test
  fun okHttpSendsTheGivenHeadersWithoutOkHttpsOwnAndRetriesA403Once() {
    val url = serve("/media.m3u8" to listOf(MockResponse().setBody(playlist)),
      "/seg.ts" to listOf(MockResponse().setResponseCode(403), body("hls/seg.ts")))
    player.openUrl(url + "media.m3u8", 0, mapOf("X-Token" to "t"), 1f, false, -1)
    player.prepare()
    idleUntil { "ready" in events }
    // The second /seg.ts request is the retry after the 403. Only this retry may carry a
    // browser-style User-Agent; every request carries X-Token, and none carries Connection or
    // Accept-Encoding.
    val retry = requestsTo("/seg.ts")[1]
    assertEquals(2, requestsTo("/seg.ts").size)
    assertTrue(retry.getHeader("User-Agent")!!.startsWith("Mozilla/5.0"))
    for (request in requests) {
      assertEquals("t", request.getHeader("X-Token"))
      if (request !== retry) assertNull(request.getHeader("User-Agent"))
      assertNull(request.getHeader("Connection"))
      assertNull(request.getHeader("Accept-Encoding"))
    }
  }

  @Test
  fun okHttpHandsAFailureLeftAfterTheRetryToThePlayerAsAnEmptyBody() {
    val url = serve("/media.m3u8" to listOf(MockResponse().setBody(playlist)),
      "/seg.ts" to listOf(MockResponse().setResponseCode(401)),
      "/a.wav" to listOf(MockResponse().setResponseCode(500)))
    player.openUrl(url + "media.m3u8", 0, emptyMap(), 1f, false, -1)
    player.prepare()
    // The empty chunk is read as TS and holds no stream; no HTTP status error reaches the player.
    idleUntil { "error ERROR_CODE_PARSING_CONTAINER_MALFORMED" in events }
    // A 401 on both tries gives exactly one retry, while the 500 for a.wav is not retried and ends
    // as an unsupported container.
    assertEquals(2, requestsTo("/seg.ts").size)
    player.openUrl(url + "a.wav", 0, emptyMap(), 1f, false, -1)
    player.prepare()
    idleUntil { "error ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED" in events }
    assertEquals(1, requestsTo("/a.wav").size)
  }

  @Test
  fun defaultHttpSendsOnlyTheUserAgentOfTheHeaders() {
    val url = serve("/a.wav" to listOf(body("tone.wav")))
    player.openUrl(url + "a.wav", 0, mapOf("User-Agent" to "agent-1", "X-Token" to "t"), 1f, true, -1)
    player.prepare()
    idleUntil { "ready" in events && "bandwidth" in events }
    val request = requestsTo("/a.wav").first()
    assertEquals("agent-1", request.getHeader("User-Agent"))
    // With the default HTTP stack, only the User-Agent of the given headers is sent.
    assertNull(request.getHeader("X-Token"))
  }

  @Test
  fun hlsIsPreparedByItsM3u8NameAndByItsContentType() {
    val url = serve("/media.m3u8" to listOf(MockResponse().setBody(playlist)),
      "/live" to listOf(MockResponse().setBody(playlist)), "/seg.ts" to listOf(body("hls/seg.ts")))
    player.openUrl(url + "media.m3u8", 0, emptyMap(), 1f, false, -1)
    player.prepare()
    idleUntil { "ready" in events && "buffered" in events }
    assertEquals(2000, player.getDuration())
    // No .m3u8 name here, so HLS comes only from the explicit content type, not from -1.
    player.openUrl(url + "live", 0, emptyMap(), 1f, false, C.CONTENT_TYPE_HLS)
    player.prepare()
    idleUntil { events.count { it == "ready" } == 2 }
    assertEquals(2000, player.getDuration())
    // The second URL goes over the first one's idle connection.
    assertTrue(requestsTo("/live").first().sequenceNumber > 0)
  }

  @Test
  fun hlsChunksOfAnyNameAreReadAsTs() {
    // An input that reports end of input at once, with unknown length, so the factory has nothing
    // to sniff.
    val empty = DefaultExtractorInput({ _, _, _ -> C.RESULT_END_OF_INPUT }, 0, C.LENGTH_UNSET.toLong())
    val chunk = TsExtractorFactory().createExtractor(Uri.parse("http://host/seg.aac"), Format.Builder().build(), null,
      TimestampAdjuster(0), emptyMap(), empty, PlayerId.UNSET)
    // A packed audio extractor would take an .aac chunk; the TS extractor is reusable and not packed audio.
    assertTrue(chunk.isReusable && !chunk.isPackedAudioExtractor)
  }

  @Test
  fun controlsSeekLoopPauseStopAndRelease() {
    player.openSource(path("tone.wav"), 0, 1f)
    player.prepare()
    idleUntil { "ready" in events }
    // With looping on, a 1000 ms file at 4x would end within a quarter second, so seeing many
    // positions and no ended event shows the loop.
    player.setLoop(true)
    player.setSpeed(4f)
    assertEquals(4f, player.getSpeed())
    player.play()
    idleUntil { positions.size > 10 }
    assertTrue("$events", "ended" !in events)
    player.pause()
    // Seeking while paused must still report the new position, and play must stay stopped.
    player.seekTo(800)
    idleUntil { positions.last() == 800L }
    assertEquals("playing false", events.last { it.startsWith("playing") })
    player.stop()
    player.release()
    val reported = positions.size
    // A further second of looper time after release must add no position reports.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertEquals(reported, positions.size)
  }
}
