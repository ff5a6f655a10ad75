/*
 * Static helpers shared by the tests: a reset of process-wide state to run before each test, and
 * depth-first searches of a view tree.
 */
package com.elvafen.factbook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ValueAnimator;
import com.elvafen.factbook.singleton.ProtoBook;

import java.lang.reflect.Field;

/**
 * Helpers of the tests.
 */
class TestSupport {

    /**
     * What an earlier test left in static state, which a new process would not have: the built
     * book (the next getInstance(Context) builds it again and stores its settings in the
     * preferences of this test's application) and the running animations, whose frame messages
     * the host dropped with the earlier test's looper queue.
     */
    static void freshStart() throws Exception {
        // The singleton's private static field is cleared by reflection; a static field takes null
        // as the target object.
        Field instance = ProtoBook.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ValueAnimator.clearAllAnimations();
    }

    /** The first view of that type below root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, with root tested before its children, so the first match in child order
        // wins.
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The TextView below root that shows text, or null. */
    static TextView findText(View root, String text) {
        // Matches the whole shown text exactly and case-sensitively; text itself must not be null,
        // as equals is called on it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
