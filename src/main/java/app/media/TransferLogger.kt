/*
 * Receives Media3 transfer callbacks for the start, end, initialization and byte counts of each
 * transfer, and every callback here does nothing. openUrl attaches it to the default HTTP data
 * source.
 */
package app.media

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

class TransferLogger : TransferListener {
  override fun onBytesTransferred(
    source: DataSource,
    dataSpec: DataSpec,
    isNetwork: Boolean,
    bytesTransferred: Int
  ) {
  }

  override fun onTransferEnd(
    source: DataSource,
    dataSpec: DataSpec,
    isNetwork: Boolean
  ) {
  }

  override fun onTransferInitializing(
    source: DataSource,
    dataSpec: DataSpec,
    isNetwork: Boolean
  ) {
  }

  override fun onTransferStart(
    source: DataSource,
    dataSpec: DataSpec,
    isNetwork: Boolean
  ) {
  }

}
