/*
 * Depth-first search of a view tree for a text view of a given class whose text matches exactly; a
 * parent is checked before its children, and the first match in child order wins.
 */
package com.mivevik.videoediting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds views in a view tree, for the tests and the start.
 */
public final class TestViews {

    private TestViews() {
    }

    /**
     * The first view of the given type below root (root included) whose text is text, or null.
     */
    public static <T extends TextView> T findByText(View root, Class<T> type, String text) {
        // isInstance guards the cast, and contentEquals compares characters only; visibility is
        // not checked, so hidden views match too.
        if (type.isInstance(root) && text.contentEquals(((TextView) root).getText())) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findByText(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
