package com.zensatia.wenconv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds the first shown view in a view tree that shows the given text. */
final class ViewFind {
    private ViewFind() {
    }

    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
