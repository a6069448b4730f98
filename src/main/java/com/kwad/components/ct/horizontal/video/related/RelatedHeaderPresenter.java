/*
 * Builds and binds the header row of the horizontal related-video list: a description that
 * collapses to one line with a toggle arrow when it wraps, and the publish time below it. onBind
 * takes the shared adapter from the HorizontalVideoContext, subscribes to template changes and
 * binds the current template. Each later template change rebinds the same header view through
 * bindHeader. The header is inflated once and added to the adapter only if it is not already
 * there. onUnbind removes the listener but leaves the header in the adapter.
 */
package com.kwad.components.ct.horizontal.video.related;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwad.components.ct.horizontal.video.TemplateChangeListener;
import com.kwad.components.ct.horizontal.video.presenter.base.BaseHorizontalPresenter;
import com.kwad.components.ct.horizontal.video.presenter.base.HorizontalVideoContext;
import com.kwad.components.ct.report.ExpandReporter;
import com.kwad.components.ct.response.helper.CtTemplateHelper;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.R;
import com.kwad.sdk.core.config.DebugConfig;
import com.kwad.sdk.core.response.helper.PhotoInfoHelper;
import com.kwad.sdk.lib.widget.recycler.HeaderFooterAdapter;
import com.kwad.sdk.utils.ClipboardUtils;
import com.kwad.sdk.utils.DeviceUtils;
import com.kwad.sdk.utils.GidUtils;
import com.kwad.sdk.utils.SimpleTask;
import com.kwad.sdk.utils.TimeFormatUtils;
import com.kwad.sdk.utils.ToastUtils;

/**
 * 横版视频相关推荐列表的 header : 描述展开/收起、发布时间
 */
public final class RelatedHeaderPresenter extends BaseHorizontalPresenter {

  /**
   * Arrow beside the description; rotation 180 marks the collapsed state, and 0 marks the expanded
   * or single-line state.
   */
  ImageView arrowView;
  private TextView dateView;
  TextView descView;
  View descLayout;

  private HeaderFooterAdapter adapter;
  private View headerView;
  /**
   * Rebinds the header whenever the shared notifier reports a new template.
   */
  private TemplateChangeListener templateChangeListener = new TemplateChangeListener() {
    @Override
    public final void onTemplateChanged(CtAdTemplate ctAdTemplate) {
      bindHeader(ctAdTemplate);
    }
  };

  /**
   * Inflates the header and looks up its child views on the first call only; later calls reuse
   * them. The adapter must already be set by onBind. A null template still attaches the header but
   * leaves its text unchanged.
   */
  private void bindHeader(final CtAdTemplate ctAdTemplate) {
    if (this.headerView == null) {
      this.headerView = LayoutInflater.from(getContext()).inflate(R.layout.ksad_horizontal_detail_related_header_layout, null);
      this.descView = this.headerView.findViewById(R.id.ksad_horizontal_detail_video_related_header_desc);
      this.descLayout = this.headerView.findViewById(R.id.ksad_horizontal_detail_video_related_header_desc_layout);
      this.dateView = this.headerView.findViewById(R.id.ksad_horizontal_detail_video_related_header_date);
      this.arrowView = this.headerView.findViewById(R.id.ksad_horizontal_detail_video_related_header_arrow);
    }
    // Stops the same header from being added twice when the template changes.
    if (!this.adapter.containsHeaderView(this.headerView)) {
      this.adapter.addHeaderView(this.headerView);
    }
    if (ctAdTemplate != null) {
      bindDescription(ctAdTemplate);
      bindDebugOverlay(this.headerView, ctAdTemplate);
    }
  }

