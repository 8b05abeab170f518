/*
 * Fills a spinner with ContentInfo rows labelled by their residential name. Row views and list
 * access come from MySpinnerAdapter, so only the label text is decided here.
 */
package com.belnovex.volunteer.adapter;

import android.content.Context;

import com.belnovex.volunteer.entity.ContentInfo;

import java.util.List;

/**
 * A spinner of ContentInfo rows, showing the residential name.
 */
public class StrResidentialAdapter extends MySpinnerAdapter<ContentInfo> {

    public StrResidentialAdapter(Context context, List<ContentInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(ContentInfo item) {
        return item.getRet_name();
    }
}
