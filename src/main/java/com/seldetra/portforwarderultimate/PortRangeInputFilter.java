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
        // The text as it is after the edit: the input replaces dest's range dstart to dend
        String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());

        try {
            // Empty or non-numeric text rejects the input; "" drops the input and null keeps it
            // (a deletion has no input to drop, so it always goes through).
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
