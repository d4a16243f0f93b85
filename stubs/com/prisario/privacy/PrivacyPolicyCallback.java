// Stand-in for com.prisario.privacy.PrivacyPolicyCallback from the maker's privacy-policy consent
// library (not available).
package com.prisario.privacy;

/** Supplies the policy dialog's settings and hears when the user agrees. */
public interface PrivacyPolicyCallback {
    PrivacyPolicyConfig getConfig();

    void onAgreed();
}
