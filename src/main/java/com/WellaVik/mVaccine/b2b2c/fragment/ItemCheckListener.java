/*
 * Records one row's check state in its backing map: each toggle overwrites the same key with one
 * of two status strings, a literal when checked and a ValueCodec-decoded value when cleared, so
 * the map holds the state from the last toggle.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

import com.WellaVik.mVaccine.b2b2c.util.TextCodec;
import com.WellaVik.mVaccine.b2b2c.util.ValueCodec;

import java.util.Map;

final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ScanResultAdapter adapter;
    final Map item;

    ItemCheckListener(ScanResultAdapter adp, Map item) {
        this.adapter = adp;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String status = isChecked ? "" : ValueCodec.decode("");
        item.put(TextCodec.decode(""), status);
    }
}
