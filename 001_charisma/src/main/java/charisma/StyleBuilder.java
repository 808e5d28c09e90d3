/*
 * Collects style fragments, reduces each to bare declaration text, and merges them in build
 * through CssParser.parseStyle into one map written back as "key:value" pairs joined by ";".
 */
package charisma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StyleBuilder {
  private static final String STYLE_KEY = "style";

  private List values = new ArrayList();

  public StyleBuilder(String value) {
    values.add(normalize(value));
  }

  public String build() {
    HashMap map = new HashMap();
    int size = values.size();
    for (int i = 0; i < size; i++) {
      String val = (String) values.get(i);
      try {
        // Fragments are parsed into one shared map in the order they were added; an exception from
        // one fragment is discarded and the others still parse.
        CssParser.parseStyle(val, map, true);
      } catch (Exception e) {
      }
    }
    // HashMap iteration order is not fixed, so the order of properties in the output can vary.
    Iterator it = map.keySet().iterator();
    StringBuffer sb = new StringBuffer();
    while (it.hasNext()) {
      String key = (String) it.next();
      String value = (String) map.get(key);
      if (sb.length() > 0) {
        sb.append(";");
      }
      sb.append(key).append(":").append(value);
    }
    return sb.toString();
  }

  public void add(String value) {
    values.add(normalize(value));
  }

  private String normalize(String v) {
    // Example: style="color:red" is cut after the first "=", then the outer quotes are stripped,
    // giving color:red.
    int p = v.indexOf("=");
    if (p != -1) {
      v = v.substring(p + 1).trim();
    }
    if (v.startsWith("\"") || v.startsWith("'")) {
      v = v.substring(1).trim();
    }
    if (v.endsWith("\"") || v.endsWith("'")) {
      v = v.substring(0, v.length() - 1);
    }
    return v;
  }
}
