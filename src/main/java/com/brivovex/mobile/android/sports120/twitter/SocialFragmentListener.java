/*
 * Callbacks a fragment uses to mark a social action as completed or dismissed.
 */
package com.brivovex.mobile.android.sports120.twitter;

public interface SocialFragmentListener {

    void onSocialActionComplete();

    void onSocialActionDismiss();

}
