/*
 * Copies a checkbox's checked state into the adapter item whose position is stored in the button's
 * tag, as one of two decoded values.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.widget.CompoundButton;

import com.WellaVik.mVaccine.isol.VaccineConfig;
import com.WellaVik.mVaccine.b2b2c.util.BannerItem;

final class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ResultLogAdapter adapter;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag must already hold an Integer position; a null tag or a tag of another type makes
        // this line throw.
        adapter.getItem(((Integer) buttonView.getTag())).put(BannerItem.decode(""),
                isChecked ? "" : VaccineConfig.decode(""));
    }

    AppCheckChangeListener(ResultLogAdapter adapter) {
        this.adapter = adapter;
    }
}
