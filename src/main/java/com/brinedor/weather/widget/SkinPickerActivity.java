/*
 * Opens the system content picker for an image, copies the chosen content into a private file,
 * stores that file's path and tells the widget with CLICK_SKIN, then finishes whatever the result.
 */
package com.brinedor.weather.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick the widget's background with the system's image picker, and keeps a copy.
 */
public class SkinPickerActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // One fixed name, so each pick overwrites the previous copy at the same path.
            File copy = new File(getFilesDir(), "widget_background");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // Reached only after the whole copy has succeeded; on an IOException the stored
                // path stays unchanged.
                PrefsHelper.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", copy.getAbsolutePath());
                WidgetProvider.sendAction(this, WeatherClientService.CLICK_SKIN);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs for cancelled and failed picks too, so the activity never stays on screen.
        finish();
    }
}
