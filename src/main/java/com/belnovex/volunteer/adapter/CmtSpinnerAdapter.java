package com.belnovex.volunteer.adapter;

import android.content.Context;

import com.belnovex.volunteer.entity.CmtInfo;

import java.util.List;

/**
 * A spinner of CmtInfo rows, showing the community name.
 */
public class CmtSpinnerAdapter extends MySpinnerAdapter<CmtInfo> {

    public CmtSpinnerAdapter(Context context, List<CmtInfo> list) {
        super(context, list);
    }

    @Override
    protected String getName(CmtInfo item) {
        return item.getCmt_name();
    }
}
