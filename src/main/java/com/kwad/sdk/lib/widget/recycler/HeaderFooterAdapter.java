/*
 * Wraps an item adapter and maps list positions to three bands: headers first, then the wrapped
 * items, then footers. Each header and footer gets its own view type from a private range, so
 * onCreateViewHolder can wrap the matching stored view. Every other view type, and every item
 * bind, goes to the wrapped adapter with the header count subtracted from the position.
 */
package com.kwad.sdk.lib.widget.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views before the items of the wrapped adapter and footer views after them.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Header types run upward from MIN_VALUE and footer types upward from MIN_VALUE/2. Wrapped item
   * types must stay outside both ranges, or their holders would get a header or footer view
   * instead.
   */
  private static final int HEADER_TYPE = Integer.MIN_VALUE;
  private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

  private final List<View> headerViews = new ArrayList<>();
  private final List<View> footerViews = new ArrayList<>();
  @SuppressWarnings("rawtypes")
  private final RecyclerView.Adapter itemAdapter;

  public HeaderFooterAdapter(RecyclerView.Adapter<?> itemAdapter) {
    this.itemAdapter = itemAdapter;
  }

  public void addHeaderView(View view) {
    fillWidth(view);
    headerViews.add(view);
    notifyDataSetChanged();
  }

  public boolean containsHeaderView(View view) {
    return headerViews.contains(view);
  }

  public void addFooterView(View view) {
    fillWidth(view);
    footerViews.add(view);
    notifyDataSetChanged();
  }

  public boolean containsFooterView(View view) {
    return footerViews.contains(view);
  }

  /** A header or footer inflated without a parent spans the list. */
  private static void fillWidth(View view) {
    if (view.getLayoutParams() == null) {
      view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }

  @Override
  public int getItemCount() {
    return headerViews.size() + itemAdapter.getItemCount() + footerViews.size();
  }

  @Override
  public int getItemViewType(int position) {
    int items = itemAdapter.getItemCount();
    if (position < headerViews.size()) {
      return HEADER_TYPE + position;
    }
    position -= headerViews.size();
    // Example with 2 headers, 3 items and 1 footer: position 1 gives HEADER_TYPE+1, position 3
    // becomes item 1, and position 5 becomes 3, which gives FOOTER_TYPE+0.
    return position < items ? itemAdapter.getItemViewType(position) : FOOTER_TYPE + position - items;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footerViews.size()) {
      return new RecyclerView.ViewHolder(footerViews.get(viewType - FOOTER_TYPE)) {};
    }
    if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headerViews.size()) {
      return new RecyclerView.ViewHolder(headerViews.get(viewType - HEADER_TYPE)) {};
    }
    return itemAdapter.onCreateViewHolder(parent, viewType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Header and footer views are never rebound; only positions inside the item band reach the
    // wrapped adapter.
    position -= headerViews.size();
    if (position >= 0 && position < itemAdapter.getItemCount()) {
      itemAdapter.onBindViewHolder(holder, position);
    }
  }
}
