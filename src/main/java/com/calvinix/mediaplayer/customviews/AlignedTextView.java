/*
 * Draws the text's wrapped lines by hand so that answer lines can be indented. onDraw skips the
 * TextView drawing: it cuts the text at each layout line end, decides for each line whether to
 * prefix five spaces, and draws each string at x 0 on that line's baseline.
 */
package com.calvinix.mediaplayer.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class AlignedTextView extends TextView {

    Rect rect = new Rect();

    public AlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        workAroundForDenealianCursive(canvas);
    }

    private void workAroundForDenealianCursive(Canvas canvas) {
        ArrayList<String> lines = new ArrayList<String>();
        ArrayList<String> newLines = new ArrayList<String>();

        String text = getText().toString();
        Layout layout = getLayout();
        int count = getLineCount();

        int start = 0;
        // Stays set from line to line until a Q: line clears it.
        boolean spaceBeAdded = false;
        String nwText;
        for (int i = 0; i < count; i++) {

            // Temporary holds the last line
            String temp;

            int end = layout.getLineEnd(i);

            lines.add(text.substring(start, end));

            // IMPORTANT: update position
            start = end;

            temp = lines.get(i);
            // Needs i of at least 3, line i-2 to be exactly a newline, and the previously emitted
            // line, indent included, to start with A:.
            if ((i - 2 > 0) && (lines.get(i - 2).equalsIgnoreCase("\n"))
                    && (newLines.get(i - 1).startsWith("A:"))) {
                spaceBeAdded = true;
            }

            // Needs i of at least 2 and the previously emitted line to contain a newline.
            if ((temp.startsWith("Q:")) && temp.contains("\n")
                    && ((i - 1 > 0) && (newLines.get(i - 1).contains("\n")))) {
                spaceBeAdded = false;
            }

            if (spaceBeAdded) {
                nwText = "     " + temp + " ";
            } else {
                nwText = temp + " ";
            }

            newLines.add(nwText);
        }

        Paint mPaint = getPaint();
        int i = 0;
        for (String newLine : newLines) {
            // getLineBounds returns the baseline y and fills rect, which is not read.
            canvas.drawText(newLine, 0, getLineBounds(i, rect), mPaint);
            i++;
        }

    }

}
