/*
 * Callbacks for editing packages by position, replacing the whole list, and opening package
 * picking for a text field.
 */
package com.bb.vtc.handler;

import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;

public interface IPackageChangeHandler {

	void addEmptyPackage(int position);
	
	void removePackage(int position);
	
	void replacePackage(int position, JSONObject virtualPackage);

	void updatePackageList(List<JSONObject> packages);
	
	void showPickPackage(EditText editText);
}
