/*
 * Shows the installed app's version name on an information screen, prefixed with "V" and read from
 * the package manager for this app's own package.
 */
package com.briverix.reading.activity.my;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.briverix.reading.R;

public class InformationActivity  extends Activity {
    private TextView app_version_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        app_version_name=(TextView)findViewById(R.id.app_version_name);
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            app_version_name.setText("V"+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
