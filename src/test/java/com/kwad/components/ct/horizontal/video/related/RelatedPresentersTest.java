/*
 * Robolectric tests of RelatedHeaderPresenter and RelatedLoadingPresenter on the inflated related
 * page. bind fills a HorizontalVideoContext with a fresh notifier, the shared data list, a
 * PageLoader whose request only counts calls, and a HeaderFooterAdapter over a
 * one-text-per-description adapter. It then creates and binds both presenters. Tests answer the
 * loader themselves through onPageLoaded and onPageFailed and fire template changes through the
 * notifier. They then check the header's text and collapse state, the debug copy, the loading
 * view's states, the footer and the toasts.
 */
package com.kwad.components.ct.horizontal.video.related;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kwad.components.ct.horizontal.video.TemplateChangeNotifier;
import com.kwad.components.ct.horizontal.video.presenter.base.HorizontalVideoContext;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.components.ct.widget.KSPageLoadingView;
import com.kwad.sdk.R;
import com.kwad.sdk.core.config.DebugConfig;
import com.kwad.sdk.core.network.NetworkErrorCode;
import com.kwad.sdk.core.response.model.PhotoInfo;
import com.kwad.sdk.lib.paging.PageLoader;
import com.kwad.sdk.lib.widget.recycler.DataList;
import com.kwad.sdk.lib.widget.recycler.HeaderFooterAdapter;
import com.kwad.sdk.utils.DeviceUtils;
import com.kwad.sdk.utils.TimeFormatUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Both presenters created and bound as the horizontal video page does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RelatedPresentersTest {
  /**
   * Long enough to need several lines, so the header treats it as collapsible.
   */
  private static final String LONG = "这是一段很长的视频描述，" + String.join("", Collections.nCopies(20, "它需要好几行才能显示完整，"));

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * Inflated without a parent; bind later sets it as the activity's content so that it is attached
   * and laid out.
   */
  private final View root = LayoutInflater.from(activity).inflate(R.layout.ksad_horizontal_detail_related_page, null);
  private final RecyclerView recyclerView = root.findViewById(R.id.ksad_horizontal_detail_video_related_list);
  private final KSPageLoadingView loadingView = root.findViewById(R.id.ksad_horizontal_detail_video_related_page_loading);
  private final DataList<CtAdTemplate, Object> dataList = new DataList<>();
  private int requests;
  /**
   * request only counts calls and never answers. Each test answers by calling onPageLoaded or
   * onPageFailed itself, which also clears the loading flag, so the next refresh or loadMore is
   * not ignored.
   */
  private final PageLoader<Object, CtAdTemplate> pageLoader = new PageLoader<Object, CtAdTemplate>(dataList) {
    @Override
    protected void request(int page) {
      requests++;
    }
  };
  private final HorizontalVideoContext context = new HorizontalVideoContext();
  private final RelatedHeaderPresenter header = new RelatedHeaderPresenter();
  private final RelatedLoadingPresenter loading = new RelatedLoadingPresenter();

  private static CtAdTemplate template(String description, long photoId) {
    CtAdTemplate template = new CtAdTemplate();
    template.photoInfo = new PhotoInfo();
    template.photoInfo.description = description;
    template.photoInfo.photoId = photoId;
    // Publish time is a fixed base plus photoId, so each template's expected date is computed from
    // the same sum.
    template.photoInfo.publishTime = 1_700_000_000_000L + photoId;
    return template;
  }

  /**
   * All context fields and the adapter are set, and the root is attached, before the presenters
   * are created and bound. idle then lets layout and any posted main-thread work finish.
   */
  private void bind(CtAdTemplate template) {
    context.mAdTemplate = template;
    context.templateChangeNotifier = new TemplateChangeNotifier();
    context.dataList = dataList;
    context.pageLoader = pageLoader;
    context.recyclerView = recyclerView;
    context.adapter = new HeaderFooterAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(dataList.get(position).photoInfo.description);
      }

      @Override
      public int getItemCount() {
        return dataList.size();
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerView.setAdapter(context.adapter);
    activity.setContentView(root);
    header.create(root);
    header.bind(context);
    loading.create(root);
    loading.bind(context);
    idle();
  }

  private static void idle() {
    // Five steps of 100 ms, half a second of looper time in all.
    for (int i = 0; i < 5; i++) {
      org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
  }

  private View headerView() {
    // The header's root is taken as the parent of the description layout; the date and debug views
    // are searched from it.
    return (View) header.descLayout.getParent();
  }

  private String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private String message() {
    // Child 1 is the message TextView, by the add order in KSPageLoadingView's constructor.
    return ((TextView) loadingView.getChildAt(1)).getText().toString();
  }

  private View footer() {
    HeaderFooterAdapter adapter = context.adapter;
    // The last position is the footer. Creating a holder for its view type wraps the footer's own
    // view, so its text and visibility can be read without scrolling.
    return adapter.onCreateViewHolder(recyclerView, adapter.getItemViewType(adapter.getItemCount() - 1)).itemView;
  }

  @After
  public void tearDown() {
    // The debug flag is static, so it is reset to keep it from leaking into later tests.
    DebugConfig.setDebugEnabled(false);
  }

  @Test
  public void headerShowsTheTemplateOnceAndFollowsTemplateChangesUntilUnbind() {
    bind(template("短描述", 1));
    assertEquals("短描述", header.descView.getText().toString());
    assertEquals(TimeFormatUtils.formatTime(1_700_000_000_001L) + "发布", text(headerView(), R.id.ksad_horizontal_detail_video_related_header_date));
    context.templateChangeNotifier.notifyTemplateChanged(template("", 2));
    idle();
    assertEquals(View.GONE, header.descLayout.getVisibility());
    assertEquals(TimeFormatUtils.formatTime(1_700_000_000_002L) + "发布", text(headerView(), R.id.ksad_horizontal_detail_video_related_header_date));
    // One item: the header alone, since no page has loaded and no footer has been added yet.
    assertEquals(1, context.adapter.getItemCount());
    header.unbind();
    context.templateChangeNotifier.notifyTemplateChanged(template("又一个", 3));
    // After unbind the change is ignored, so the text left by the empty description stays.
    assertEquals("", header.descView.getText().toString());
  }

  @Test
  public void longDescriptionStartsCollapsedAndClicksToggleAndReportIt() {
    bind(template(LONG, 7));
    // Collapsed shows one line with the arrow turned 180 degrees; expanded allows 100 lines with
    // the arrow at 0.
    assertEquals(1, header.descView.getMaxLines());
    assertEquals(180f, header.arrowView.getRotation(), 0f);
    assertEquals(View.VISIBLE, header.arrowView.getVisibility());
    header.descLayout.performClick();
    assertEquals(100, header.descView.getMaxLines());
    assertEquals(0f, header.arrowView.getRotation(), 0f);
    header.descLayout.performClick();
    assertEquals(1, header.descView.getMaxLines());
    assertEquals(180f, header.arrowView.getRotation(), 0f);
    // Each toggle writes one log line, expand before collapse, with the template's photo id.
    assertEquals("expand photoId=7", ShadowLog.getLogsForTag("ExpandReporter").get(0).msg);
    assertEquals("collapse photoId=7", ShadowLog.getLogsForTag("ExpandReporter").get(1).msg);
    context.templateChangeNotifier.notifyTemplateChanged(template("一行", 8));
    idle();
    // A one-line description keeps the arrow's space as INVISIBLE and drops the click listener.
    assertEquals(View.INVISIBLE, header.arrowView.getVisibility());
    assertFalse(header.descLayout.hasOnClickListeners());
  }

  @Test
  public void debugViewCopiesTheIdsOnTheEleventhPressOnlyWithDebugOn() {
    bind(template("短描述", 9));
    View debugView = headerView().findViewById(R.id.ksad_photo_debug_view);
    assertEquals(View.GONE, debugView.getVisibility());
    DebugConfig.setDebugEnabled(true);
    // Debug is read when a template arrives, so the same template is sent again after debug is
    // turned on.
    context.templateChangeNotifier.notifyTemplateChanged(template("短描述", 9));
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    for (int press = 1; press <= 11; press++) {
      // Checked before each press, so none of the first ten presses may show a toast.
      assertNull(ShadowToast.getTextOfLatestToast());
      debugView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
      debugView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
    assertEquals(View.VISIBLE, debugView.getVisibility());
    assertEquals("ksad_debug_deviceId_and_gid", clipboard.getPrimaryClip().getDescription().getLabel());
    // The clip joins the device id, the photo id and the egid with CRLF, each after a fixed
    // prefix.
    assertEquals("did:" + DeviceUtils.getDeviceId() + "\r\nphotoId:9\r\negid:", clipboard.getPrimaryClip().getItemAt(0).getText());
    assertEquals("hello", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void firstPageShowsLoadingThenAddsTheFooterOnceScrollsToTopAndFollowsHasMore() {
    bind(template("短描述", 1));
    pageLoader.refresh();
    assertEquals(View.VISIBLE, loadingView.getVisibility());
    assertEquals("正在加载", message());
    pageLoader.onPageLoaded(Collections.nCopies(40, template("条目", 2)), true);
    recyclerView.scrollToPosition(40);
    idle();
    // A second first page still shows the loading view while data is already on screen.
    pageLoader.refresh();
    assertEquals(View.VISIBLE, loadingView.getVisibility());
    pageLoader.onPageLoaded(Collections.nCopies(40, template("条目", 3)), false);
    idle();
    assertEquals(View.GONE, loadingView.getVisibility());
    assertEquals(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    // 1 header, 40 items and 1 footer: the footer is added only once across both first pages.
    assertEquals(42, context.adapter.getItemCount());
    assertEquals("无更多内容", ((TextView) footer()).getText().toString());
    // With hasMore false, the footer shows its no-more text.
    assertEquals(View.VISIBLE, footer().getVisibility());
  }

  @Test
  public void firstPageErrorsShowTheirStateOnWhiteAndRetryRefreshes() {
    bind(template("短描述", 1));
    pageLoader.refresh();
    pageLoader.onPageFailed(NetworkErrorCode.DATA_EMPTY.errorCode, "empty");
    assertEquals("暂无数据", message());
    // First-page errors paint the loading view white; the data-empty code, an unknown code and the
    // network code each get their own message.
    assertEquals(Color.WHITE, ((ColorDrawable) loadingView.getBackground()).getColor());
    pageLoader.refresh();
    pageLoader.onPageFailed(-1, "other");
    assertEquals("暂无内容", message());
    pageLoader.refresh();
    pageLoader.onPageFailed(NetworkErrorCode.NETWORK_ERROR.errorCode, "offline");
    assertEquals("网络错误，请检查网络后重试", message());
    // Only the network error shows the retry button, which is child 2.
    assertEquals(View.VISIBLE, loadingView.getChildAt(2).getVisibility());
    loadingView.getChildAt(2).performClick();
    // Three refreshes plus the retry click; each is accepted because the failure before it cleared
    // the loading flag.
    assertEquals(4, requests);
    pageLoader.onPageLoaded(Collections.emptyList(), false);
    // An empty first page with no more pages shows the no-content state and leaves the view
    // visible.
    assertEquals("暂无内容", message());
    assertEquals(View.VISIBLE, loadingView.getVisibility());
  }

  @Test
  public void laterPageErrorsToastExceptDataEmpty() {
    bind(template("短描述", 1));
    pageLoader.refresh();
    pageLoader.onPageLoaded(Collections.nCopies(3, template("条目", 2)), true);
    pageLoader.loadMore();
    // A later page shows its progress in the footer, not in the loading view.
    assertEquals("正在加载…", ((TextView) footer()).getText().toString());
    pageLoader.onPageFailed(NetworkErrorCode.NETWORK_ERROR.errorCode, "offline");
    assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    pageLoader.loadMore();
    pageLoader.onPageFailed(NetworkErrorCode.DATA_EMPTY.errorCode, "empty");
    // The data-empty failure adds no toast, so the count stays at the one network toast.
    assertEquals(1, ShadowToast.shownToastCount());
    pageLoader.loadMore();
    pageLoader.onPageFailed(-1, "other");
    assertEquals("加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, loadingView.getVisibility());
    // Later-page failures leave the loading view hidden on a transparent background.
    assertEquals(Color.TRANSPARENT, ((ColorDrawable) loadingView.getBackground()).getColor());
  }

  @Test
  public void templateChangeShowsLoadingAndUnbindUndoesEveryRegistration() {
    bind(template("短描述", 1));
    context.templateChangeNotifier.notifyTemplateChanged(template("新的", 2));
    // A template change on its own shows the loading view.
    assertEquals(View.VISIBLE, loadingView.getVisibility());
    loadingView.hide();
    loading.unbind();
    context.templateChangeNotifier.notifyTemplateChanged(template("又一个", 3));
    pageLoader.refresh();
    loadingView.showNetworkError();
    loadingView.getChildAt(2).performClick();
    // After unbind, the test expects one request in all and the network-error message that it set
    // by hand.
    assertEquals(1, requests);
    assertTrue(message().startsWith("网络错误"));
  }
}
