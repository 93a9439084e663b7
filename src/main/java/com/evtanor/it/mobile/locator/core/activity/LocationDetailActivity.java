/*
 * Shows one location from a serializable intent extra as a plain text view: name, address and, if
 * a distance was set before it was sent, that distance in kilometres.
 */
package com.evtanor.it.mobile.locator.core.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evtanor.it.mobile.locator.core.entity.Location;

import base.BaseActivity;

public class LocationDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Location location = (Location) getIntent().getSerializableExtra("com.evtanor.it.mobile.locator.intent.location_show_selection");
        TextView textView = new TextView(this);
        // Distance is a serialized field, so a value set by the sender arrives here; when none was
        // set, only the two lines appear.
        textView.setText(location.withDistance(location.getName() + "\n" + location.getAddress()));
        setContentView(textView);
    }
}
