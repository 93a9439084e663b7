/*
 * Lists the application's locations by name and, on a tap, sends the chosen one in a local
 * location_show broadcast marked LIST_SELECTION, then closes. The list is whatever getLocations
 * held at creation, so it is empty if loading had not yet finished. Whichever receiver handles
 * location_show acts on the choice; this activity only sends it.
 */
package com.evtanor.it.mobile.locator.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtanor.it.mobile.locator.core.application.LocatorApplication;
import com.evtanor.it.mobile.locator.core.entity.Location;

import java.util.List;

import base.BaseActivity;
import intent.LocationIntentExtras;

public class LocationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Location> locations = ((LocatorApplication) getApplication()).getLocations();
        ListView listView = new ListView(this);
        // ArrayAdapter shows each item's toString, which for Location is its name.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, locations));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent("com.evtanor.it.mobile.locator.core.location_show");
            // The adapter wraps this same list, so the row position indexes it directly; Location
            // is Serializable, so it fits in the extra.
            intent.putExtra("com.evtanor.it.mobile.locator.intent.location_show_selection", locations.get(position));
            intent.putExtra("com.evtanor.it.mobile.locator.intent.location_show_type", LocationIntentExtras.ShowType.LIST_SELECTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // The broadcast goes through LocalBroadcastManager, so only receivers in this process
            // get it.
            finish();
        });
        setContentView(listView);
    }
}
