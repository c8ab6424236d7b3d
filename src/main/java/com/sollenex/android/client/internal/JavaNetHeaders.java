/*
 * Converts OkHttp Headers into the map shape that HttpURLConnection returns for its header fields.
 * Field names are compared case-insensitively, every value for a name is gathered in arrival
 * order, and the lists and the map are all unmodifiable.
 */
package com.sollenex.android.client.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

public final class JavaNetHeaders {

  private JavaNetHeaders() {
  }

  public static Map<String, List<String>> toMultimap(Headers headers, String valueForNullKey) {
    Map<String, List<String>> result = new TreeMap<>(FIELD_NAME_COMPARATOR);
    for (int i = 0, size = headers.size(); i < size; i++) {
      String fieldName = headers.name(i);
      String value = headers.value(i);

      List<String> allValues = new ArrayList<>();
      // Each repeat copies the earlier values into a new list. With "Set-Cookie: a" followed by
      // "set-cookie: b", the entry keeps the first spelling as its key and holds [a, b].
      List<String> otherValues = result.get(fieldName);
      if (otherValues != null) {
        allValues.addAll(otherValues);
      }
      allValues.add(value);
      result.put(fieldName, Collections.unmodifiableList(allValues));
    }

    // The HTTP protocol's status line is not a header. HttpURLConnection sometimes exposes it as if
    // its the header with a null name.
    if (valueForNullKey != null) {
      result.put(null, Collections.unmodifiableList(Collections.singletonList(valueForNullKey)));
    }

    return Collections.unmodifiableMap(result);
  }

  /**
   * Returns an immutable case-insensitive comparator for field names.
   */
  private static final Comparator<String> FIELD_NAME_COMPARATOR = new Comparator<String>() {
    @Override public int compare(String a, String b) {
      // Null sorts before any name, so the status-line entry under the null key can sit in the
      // TreeMap.
      if (a == b) {
        return 0;
      } else if (a == null) {
        return -1;
      } else if (b == null) {
        return 1;
      } else {
        return String.CASE_INSENSITIVE_ORDER.compare(a, b);
      }
    }
  };
}
