/*
 * Drives the loading, empty and error states of the horizontal related-video list, and its no-more
 * footer, from the shared page loader. onCreate finds the half-page loading view and builds the
 * footer. onBind then takes the page loader, data list and adapter from the HorizontalVideoContext
 * and registers the load, retry and template-change listeners, so onCreate must run before onBind;
 * onUnbind removes them. A template change shows the loading view at once, and a retry click
 * refreshes the page loader.
 */
package com.kwad.components.ct.horizontal.video.related;

import android.graphics.Color;

import com.kwad.components.ct.horizontal.video.TemplateChangeListener;
import com.kwad.components.ct.horizontal.video.presenter.base.BaseHorizontalPresenter;
import com.kwad.components.ct.horizontal.video.presenter.base.HorizontalVideoContext;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.components.ct.widget.KSHalfPageLoadingView;
import com.kwad.components.ct.widget.KSPageLoadingView;
import com.kwad.components.ct.widget.NoMoreFooterView;
import com.kwad.sdk.R;
import com.kwad.sdk.core.network.NetworkErrorCode;
import com.kwad.sdk.lib.paging.PageLoader;
import com.kwad.sdk.lib.paging.PageResultListener;
import com.kwad.sdk.lib.paging.SimplePageResultListener;
import com.kwad.sdk.lib.widget.recycler.DataList;
import com.kwad.sdk.lib.widget.recycler.HeaderFooterAdapter;
import com.kwad.sdk.utils.ToastUtils;

/**
 * 横版视频相关推荐列表的加载页
 */
public final class RelatedLoadingPresenter extends BaseHorizontalPresenter {
  private HeaderFooterAdapter adapter;
  private NoMoreFooterView footerView;
  private KSHalfPageLoadingView loadingView;
  private PageLoader<?, CtAdTemplate> pageLoader;
  private DataList<CtAdTemplate, ?> dataList;

  private TemplateChangeListener templateChangeListener = new TemplateChangeListener() {
    @Override
    public final void onTemplateChanged(CtAdTemplate ctAdTemplate) {
      // The view stays null until onCreate, so a notification before that is ignored.
      if (loadingView != null) {
        loadingView.showLoading();
      }
    }
  };

  private KSPageLoadingView.RetryListener retryListener = new KSPageLoadingView.RetryListener() {
    @Override
    public final void onRetryClick() {
      if (pageLoader != null) {
        pageLoader.refresh();
      }
    }
  };

  private PageResultListener loadListener = new SimplePageResultListener() {
    @Override
    public final void onStartLoading(boolean isLoading, boolean hasData) {
      // When isLoading is true, the full loading view appears only over an empty list; otherwise
      // just the animation plays over the existing items. When it is false, the footer shows its
      // loading state and the animation stops.
      if (isLoading) {
        if (dataList.isEmpty()) {
          loadingView.showLoading();
        }
        loadingView.showLoadingAnimation();
        return;
      }

      footerView.showLoading();
      loadingView.hideLoadingAnimation();
    }

    // 加载失败
    @Override
    public final void onError(boolean isFirstPage, int errorCode, String errorMsg) {

      loadingView.hide();
      loadingView.hideLoadingAnimation();

      // A failure on the first page fills the area with a white background and a state chosen by
      // error code. DATA_EMPTY shows the empty-data state, NETWORK_ERROR shows the network error,
      // and any other code shows no content.
      if (isFirstPage) {
        loadingView.setBackgroundColor(Color.WHITE);
        if (NetworkErrorCode.DATA_EMPTY.errorCode == errorCode) {
          loadingView.showDataEmpty();
        } else if (NetworkErrorCode.NETWORK_ERROR.errorCode == errorCode) {
          loadingView.showNetworkError();
        } else {
          loadingView.showNoContent();
        }
      } else {
        // A failure on a later page keeps the list visible behind a transparent background and
        // only shows a toast; DATA_EMPTY shows nothing.
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        if (NetworkErrorCode.NETWORK_ERROR.errorCode == errorCode) {
          ToastUtils.showNetworkErrorToast(getContext());
        } else if (NetworkErrorCode.DATA_EMPTY.errorCode != errorCode) {
          ToastUtils.showErrorToast(getContext());
        }
      }
      // The footer's more-to-load state follows the loader's hasMore after every error.
      footerView.setHasMore(pageLoader.hasMore());
    }

    // 加载完成
    @Override
    public final void onFinishLoading(boolean isFirstPage, boolean hasData) {
      loadingView.hide();
      loadingView.hideLoadingAnimation();
      loadingView.setBackgroundColor(Color.TRANSPARENT);
      if (isFirstPage) {
        // A first page with no items shows no content. Otherwise the footer is attached once and
        // the list scrolls to position 0, so the new first page is shown from its first item.
        if (dataList.isEmpty()) {
          loadingView.showNoContent();
        } else {
          if (!adapter.containsFooterView(footerView)) {
            adapter.addFooterView(footerView);
          }
          ((HorizontalVideoContext) callerContext).recyclerView.scrollToPosition(0);
        }
      }
      footerView.setHasMore(pageLoader.hasMore());
    }
  };

  @Override
  public final void onBind() {
    super.onBind();

    this.pageLoader = ((HorizontalVideoContext) this.callerContext).pageLoader;
    this.dataList = ((HorizontalVideoContext) this.callerContext).dataList;
    this.adapter = ((HorizontalVideoContext) this.callerContext).adapter;

    this.pageLoader.addListener(this.loadListener);
    // The retry callback refreshes the page loader set just above.
    this.loadingView.setRetryClickListener(this.retryListener);
    this.loadingView.setBackgroundColor(Color.TRANSPARENT);

    if (((HorizontalVideoContext) this.callerContext).templateChangeNotifier != null) {
      ((HorizontalVideoContext) this.callerContext).templateChangeNotifier.addListener(this.templateChangeListener);
    }
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    this.loadingView = (KSHalfPageLoadingView) findViewById(R.id.ksad_horizontal_detail_video_related_page_loading);
    // The footer is created once per presenter and added to the adapter only after a non-empty
    // first page.
    this.footerView = new NoMoreFooterView(getContext(), true, "无更多内容");
  }

  @Override
  public final void onUnbind() {
    super.onUnbind();
    // Uses the loader taken in onBind, so onUnbind must follow an onBind.
    this.pageLoader.removeListener(this.loadListener);
    this.loadingView.setRetryClickListener(null);
    this.loadingView.setBackgroundColor(Color.TRANSPARENT);

    if (((HorizontalVideoContext) this.callerContext).templateChangeNotifier != null) {
      ((HorizontalVideoContext) this.callerContext).templateChangeNotifier.removeListener(this.templateChangeListener);
    }
  }
}
