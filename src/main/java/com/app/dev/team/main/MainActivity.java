/*
 * Starts the service and finishes in onCreate, so the activity never shows a layout or stays on
 * the back stack. If the service is already running, it only receives another start command.
 */
package com.app.dev.team.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.dev.team.service.MainService;

/**
 * Launcher entry: starts the floating panel and closes at once.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, MainService.class));
        finish();
    }
}
