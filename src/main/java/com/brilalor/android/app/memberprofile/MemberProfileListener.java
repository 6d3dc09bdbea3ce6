/*
 * Declares two callbacks, each handed a MemberProfile: one for a load and one for an update.
 */
package com.brilalor.android.app.memberprofile;

interface MemberProfileListener {

    void onProfileUpdated(MemberProfile profile);

    void onProfileLoaded(MemberProfile profile);

}
