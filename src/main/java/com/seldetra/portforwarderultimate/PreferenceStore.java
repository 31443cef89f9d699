/*
 * Thin wrapper over the private myPrefs SharedPreferences file. Each put opens an editor, writes
 * one key and commits it synchronously, and each get returns the stored value or the given
 * default.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

	SharedPreferences prefs;
	public PreferenceStore (Context context) {
		prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}
	
	public final void putInt (String key, int value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public final void putString (String key, String value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public final void putBoolean (String key, boolean value){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public final int getInt (String key, int def){
		return prefs.getInt(key, def);
	}
	public final String getString (String key, String def){
		// Appending an empty string turns a null result, such as a null default for a missing key,
		// into the text null.
		return prefs.getString(key, def)+"";
	}
	public final boolean getBoolean (String key, boolean def){
		return prefs.getBoolean(key, def);
	}
}
