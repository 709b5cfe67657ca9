/*
 * Collects, depth first, the strings a view tree shows. A TextView adds its text if the text is
 * not empty, and a ViewGroup recurses into its children. Any other view is drawn into a scratch
 * bitmap through a Canvas whose string drawText methods record the text instead of painting it. A
 * view that is not visible, or has zero width, is skipped along with everything inside it.
 */
package com.zalvira.beweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts a view tree shows: those of its text views and those its own views draw.
 */
final class ScreenTexts {

    static List<String> of(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, final List<String> texts) {
        // A zero width is skipped because a bitmap cannot be created with that size.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        } else {
            // The height is raised to at least 1 for the same reason. Text drawn through a
            // drawText method that is not overridden here, such as the char[] one, is not
            // recorded.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                }

                @Override
                public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                    texts.add(text.substring(start, end));
                }

                @Override
                public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                    texts.add(text.subSequence(start, end).toString());
                }
            });
        }
    }
}
