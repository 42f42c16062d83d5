/*
 * Names in-flight cancelable jobs; callbacks track on construction and untrack when done.
 */
package ee.quavodex.image.request;

import ee.quavodex.dto.Cancelable;

public interface RequestTracker {

    public Cancelable track(Cancelable job, String name);

    public void untrack(String name);
}
