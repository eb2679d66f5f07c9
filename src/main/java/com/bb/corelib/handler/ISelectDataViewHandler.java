/*
 * Single callback given the selected JSON item and its index.
 */
package com.bb.corelib.handler;

import org.json.JSONObject;

public interface ISelectDataViewHandler {
    void onSelectItem(JSONObject data, int index);
}
