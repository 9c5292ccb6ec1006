/*
 * Static helpers that each run one fragment operation (add, attach, detach, hide, remove or
 * replace) in its own FragmentTransaction on the given manager, then commit it. Each method sets
 * custom animations first, and only when exactly four animation ids are passed, in the enter,
 * exit, pop-enter, pop-exit order of setCustomAnimations; null or any other count keeps the
 * default animations.
 */
package com.evsavo.project.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * Unlike the other helpers this one takes a plain array, so callers pass an int[] or null
     * rather than a list of ids.
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int container, boolean addToBackStack, int[] animations) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }

        transaction.add(container, fragment);
        if (addToBackStack) {
            // Added with a null name, so a back press pops this transaction and removes the
            // fragment again.
            transaction.addToBackStack(null);
        }
        // commit only schedules the transaction to run later on the main thread, and throws
        // IllegalStateException if the manager's state has already been saved.
        transaction.commit();

    }

    public static void attachFragment(FragmentManager fragmentManager, Fragment fragment, int... animations) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        transaction.attach(fragment);
        transaction.commit();
    }

    public static void detachFragment(FragmentManager fragmentManager, Fragment fragment, int... animations) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        transaction.detach(fragment);
        transaction.commit();
    }

    public static void hideFragment(FragmentManager fragmentManager, Fragment fragment, int... animations) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        transaction.hide(fragment);
        transaction.commit();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment, int... animations) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }
        transaction.remove(fragment);
        transaction.commit();
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int container, boolean addToBackStack, int... animations) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animations != null && animations.length == 4) {
            transaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
        }

        // Removes the fragments currently added to this container before adding the new one.
        transaction.replace(container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
