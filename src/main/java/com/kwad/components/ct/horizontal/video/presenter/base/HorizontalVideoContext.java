/*
 * Plain holder of the state that the related-list presenters share: the current template, the
 * notifier that announces template changes, and the list's adapter, loader, data list and view.
 * The page sets all of these before it binds the presenters.
 */
package com.kwad.components.ct.horizontal.video.presenter.base;

import androidx.recyclerview.widget.RecyclerView;

import com.kwad.components.ct.horizontal.video.TemplateChangeNotifier;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.lib.paging.PageLoader;
import com.kwad.sdk.lib.widget.recycler.DataList;
import com.kwad.sdk.lib.widget.recycler.HeaderFooterAdapter;

/**
 * What the horizontal video page hands to the presenters of its related list.
 */
public final class HorizontalVideoContext {
  public CtAdTemplate mAdTemplate;
  public TemplateChangeNotifier templateChangeNotifier;
  public HeaderFooterAdapter adapter;
  public PageLoader<?, CtAdTemplate> pageLoader;
  public DataList<CtAdTemplate, ?> dataList;
  public RecyclerView recyclerView;
}
