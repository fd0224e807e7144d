/*
 * Runnable that sets each of MainActivity's four password dot images back to the password_gry
 * drawable.
 */
package com.lanbetra.applock_plug_in.activity;

import com.lanbetra.applock_plug_in.R;

final class ResetPasswordIconsTask implements Runnable {
    final MainActivity owner;

    ResetPasswordIconsTask(MainActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        owner.passwordDot1.setImageResource(R.drawable.password_gry);
        owner.passwordDot2.setImageResource(R.drawable.password_gry);
        owner.passwordDot3.setImageResource(R.drawable.password_gry);
        owner.passwordDot4.setImageResource(R.drawable.password_gry);
    }
}
