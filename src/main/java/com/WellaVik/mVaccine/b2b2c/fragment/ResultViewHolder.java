/*
 * Holds the title, description and check box views of one result row; the constructor sets only
 * the adapter, so whoever creates it fills the public view fields.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

final class ResultViewHolder {
    final ScanResultAdapter adapter;
    public TextView titleView;
    public TextView descriptionView;
    public CheckBox checkBox;

    ResultViewHolder(ScanResultAdapter adp) {
        this.adapter = adp;
    }
}
