/*
 * Plays a bundled sound resource to its end through a media player and prints the player's
 * listener callbacks. It then builds an activity that hosts a related-videos page and bound header
 * and loading presenters to a shared context. That context holds a data list, a page loader and an
 * adapter. The main looper is advanced only by hand through idle, so work posted to it runs only
 * while the code steps time forward. The player is released before the page part starts.
 */
package example

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.Media3Player
import com.kwad.components.ct.horizontal.video.TemplateChangeNotifier
import com.kwad.components.ct.horizontal.video.presenter.base.HorizontalVideoContext
import com.kwad.components.ct.horizontal.video.related.RelatedHeaderPresenter
import com.kwad.components.ct.horizontal.video.related.RelatedLoadingPresenter
import com.kwad.components.ct.response.model.CtAdTemplate
import com.kwad.sdk.R
import com.kwad.sdk.core.response.model.PhotoInfo
import com.kwad.sdk.lib.paging.PageLoader
import com.kwad.sdk.lib.widget.recycler.DataList
import com.kwad.sdk.lib.widget.recycler.HeaderFooterAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import player.PlayerListener
import java.time.Duration

/**
 * The example, not a test: what a calling app does, with Robolectric as the host, printing what
 * comes back. Run it with: mvn -q test -Dtest=Example
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class Example {
  /**
   * Advances the main looper in 10 ms slices, ms / 10 times, so idle(300) runs 30 slices and any
   * ms below 10 runs none. The short real sleep between slices lets work on other threads progress
   * in wall-clock time.
   */
  private fun idle(ms: Long) = repeat((ms / 10).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    Thread.sleep(2)
  }

  /**
   * Builds a template whose photo info has an id, a description and a fixed publish time; the rows
   * below show only the description.
   */
  private fun template(id: Long, description: String) = CtAdTemplate().apply {
    photoInfo = PhotoInfo().apply { photoId = id; this.description = description; publishTime = 1_714_521_600_000L }
  }

  @Test
  fun run() {
    val player = Media3Player.create(RuntimeEnvironment.getApplication())
    var ended = false
    // The listener sets ended, which the loop below polls, and onReady reads the duration back
    // from the same player.
    player.setListener(object : PlayerListener {
      override fun onReady() = println("player: ready, duration ${player.getDuration()} ms")
      override fun onPositionChanged(position: Long) = println("player: position $position ms")
      override fun onEnded() = println("player: ended").also { ended = true }
    })
    player.openSource(javaClass.getResource("/tone.wav")!!.path, 0, 1f)
    // Prepare runs after the source is opened and before play is called.
    player.prepare()
    player.play()
    // Busy-waits on ended, stepping the looper each pass; if onEnded never fires, this loop never
    // finishes.
    while (!ended) idle(10)
    player.release()

    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val root = LayoutInflater.from(activity).inflate(R.layout.ksad_horizontal_detail_related_page, null)
    activity.setContentView(root)
    // The page loader fills dataList and the inner adapter reads its size and items, so the rows
    // show whatever the loader delivered.
    val dataList = DataList<CtAdTemplate, Any>()
    val templates = listOf(template(1, "第一个视频：城市夜景延时摄影"), template(2, "第二个视频：海边日出"))
    val page = HorizontalVideoContext().apply {
      mAdTemplate = templates[0]
      templateChangeNotifier = TemplateChangeNotifier()
      this.dataList = dataList
      pageLoader = object : PageLoader<Any, CtAdTemplate>(dataList) {
        // Every request, whatever the page number, delivers both templates at once.
        override fun request(page: Int) = onPageLoaded(templates, false)
      }
      recyclerView = root.findViewById(R.id.ksad_horizontal_detail_video_related_list)
      // HeaderFooterAdapter wraps the inner adapter, so its item count can differ from
      // dataList.size, as printed at the end.
      adapter = HeaderFooterAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = dataList.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(activity)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
          (holder.itemView as TextView).text = dataList[position].photoInfo.description
        }
      })
      recyclerView.layoutManager = LinearLayoutManager(activity)
      recyclerView.adapter = adapter
    }
    // Each presenter is created on the inflated root and bound to page before the refresh, so it
    // is already attached when the loaded data arrives.
    for (presenter in listOf(RelatedHeaderPresenter(), RelatedLoadingPresenter())) {
      presenter.create(root)
      presenter.bind(page)
    }
    // Refresh starts the load through request, and idle(300) then lets any main-looper work it
    // posted run before the views are read.
    page.pageLoader.refresh()
    idle(300)
    // The !! makes this throw if the layout has no view with that id.
    val text = { id: Int -> root.findViewById<TextView>(id)!!.text }
    println("header: ${text(R.id.ksad_horizontal_detail_video_related_header_desc)} / ${text(R.id.ksad_horizontal_detail_video_related_header_date)}")
    val loading = root.findViewById<View>(R.id.ksad_horizontal_detail_video_related_page_loading)!!
    println("loading view: ${if (loading.visibility == View.VISIBLE) "shown" else "hidden"}, ${dataList.size} related items, ${page.adapter.itemCount} rows with header and footer")
  }
}
