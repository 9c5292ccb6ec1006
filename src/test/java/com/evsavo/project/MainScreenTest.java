/*
 * Opens the menu from each screen's left action layout, picks an item, and checks which fragment
 * is shown and which menu tag is visible. A run started on the home screen must keep counting
 * while other screens show. The menu's ImageSwitcher must rotate pictures while the menu is up and
 * stop once the activity is destroyed.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evsavo.project.ui.MainActivity;
import com.evsavo.project.ui.fragment.HomeFragment;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.ui.fragment.TakePhotoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The home screen, the menu with its rotating pictures, switching screens */
public class MainScreenTest extends AppTest {

    @Test
    public void menuSwitchesScreensWhileTheHomeRunGoesOn() throws Exception {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        View menu = main.findViewById(R.id.main_menu);
        Fragment home = fragment(main, HomeFragment.class);
        // The run is started first so its elapsed label can be seen changing later from another
        // screen.
        main.findViewById(R.id.main_start_time_btn).performClick();
        openMenu(home);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ImageSwitcher pictures = main.findViewById(R.id.imageSwitcher_menu);
        // Up to 8 s are allowed for the first picture change.
        runUntil("the pictures to rotate", 8, () -> rotated(pictures));

        main.findViewById(R.id.menu_takePhone).performClick();
        run(0.2);
        // Choosing an item closes the menu and hides, not removes, the home fragment.
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(home.isHidden());
        assertTrue(fragment(main, TakePhotoFragment.class).isVisible());
        openMenu(fragment(main, TakePhotoFragment.class));
        main.findViewById(R.id.menu_set).performClick();
        run(0.2);
        assertFalse(fragment(main, TakePhotoFragment.class).isVisible());
        assertTrue(fragment(main, SetFragment.class).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tag_menu_set).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tag_menu_home).getVisibility());
        String elapsed = text(main, R.id.main_cur_time);
        // The elapsed label changing while the settings screen shows proves the home run keeps
        // going.
        runUntil("the home run to go on", 3, () -> !text(main, R.id.main_cur_time).equals(elapsed));

        openMenu(fragment(main, SetFragment.class));
        main.findViewById(R.id.menu_home).performClick();
        run(0.2);
        assertTrue(home.isVisible());
        assertEquals(View.GONE, menu.getVisibility());
        // Back on home the button still says Stop, so the run was never ended.
        assertEquals("Stop", text(main, R.id.main_start_time_btn));

        List<Drawable> shown = drawables(pictures);
        started.pause().stop().destroy();
        // 5.5 s after the activity is destroyed, the pictures must be unchanged.
        run(5.5);
        assertEquals("no rotation once the menu is gone", shown, drawables(pictures));
    }

    private static List<Drawable> drawables(ImageSwitcher pictures) {
        List<Drawable> drawables = new ArrayList<>();
        for (int i = 0; i < pictures.getChildCount(); i++) {
            drawables.add(((ImageView) pictures.getChildAt(i)).getDrawable());
        }
        return drawables;
    }

    private static void openMenu(Fragment screen) {
        // Each screen has its own menu button in its own view.
        screen.getView().findViewById(R.id.action_left_layout).performClick();
    }

    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type, or null if none is added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** a later picture in any child: Robolectric's ViewAnimator shadow keeps its own shown child */
    private static boolean rotated(ImageSwitcher pictures) {
        for (int i = 0; i < pictures.getChildCount(); i++) {
            Drawable d = ((ImageView) pictures.getChildAt(i)).getDrawable();
            // Any child whose picture was made from another resource than menu_photo_0 counts as
            // rotated.
            if (d != null && shadowOf(d).getCreatedFromResId() != R.drawable.menu_photo_0) {
                return true;
            }
        }
        return false;
    }
}
