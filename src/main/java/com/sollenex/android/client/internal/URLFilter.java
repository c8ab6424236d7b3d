package com.sollenex.android.client.internal;

import java.io.IOException;
import java.net.URL;

/**
 * Checks URLs for suitability for resolution.
 */
public interface URLFilter {

  /**
   * Returns normally if the {@code url} is permitted.
   *
   * @throws IOException if the URL is not permitted.
   */
  void checkURLPermitted(URL url) throws IOException;
}
