package extractor

import android.annotation.SuppressLint
import android.net.Uri

import androidx.media3.common.Format
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.BundledHlsMediaChunkExtractor
import androidx.media3.exoplayer.hls.HlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.extractor.ts.TsExtractor

/**
 * The custom TS extractor: every HLS media chunk is read as MPEG-TS, whatever its name or content
 * type, so an empty body is read as an empty TS chunk. Timestamps go through the chunk's adjuster.
 */
@SuppressLint("UnsafeOptInUsageError")
class TsExtractorFactory : HlsExtractorFactory {
  override fun createExtractor(
    uri: Uri,
    format: Format,
    muxedCaptionFormats: List<Format>?,
    timestampAdjuster: TimestampAdjuster,
    responseHeaders: Map<String, List<String>>,
    sniffingExtractorInput: ExtractorInput,
    playerId: PlayerId
  ): HlsMediaChunkExtractor =
    BundledHlsMediaChunkExtractor(
      TsExtractor(TsExtractor.MODE_HLS, timestampAdjuster, DefaultTsPayloadReaderFactory()),
      format,
      timestampAdjuster
    )
}
