// Stand-in for com.prisario.privacy.PrivacyPolicyConfig from the maker's privacy-policy consent
// library (not available).
package com.prisario.privacy;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * What the policy screens show and how: the asset holding the policy text, the address of the
 * online copy, the title and the colors. A color of 0 and a null drawable keep the default look.
 */
public class PrivacyPolicyConfig {
    private String fileName;
    private String url;
    private String title;
    private Drawable background;
    private Drawable toolbarBackground;
    private int titleColor;
    private int buttonColor;
    private int textColor;
    private int linkColor;
    private int dividerColor;

    /** Name of the plain-text asset holding the policy. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Address of the online copy of the policy, shown as a link under the text. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Same as setBackground with a plain color. */
    public void setBackgroundColor(int color) {
        this.background = new ColorDrawable(color);
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }

    public void setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    /** Color of the policy text. */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }
}
