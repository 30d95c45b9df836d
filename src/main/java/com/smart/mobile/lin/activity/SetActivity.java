/*
 * Builds the settings screen from the settings XML and adds one path field per photo key. It then
 * starts the lock service and asks for the permissions the lock screen needs. Values typed here
 * are saved to the default shared preferences that PrefHelper reads.
 */
package com.smart.mobile.lin.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.Settings;

import com.smart.mobile.lin.keypad.lock.screen.password.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.utils.PhotoKeys;

/**
 * The settings screen. Opening it starts the lock service.
 */
public class SetActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // The settings XML must hold a category with this key, or adding the fields fails.
        PreferenceCategory photos = (PreferenceCategory) findPreference("key_photos");
        for (int i = 0; i < PhotoKeys.PATH_KEYS.length; i++) {
            EditTextPreference path = new EditTextPreference(this);
            // Index i is the digit whose key shows this photo, because ShapeView looks up the path
            // using its digit as the index.
            path.setKey(PhotoKeys.PATH_KEYS[i]);
            path.setTitle("Photo file for " + i);
            photos.addPreference(path);
        }
        // Every visit starts the service again, but its start method acts only the first time.
        startService(new Intent(this, KeyguardManagerService.class));
        // The lock screen reads the call state, opens the torch and the photo files, and switches
        // Bluetooth.
        requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT }, 0);
        // The lock window is an application overlay, which cannot be added without this grant, so
        // the user is sent to the system screen to give it.
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }
}
