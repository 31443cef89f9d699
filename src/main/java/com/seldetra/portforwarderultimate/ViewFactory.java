/*
 * Static helpers that build Android widgets and layouts in code. Each returns a new view for the
 * caller to add to a parent. Several set the background alpha to 255 (opaque) or 0 (invisible),
 * and weighted layout params take effect only inside a LinearLayout. No state is kept between
 * calls.
 */
package com.seldetra.portforwarderultimate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class ViewFactory {

    /**
     * Builds a drawable that shows pressedImage while the view is pressed and unpressedImage
     * otherwise.
     */
    public static StateListDrawable stateListDrawable(Drawable unpressedImage, Drawable pressedImage) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // first. The negative attribute means "not pressed".
        states.addState(new int[]{android.R.attr.state_pressed}, pressedImage);
        states.addState(new int[]{-android.R.attr.state_pressed}, unpressedImage);
        return states;
    }

    public static CheckBox createCheckBox(Context context, String label, boolean checked) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(label);
        checkBox.setChecked(checked);
        return checkBox;
    }

    /**
     * Shows value as text, accepts digits only and limits input with PortRangeInputFilter. That
     * filter accepts only numbers from minValue to 999999, and a minValue above that flips the
     * range.
     */
    public static EditText createNumberEditText(Context context, int value, int minValue) {
        EditText editText = new EditText(context);
        editText.setText("" + value);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.getBackground().setAlpha(255);
        // setFilters replaces any filters already set on the EditText.
        editText.setFilters(new InputFilter[]{new PortRangeInputFilter(minValue)});
        return editText;
    }

    public static LinearLayout createLinearLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Builds a vertical pair of an image button and a text label. Both use the same click
     * listener, so tapping either one triggers it.
     */
    public static LinearLayout createImageButtonWithLabel(Context context, String label, int unpressedImage, int pressedImage, View.OnClickListener onClickListener) {
        LinearLayout button_layout = new LinearLayout(context);
        button_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams button_layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button_layout_param.setMargins(0, 0, 0, 0);
        button_layout.setLayoutParams(button_layout_param);
        button_layout.setPadding(0, 0, 0, 0);

        ImageButton imageButtonView = new ImageButton(context);
        // The image button gets the same id, 101, as buttons made by createButton.
        imageButtonView.setId(101);
        LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        imageButtonLayoutParams.setMargins(0, 0, 0, 0);
        imageButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageButtonView.setLayoutParams(imageButtonLayoutParams);
        imageButtonView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Alpha 0 hides the button's own background, so only the pressed or unpressed state image
        // is visible.
        imageButtonView.getBackground().setAlpha(0);

        StateListDrawable imageButtonStates = new StateListDrawable();
        imageButtonStates.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(pressedImage));
        imageButtonStates.addState(new int[]{-android.R.attr.state_pressed}, context.getResources().getDrawable(unpressedImage));

        imageButtonView.setImageDrawable(imageButtonStates);
        imageButtonView.setPadding(0, 0, 0, 0);
        imageButtonView.setOnClickListener(onClickListener);

        TextView buttonLabel = new TextView(context);
        buttonLabel.setText(label);
        buttonLabel.setGravity(Gravity.CENTER);
        buttonLabel.setOnClickListener(onClickListener);
        buttonLabel.setPadding(0, 0, 0, 0);

        button_layout.addView(imageButtonView);
        button_layout.addView(buttonLabel);
        return button_layout;
    }

    public static TextView createTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        return textView;
    }

    public static LinearLayout createHorizontalLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    public static TextView createLargeTextView(Context context, String text) {
        TextView textView = new TextView(context);
        // getTextSize returns pixels while setTextSize(float) takes sp. At scale 1.0, for example,
        // 14 px becomes 18 sp.
        textView.setTextSize(textView.getTextSize() + 4);
        textView.setText(text);
        return textView;
    }

    public static EditText createSingleLineEditText(Context context, String defaultText) {
        EditText editText = new EditText(context);
        // The "" + concatenation turns a null defaultText into the text "null".
        editText.setText("" + defaultText);
        editText.setSingleLine();
        editText.getBackground().setAlpha(255);
        return editText;
    }

    public static LinearLayout createWeightedLayout(Context context) {
        LinearLayout weightedLayout = new LinearLayout(context);
        // A width of 1 with weight 1 lets the layout take its share of the free horizontal space
        // in a LinearLayout parent.
        LinearLayout.LayoutParams weightedParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        weightedParams.setMargins(0, 0, 0, 0);
        weightedLayout.setLayoutParams(weightedParams);
        weightedLayout.setBackgroundColor(Color.BLACK);
        return weightedLayout;
    }

    public static Button createHiddenButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        button.setLayoutParams(buttonParams);
        button.setText("temp");
        button.getBackground().setAlpha(255);
        // INVISIBLE keeps the button's weighted space in the layout, unlike GONE, so its "temp"
        // text is never seen but still takes up room.
        button.setVisibility(View.INVISIBLE);
        return button;
    }

    public static EditText createMultiLineEditText(Context context, String defaultText) {
        EditText editText = new EditText(context);
        editText.setText("" + defaultText);
        // Three lines tall, with text anchored top-left rather than centred.
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setLines(3);
        editText.getBackground().setAlpha(255);
        return editText;
    }

    public static Button createButton(Context context) {
        Button button = new Button(context);
        // Uses id 101 with weight 1 and full width. The caller sets the text and listener.
        button.setId(101);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        button.setLayoutParams(buttonParams);
        button.getBackground().setAlpha(255);
        return button;
    }

    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        return scrollView;
    }
}
