/*
 * Fills a spinner with StreetInfo rows. Inflating and reusing row views is left to
 * MySpinnerAdapter, so this class only chooses the street name as each row's label.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;

import com.belnovex.volunteer.entity.StreetInfo;

import java.util.List;

/**
 * A spinner of StreetInfo rows, showing the street name.
 */
public class SrtSpinnerAdapter extends MySpinnerAdapter<StreetInfo> {

    public SrtSpinnerAdapter(Context context, List<StreetInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(StreetInfo item) {
        return item.getStreet_name();
    }
}
