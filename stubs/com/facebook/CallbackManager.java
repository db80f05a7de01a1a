// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). It hands the
// Facebook app's answers that reach onActivityResult to the callback registered for their request
// code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
