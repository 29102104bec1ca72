/*
 * Builds the starting screen in code. It passes no UI and layout 0, so BaseView inflates nothing,
 * then sets the background colour and adds the logo centred at its natural size.
 */
package com.solmetro.gd.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import com.solmetro.gd.R;
import com.solmetro.gd.ui.base_ui.BaseView;
import com.solmetro.gd.ui_control.UiController;

/**
 * The logo on the SDK's background, until the first screen comes.
 */
public final class StartingWindowView extends BaseView {

    public StartingWindowView(Context context, UiController controller) {
        super(context, controller, null, 0);
        setBackgroundResource(R.color.bbd_common_background_color);
        ImageView logo = new ImageView(context);
        logo.setImageResource(R.drawable.bbd_logo);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
