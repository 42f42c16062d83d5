/*
 * String helpers that tolerate null: containment checks and case-insensitive comparisons lowercase
 * with the English locale, so results do not depend on the device locale, and empty or null inputs
 * give false or pass through unchanged.
 */
package app.util2;

import android.text.TextUtils;

import app.util.UiUtils;

import ee.syrenor.base.dto.RetrofitError;

import java.util.ArrayList;
import java.util.Locale;

public class Strings {

  public static void appendField(StringBuilder sb, String name, String value) {
    UiUtils.companion.appendWithSeparator(sb, name, value);
  }

  /**
   * Unlike String.contains, an empty contained string gives false here.
   */
  public static final boolean containsText(String s, String contained) {
    return !TextUtils.isEmpty(s) && !TextUtils.isEmpty(contained) && s.contains(contained);
  }

  public static final boolean containsIgnoreCase(String text, String containedText) {
    return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(containedText)
        && text.toLowerCase(Locale.ENGLISH).contains(containedText.toLowerCase(Locale.ENGLISH));
  }

  /**
   * Matches whole items, not substrings: it is true only if some item equals containedItem after
   * English lowercasing, and null items never match.
   */
  public static boolean containsNormalized(String[] items, String containedItem) {
    if (TextUtils.isEmpty(containedItem)) {
      return false;
    }

    if (items == null || items.length == 0) {
      return false;
    }

    for (String item : items) {
      if (TextUtils.equals(toLowerEnglish(item), toLowerEnglish(containedItem))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Two nulls count as equal, but null and an empty string do not, since neither check treats them
   * as the same.
   */
  public static boolean equalsIgnoreCase(String s1, String s2) {
    if (TextUtils.equals(s1, s2)) {
      return true;
    }

    if (TextUtils.isEmpty(s1) || TextUtils.isEmpty(s2)) {
      return false;
    }

    return TextUtils.equals(s1.toLowerCase(Locale.ENGLISH), s2.toLowerCase(Locale.ENGLISH));
  }

  /**
   * Reading consumes the one-shot error body; any failure while reading is swallowed and gives
   * null.
   */
  public static String getErrorBody(RetrofitError retrofitError) {
    if (retrofitError != null) {
      if (retrofitError.getResponse() != null && retrofitError.getResponse().errorBody() != null) {
        try {
          return retrofitError.getResponse().errorBody().string();
        } catch (Exception unused) {
        }
      }
    }
    return null;
  }

  public static String sizeOrZero(ArrayList<?> ar) {
    return ar != null ? String.valueOf(ar.size()) : "0";
  }

  public static String toLowerEnglish(String param) {
    return toLowerCase(param, Locale.ENGLISH);
  }

  /**
   * Null or empty text, or a null locale, returns the input unchanged.
   */
  public static String toLowerCase(String param, Locale locale) {
    if (!TextUtils.isEmpty(param) && locale != null) {
      param = param.toLowerCase(locale);
    }
    return param;
  }

  public static String trimSafely(String param) {
    return TextUtils.isEmpty(param) ? param : param.trim();
  }

}
