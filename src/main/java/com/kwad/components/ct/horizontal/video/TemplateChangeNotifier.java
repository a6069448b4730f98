package com.kwad.components.ct.horizontal.video;

import com.kwad.components.ct.response.model.CtAdTemplate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page that owns the related list tells it a new template, and it passes that on to each
 * listener. A listener may remove itself while it is told.
 */
public final class TemplateChangeNotifier {
  private final List<TemplateChangeListener> listeners = new CopyOnWriteArrayList<>();

  public void addListener(TemplateChangeListener listener) {
    listeners.add(listener);
  }

  public void removeListener(TemplateChangeListener listener) {
    listeners.remove(listener);
  }

  public void notifyTemplateChanged(CtAdTemplate ctAdTemplate) {
    for (TemplateChangeListener listener : listeners) {
      listener.onTemplateChanged(ctAdTemplate);
    }
  }
}
