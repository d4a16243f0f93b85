// Stand-in for com.prisario.privacy.PrivacyPolicyActivity from the maker's privacy-policy consent
// library (not available): the screen showing the policy from the settings.
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import photo.view.hd.gallery.R;

/** Shows the privacy policy text under a title bar, in the config's colors. */
public class PrivacyPolicyActivity extends Activity {
    /** The config handed over by start(); drawables cannot travel in an Intent. */
    private static PrivacyPolicyConfig pendingConfig;

    public static void start(Activity activity, PrivacyPolicyConfig config) {
        pendingConfig = config;
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyPolicyConfig config = pendingConfig != null ? pendingConfig : new PrivacyPolicyConfig();
        if (config.getFileName() == null) {
            config.setFileName("AppPrivacy.txt");
        }
        int padding = dp(16);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (config.getBackground() != null) {
            root.setBackground(config.getBackground());
        }

        TextView title = new TextView(this);
        title.setId(R.id.privacy_title);
        title.setText(config.getTitle() != null ? config.getTitle() : getString(R.string.lib_privacy_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(padding, padding, padding, padding);
        if (config.getTitleColor() != 0) {
            title.setTextColor(config.getTitleColor());
        }
        if (config.getToolbarBackground() != null) {
            title.setBackground(config.getToolbarBackground());
        }
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (config.getDividerColor() != 0) {
            View divider = new View(this);
            divider.setBackgroundColor(config.getDividerColor());
            root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        text.setId(R.id.privacy_text);
        text.setPadding(padding, padding, padding, padding);
        PrivacyPolicyHelper.bindPolicyText(text, config, 0);
        scroll.addView(text);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
