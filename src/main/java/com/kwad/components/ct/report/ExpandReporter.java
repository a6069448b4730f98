package com.kwad.components.ct.report;

import android.util.Log;

import com.kwad.components.ct.response.helper.CtTemplateHelper;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.sdk.core.response.helper.PhotoInfoHelper;

/**
 * Stand-in: the SDK's report server is not rebuilt here. Each report is written to the Android log
 * under the tag ExpandReporter as "expand photoId=..." or "collapse photoId=...".
 */
public final class ExpandReporter {
  private static final ExpandReporter INSTANCE = new ExpandReporter();

  public static ExpandReporter getInstance() {
    return INSTANCE;
  }

  public void reportExpand(CtAdTemplate ctAdTemplate) {
    report("expand", ctAdTemplate);
  }

  public void reportCollapse(CtAdTemplate ctAdTemplate) {
    report("collapse", ctAdTemplate);
  }

  private void report(String action, CtAdTemplate ctAdTemplate) {
    Log.i("ExpandReporter", action + " photoId=" + PhotoInfoHelper.getPhotoId(CtTemplateHelper.getPhotoInfo(ctAdTemplate)));
  }
}
