// Stand-in for play-services-oss-licenses (see README): shows res/raw/third_party_licenses.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Scanner;

public class OssLicensesMenuActivity extends Activity {

    private static String activityTitle;

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activityTitle);
        // Shows the whole raw resource as one text, not the SDK's list of libraries.
        int id = getResources().getIdentifier("third_party_licenses", "raw", getPackageName());
        TextView textView = new TextView(this);
        textView.setText(new Scanner(getResources().openRawResource(id)).useDelimiter("\\A").next());
        setContentView(textView);
    }
}
