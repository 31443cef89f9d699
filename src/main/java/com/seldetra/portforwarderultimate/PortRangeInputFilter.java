package com.seldetra.portforwarderultimate;

import android.text.InputFilter;
import android.text.Spanned;

public final class PortRangeInputFilter implements InputFilter {
    private int min;
    private int max;

    /**
     * The upper bound is fixed at 999999. If minValue is larger, the check swaps the bounds.
     */
    public PortRangeInputFilter(int minValue) {
        min = minValue;
        max = 999999;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The current text with the new input appended
        String newVal = dest.toString() + source.toString();

        try {
            // Deletions pass an empty source, so the old text is checked. Empty or non-numeric
            // text rejects the edit; "" drops the input and null keeps it.
            int input = Integer.parseInt(newVal);
            boolean isInRange;

            if (max > min)
                isInRange = (input >= min && input <= max);
            else
                isInRange = (input >= max && input <= min);

            if (isInRange)
                return null;
        } catch (NumberFormatException nfe) { }

        return "";
    }
}
