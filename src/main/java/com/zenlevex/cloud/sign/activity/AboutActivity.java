/*
 * Shows the About screen: the shared page setup inflates the layout and sets the title, then a
 * fixed version string is displayed.
 */
package com.zenlevex.cloud.sign.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class AboutActivity extends BaseActivity {

    @Bind(R.id.app_about_version) TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, R.layout.activity_about,
                getString(R.string.app_ui_title_about));
        // Runs after initPage so the layout exists when the label is looked up.
        ButterKnife.bind(this);

        String versionName = "V3.2.2";
        versionText.setText(versionName);
    }

}
