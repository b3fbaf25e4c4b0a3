/*
 * Shows the forum settings screen for one module and keeps its signature under a key that includes
 * the module id. onCreate reads the module id before inflating the preferences. It then renames
 * the signature preference's key and reloads its text from that key, so each module keeps its own
 * signature. The theme is reapplied on resume and on configuration changes.
 */
package com.wellaren.forum.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ErrorLogger;
import com.wellaren.helper.ThemeHelper;
import com.daily.medical.information.R;
import com.github.machinarius.preferencefragment.PreferenceFragment;

public final class ForumProfileSettingsFragment extends PreferenceFragment {
	protected long moduleId;
	private EditTextPreference signaturePref;
	private ApplicationContext context;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeHelper.apply(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = (ApplicationContext) getActivity().getApplicationContext();
		try {
			Bundle args = getArguments();
			// Without ARG_MODULE_ID the activity is closed; with no arguments at all, moduleId
			// stays 0 and the screen still loads.
			if (args != null) {
				if (args.containsKey("ARG_MODULE_ID")) {
					moduleId = args.getLong("ARG_MODULE_ID");
				} else {
					getActivity().finish();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.forum_settings);

		signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// For example, module 7 stores its signature under FORUM_SETTINGS_SIGNATURE_7.
		signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		// The text was read under the plain key when inflated; show the one kept under the module's key.
		signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
	}

	@Override
	public void onResume() {
		ThemeHelper.apply(getActivity());
		super.onResume();
	}
}
