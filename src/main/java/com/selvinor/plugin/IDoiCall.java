/*
 * Callbacks that DoiWeb invokes on the UI thread: plain event ids, web-page events with a params
 * string, and a user id for attribution.
 */
package com.selvinor.plugin;

public interface IDoiCall {
    void OnCallUnity(String eventId);
    void JsCallUnity(String eventId, String params);

    void SetAfUserId(String id);
}
