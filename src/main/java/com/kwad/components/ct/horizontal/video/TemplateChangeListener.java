/*
 * Callback that TemplateChangeNotifier calls with each new template of the page.
 */
package com.kwad.components.ct.horizontal.video;

import com.kwad.components.ct.response.model.CtAdTemplate;

public interface TemplateChangeListener {
  void onTemplateChanged(CtAdTemplate ctAdTemplate);
}
