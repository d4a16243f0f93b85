// Stand-in for com.prisario.privacy.PrivacyPolicyHelper from the maker's privacy-policy consent
// library (not available): the consent dialog shown before first use.
package com.prisario.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import photo.view.hd.gallery.R;

/**
 * Asks for consent to the privacy policy once: the answer is kept in SharedPreferences and the
 * dialog is not needed again after the user agreed.
 */
public class PrivacyPolicyHelper {
    private static final String PREFS = "privacy_policy";
    private static final String KEY_AGREED = "agreed";

    /** True until the user has agreed to the policy. */
    public static boolean isPolicyRequired(Activity activity) {
        return !prefs(activity).getBoolean(KEY_AGREED, false);
    }

    /**
     * Shows the policy text (the config's asset, then the link to its online copy) with Agree
     * and Disagree buttons; the dialog cannot be dismissed otherwise. Agree stores the consent,
     * closes the dialog and calls callback.onAgreed(). Disagree closes the dialog and, with
     * exitOnDisagree, finishes the activity.
     *
     * @param accentColor color of the Agree button, and of links when the config sets none
     */
    public static void showPolicy(final Activity activity, final boolean exitOnDisagree, int accentColor, final PrivacyPolicyCallback callback) {
        PrivacyPolicyConfig config = callback.getConfig();
        View view = LayoutInflater.from(activity).inflate(R.layout.privacy_policy_dialog, null);

        TextView titleView = view.findViewById(R.id.privacy_title);
        if (config.getTitle() != null) {
            titleView.setText(config.getTitle());
        }
        if (config.getTitleColor() != 0) {
            titleView.setTextColor(config.getTitleColor());
        }

        TextView textView = view.findViewById(R.id.privacy_text);
        bindPolicyText(textView, config, accentColor);
        // the text scrolls inside half the screen height, so the buttons stay visible
        View scroll = view.findViewById(R.id.privacy_scroll);
        scroll.getLayoutParams().height = activity.getResources().getDisplayMetrics().heightPixels / 2;

        TextView agree = view.findViewById(R.id.privacy_agree);
        TextView disagree = view.findViewById(R.id.privacy_disagree);
        agree.setTextColor(accentColor);
        if (config.getButtonColor() != 0) {
            disagree.setTextColor(config.getButtonColor());
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        if (config.getBackground() != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(config.getBackground());
        }
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs(activity).edit().putBoolean(KEY_AGREED, true).apply();
                dialog.dismiss();
                callback.onAgreed();
            }
        });
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitOnDisagree) {
                    activity.finish();
                }
            }
        });
        dialog.show();
    }

    /** Puts the policy text into textView in the config's colors; links open in a browser on tap. */
    static void bindPolicyText(TextView textView, PrivacyPolicyConfig config, int fallbackLinkColor) {
        Context context = textView.getContext();
        StringBuilder text = new StringBuilder(readAsset(context, config.getFileName()));
        if (config.getUrl() != null) {
            text.append("\n\n").append(context.getString(R.string.lib_privacy_online, config.getUrl()));
        }
        textView.setText(text.toString());
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        if (config.getTextColor() != 0) {
            textView.setTextColor(config.getTextColor());
        }
        int linkColor = config.getLinkColor() != 0 ? config.getLinkColor() : fallbackLinkColor;
        if (linkColor != 0) {
            textView.setLinkTextColor(linkColor);
        }
    }

    /** The asset's text, or "" when there is none. */
    private static String readAsset(Context context, String fileName) {
        if (fileName == null) {
            return "";
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
