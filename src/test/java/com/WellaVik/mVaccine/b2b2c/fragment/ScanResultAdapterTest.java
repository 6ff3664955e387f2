/*
 * Checks that ScanResultAdapter, when it rebinds a recycled row to a second item, does not write
 * into the first item's map. The adapter is driven through getView with a hand-built holder and no
 * fragment lifecycle.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanResultAdapterTest {

    /** A result row reused for another item leaves the first item's check state as it was. */
    @Test
    public void reusedRowKeepsTheFirstItemsCheck() {
        Application app = RuntimeEnvironment.getApplication();
        UiScanResultFragment fragment = new UiScanResultFragment();
        // The fragment is never attached; its context and items are filled directly so the adapter
        // can read them.
        fragment.context = app;
        Map<String, String> unchecked = new HashMap<>(), checked = new HashMap<>();
        unchecked.put("", "virus");
        checked.put("", "");
        fragment.items.add(unchecked);
        fragment.items.add(checked);
        ScanResultAdapter adapter = new ScanResultAdapter(fragment);
        ResultViewHolder holder = new ResultViewHolder(adapter);
        holder.checkBox = new CheckBox(app);
        holder.titleView = new TextView(app);
        holder.descriptionView = new TextView(app);
        View row = new View(app);
        // Tagging the row with a ready holder makes getView reuse it; passing the same row twice
        // mimics a recycled list row.
        row.setTag(holder);
        adapter.getView(0, row, null);
        adapter.getView(1, row, null);
        // The first map must still hold "virus" after the row was bound to the second item.
        assertEquals("virus", unchecked.get(""));
    }
}
