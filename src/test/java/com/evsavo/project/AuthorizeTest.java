/*
 * Opens the authorize page from the settings screen and checks that tapping each account's check
 * switches its label between "Not authorized" and "Authorized". The first taps on both accounts
 * get 0.2 s of run time before the labels are read. The later Facebook tap is checked without
 * running the looper at all.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProgressDialog;

/** Authorize and revoke the Facebook and Twitter accounts */
public class AuthorizeTest extends AppTest {

    @Test
    public void turnsAccountsOnAndOff() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onMenuSelect(R.id.menu_set);
        // Lets the switch to the settings screen settle before its authorize item is clicked.
        run(0.2);
        main.findViewById(R.id.set_authorize_item).performClick();
        ItemActivity item = next(main, ItemActivity.class);
        assertEquals("Not authorized", text(item, R.id.authorize_facebook_text));
        item.findViewById(R.id.authorize_facebook_check).performClick();
        item.findViewById(R.id.authorize_twitter_check).performClick();
        run(0.2);
        // A progress dialog must have been created by the taps, or getLatestDialog gives null
        // here; it also has to be closed again within the 0.2 s.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Authorized", text(item, R.id.authorize_facebook_text));
        assertEquals("Authorized", text(item, R.id.authorize_twitter_text));

        item.findViewById(R.id.authorize_facebook_check).performClick();
        assertEquals("Not authorized", text(item, R.id.authorize_facebook_text));
    }
}
