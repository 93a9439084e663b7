package com.evtanor.it.mobile.locator.core.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evtanor.it.mobile.locator.core.entity.Location;

import java.util.Locale;

import base.BaseActivity;

public class LocationDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Location location = (Location) getIntent().getSerializableExtra("com.evtanor.it.mobile.locator.intent.location_show_selection");
        String text = location.getName() + "\n" + location.getAddress();
        if (location.getDistance() != null) {
            text += "\n" + String.format(Locale.US, "%.1f km", location.getDistance() / 1000);
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        setContentView(textView);
    }
}
