package com.quatarel.smartsante.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

public class DecimalFilter extends DigitsKeyListener {
    private int digits = 2;

    public DecimalFilter() {
        super(false, true);
    }

    public void setDigits(int d) {
        digits = d;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);

        //
        // if changed, replace the source
        //
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;

        //
        // if deleting, source is empty
        // and deleting can't break anything
        //
        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        //
        // Find the position of the decimal
        //
        for (int i = 0; i < dstart; i++) {
            if (dest.charAt(i) == '.') {
                //
                // being here means, that a number has
                // been inserted after the dot
                // check if the amount of decimal will be too much
                // if the '.' is after the cursor, it can be deleted
                // when pasting a number we can overwrite the .
                // so a search is needed...
                //
                return (dlen - (i + 1) + len > digits) ?
                        "" :
                        new SpannableStringBuilder(source, start, end);
            }
        }

        for (int i = start; i < end; ++i) {
            if (source.charAt(i) == '.') {
                //
                // being here means, dot has been inserted
                // check if the amount of decimals will be too much
                //
                if ((dlen - dend) + (end - (i + 1)) > digits) {
                    return "";
                } else {
                    break;
                }
            }
        }

        return new SpannableStringBuilder(source, start, end);
    }
}
