package com.kwad.sdk.lib.paging;

import com.kwad.sdk.lib.widget.recycler.DataList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads pages of models into the data list and tells its listeners. The request for one page is
 * the owning page's part: request(page) answers, now or later, with onPageLoaded or onPageFailed.
 */
public abstract class PageLoader<PAGE, MODEL> {
  private final List<PageResultListener> listeners = new CopyOnWriteArrayList<>();
  private final DataList<MODEL, PAGE> dataList;
  private int nextPage;
  private boolean hasMore = true;
  private boolean loading;

  protected PageLoader(DataList<MODEL, PAGE> dataList) {
    this.dataList = dataList;
  }

  protected abstract void request(int page);

  public void addListener(PageResultListener listener) {
    listeners.add(listener);
  }

  public void removeListener(PageResultListener listener) {
    listeners.remove(listener);
  }

  public boolean hasMore() {
    return hasMore;
  }

  /** Loads the first page again. */
  public void refresh() {
    nextPage = 0;
    load();
  }

  /** Loads the next page, if there is one. */
  public void loadMore() {
    if (hasMore) {
      load();
    }
  }

  private void load() {
    if (loading) {
      return;
    }
    loading = true;
    for (PageResultListener listener : listeners) {
      listener.onStartLoading(nextPage == 0, !dataList.isEmpty());
    }
    request(nextPage);
  }

  public final void onPageLoaded(List<MODEL> models, boolean hasMore) {
    boolean isFirstPage = nextPage == 0;
    if (isFirstPage) {
      dataList.clear();
    }
    dataList.addAll(models);
    this.hasMore = hasMore;
    nextPage++;
    loading = false;
    for (PageResultListener listener : listeners) {
      listener.onFinishLoading(isFirstPage, !dataList.isEmpty());
    }
  }

  public final void onPageFailed(int errorCode, String errorMsg) {
    loading = false;
    for (PageResultListener listener : listeners) {
      listener.onError(nextPage == 0, errorCode, errorMsg);
    }
  }
}
