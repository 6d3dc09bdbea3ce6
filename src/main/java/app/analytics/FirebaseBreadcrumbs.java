/*
 * Converts analytics events into JSON strings and forwards each one, prefixed with "$A$:", to the
 * object stored by a. Events that reach k before a has run are dropped, and a JSONException is
 * logged rather than thrown.
 */
package app.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseBreadcrumbs implements u7.b_2, v7.b_2 {

  private v7.a_2 sink;

  /**
   * Builds an object with "name" and a nested "parameters" object that holds every bundle key with
   * its raw value. For example, event login with method=email gives name login and parameters
   * {method: email}.
   */
  private static String eventToJson(String name, Bundle params) throws JSONException {
    JSONObject eventObj = new JSONObject();
    JSONObject paramsObj = new JSONObject();

    for (String key : params.keySet()) {
      Object value = params.get(key);

      paramsObj.put(key, value);
    }

    eventObj.put("name", name);
    eventObj.put("parameters", paramsObj);

    return eventObj.toString();
  }

  @Override
  public void a(v7.a_2 breadcrumbSink) {
    this.sink = breadcrumbSink;

    t7.f_2.f().b("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void k(String name, Bundle params) {
    if (sink != null) {
      try {
        // Analytics events are passed on as breadcrumbs with the "$A$:" prefix
        sink.a("$A$:" + eventToJson(name, params));
      } catch (JSONException e) {
        t7.f_2.f().k("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
