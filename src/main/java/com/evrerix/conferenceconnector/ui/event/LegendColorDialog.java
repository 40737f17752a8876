/*
 * Dialog fragment that lists color legend entries, each as a color swatch beside a name.
 * newInstance stores the list in the fragment arguments under "data". onViewCreated reads the list
 * back, sorts it by name ignoring case and inflates one padded row per entry into the legend
 * panel. It then applies the configured main color to the title, the close button and the header
 * bar, and wires the close button to dismiss.
 */
package com.evrerix.conferenceconnector.ui.event;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.item.ScheduleColorFilterItem;
import com.evrerix.conferenceconnector.ui.base.BaseDialogFragment;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Simple Dialog to show Legend Color.
 */
public class LegendColorDialog extends BaseDialogFragment {
    public static LegendColorDialog newInstance(ArrayList<ScheduleColorFilterItem> colorLegend) {
        LegendColorDialog f = new LegendColorDialog();

        Bundle args = new Bundle();
        // The list goes into the arguments, so it is still there when the system recreates the
        // fragment; the key must match the one read in onViewCreated.
        args.putSerializable("data", colorLegend);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_color_legend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        @SuppressWarnings("unchecked")
        ArrayList<ScheduleColorFilterItem> colorLegend = (ArrayList<ScheduleColorFilterItem>) getArguments().getSerializable("data");
        // Sorts the deserialized argument list in place; every entry needs a non-null name or
        // compareToIgnoreCase throws.
        Collections.sort(colorLegend, new Comparator<ScheduleColorFilterItem>() {
            @Override
            public int compare(ScheduleColorFilterItem lhs, ScheduleColorFilterItem rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.pnlColorLegends);// get layout
        // Converts 8 dp to pixels for the current density; at a density of 2.0 this gives 16 px of
        // padding above and below each row.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (ScheduleColorFilterItem item : colorLegend) {

            String name = item.getName();

            // add color icon for the legend entry
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_color_legend, null);
            ImageView imageView = (ImageView) row.findViewById(R.id.icon);
            // The swatch is a plain ColorDrawable; the color string must be parseable by
            // Color.parseColor.
            imageView.setImageDrawable(new ColorDrawable(Color.parseColor(item.getColor())));

            // add text for the legend entry
            TextView textView = (TextView) row.findViewById(R.id.text);
            textView.setText(name);

            row.setPadding(0, padding, 0, padding);

            linearLayout.addView(row);
        }

        int mainColor = AppConfig.getMainColor(getActivity());

        // Set text color
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        Button btnClose = (Button) view.findViewById(R.id.btnClose);
        CommonUtil.setTextViewColor(mainColor, tvTitle, btnClose);

        // Change color of header background
        View headerBar = view.findViewById(R.id.headerBar);
        headerBar.setBackgroundColor(mainColor);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