  final void bindDescription(final CtAdTemplate ctAdTemplate) {
    // Starts fully expanded, up to 100 lines, so the line count measured after layout covers the
    // whole text and decides whether collapsing is needed.
    this.descView.setMaxLines(100);
    final String description = CtTemplateHelper.getDescription(ctAdTemplate);
    // An empty or null description hides the whole description row; the date is still set below.
    if (TextUtils.isEmpty(description)) {
      descLayout.setVisibility(View.GONE);
    } else {
      descLayout.setVisibility(View.VISIBLE);
    }

    this.descView.setText(CtTemplateHelper.getDescription(ctAdTemplate));
    // The line count is only known after layout, so the check runs in a posted task.
    this.descView.post(new SimpleTask() {
      @Override
      public final void doTask() {
        int lineNumber = descView.getLineCount();
        if (lineNumber == 0 && !TextUtils.isEmpty(description)) {
          // 尚未完成排版，稍后重新绑定
          descView.postDelayed(new Runnable() {
            @Override
            public final void run() {
              // Reruns the full bind, which resets max lines to 100 first, so this repeats every
              // 100 ms for as long as the view still reports zero lines.
              bindDescription(ctAdTemplate);
            }
          }, 100);
        } else if (lineNumber > 1) {
          // The text wraps, so it collapses to one line with a visible arrow; for example, a
          // 3-line description shows 1 line and the arrow at 180.
          descView.setMaxLines(1);
          arrowView.setRotation(180.0f);
          arrowView.setVisibility(View.VISIBLE);

          descView.setText(CtTemplateHelper.getDescription(ctAdTemplate));
          descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              // The current line count shows the state. More than one line means expanded, so it
              // collapses; one line means collapsed, so it expands back to 100 lines. Each toggle
              // reports the matching event.
              if (descView.getLineCount() > 1) {
                ExpandReporter.getInstance().reportCollapse(ctAdTemplate);
                descView.setMaxLines(1);
                arrowView.setRotation(180.0f);
              } else {
                ExpandReporter.getInstance().reportExpand(ctAdTemplate);
                descView.setMaxLines(100);
                arrowView.setRotation(0.0f);
              }
              descView.setText(CtTemplateHelper.getDescription(ctAdTemplate));
            }
          });
        } else {
          // One line or empty text gives no toggle: the arrow is hidden but keeps its space, and
          // any click listener from an earlier template is cleared.
          arrowView.setRotation(0.0f);
          arrowView.setVisibility(View.INVISIBLE);
          descLayout.setOnClickListener(null);
        }
      }
    });
    // Runs on every bind, even when the description is empty, and reads the template's photoInfo
    // field directly.
    this.dateView.setText(TimeFormatUtils.formatTime(PhotoInfoHelper.getPublishTime(ctAdTemplate.photoInfo)) + "发布");
  }

  @Override
  public final void onBind() {
    super.onBind();
    // The adapter must be taken before bindHeader, which uses it.
    this.adapter = ((HorizontalVideoContext) this.callerContext).adapter;
    // The notifier is optional; without it the header is bound only once, here.
    if (((HorizontalVideoContext) this.callerContext).templateChangeNotifier != null) {
      ((HorizontalVideoContext) this.callerContext).templateChangeNotifier.addListener(this.templateChangeListener);
    }
    bindHeader(((HorizontalVideoContext) this.callerContext).mAdTemplate);
  }

  @Override
  public final void onUnbind() {
    super.onUnbind();
    if (((HorizontalVideoContext) this.callerContext).templateChangeNotifier != null) {
      ((HorizontalVideoContext) this.callerContext).templateChangeNotifier.removeListener(this.templateChangeListener);
    }
  }

  // 调试模式下连续按下超过 10 次，将设备 id 与 egid 复制到剪贴板
  private void bindDebugOverlay(View contentView, final CtAdTemplate adTemplate) {
    // Returns early outside debug mode and leaves the debug view untouched.
    if (!DebugConfig.isDebugEnabled()) {
      return;
    }

    View debugView = contentView.findViewById(R.id.ksad_photo_debug_view);
    debugView.setVisibility(View.VISIBLE);
    debugView.setOnTouchListener(new View.OnTouchListener() {
      // The counter belongs to this listener instance, so each debug-mode bind installs a new
      // listener that starts counting from zero.
      int clickCount;

      @Override
      @SuppressLint({"ClickableViewAccessibility"})
      public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN is counted. The 11th press copies the text and resets the
        // counter. Returning false lets the touch reach other handlers.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          this.clickCount++;
          if (this.clickCount > 10) {
            String contentStr = "did:" + DeviceUtils.getDeviceId();
            // The photo id line is added only when a template is given; the copied text always
            // ends with the egid.
            if (adTemplate != null) {
              contentStr = contentStr + "\r\nphotoId:" + PhotoInfoHelper.getPhotoId(CtTemplateHelper.getPhotoInfo(adTemplate));
            }

            ClipboardUtils.copyToClipboard(RelatedHeaderPresenter.this.getContext(), "ksad_debug_deviceId_and_gid", contentStr + "\r\negid:" + GidUtils.getEGid());
            ToastUtils.showToast(RelatedHeaderPresenter.this.getContext(), "hello");
            this.clickCount = 0;
          }
        }
        return false;
      }
    });
  }
}
