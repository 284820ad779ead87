/*
 * Receives 1 when every response parsed, else 0, plus the responses.
 */
package com.evtalio.tower.interfaces;

import org.json.JSONObject;

public interface HttpRequestSuc
{
    void httpRequestSuc(int connectState, JSONObject[] respondData);
}
