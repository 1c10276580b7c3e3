package com.apps.ondemand.app.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.data.models.ScheduleJobModel;

/**
 * Map marker for one scheduled job: a label with the job's service name above the drop-off pin.
 * HomeFragment draws it into a bitmap, so it is measured and drawn but never attached. The pin
 * gives it a size even when the label is empty.
 */
public class JobMarkerView extends LinearLayout {

    public JobMarkerView(Context context, ScheduleJobModel model) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        TextView label = new TextView(context);
        label.setText(model.getServiceName());
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        label.setPadding(2 * padding, padding, 2 * padding, padding);
        addView(label);

        ImageView pin = new ImageView(context);
        pin.setImageResource(R.drawable.icon_dropoff);
        addView(pin);
    }
}
