/*
 * Lists the stored detections whose packages are still installed and lets the user act on them
 * through ScanResultAdapter and the check-all, link and close listeners. onCreate loads the list
 * through DBManager.renewalVList, which also deletes the rows of removed packages.
 * onActivityResult repeats that reload after every return from another screen and switches to the
 * finish fragment once no detection is left.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.StringCodec;
import com.WellaVik.mVaccine.b2b2c.util.TextCodec;
import com.WellaVik.mVaccine.isol.activity.UiScanActivity;

import java.util.ArrayList;
import java.util.List;

/** The UI scan's result: the detected apps, to check and remove; when none is left the finish screen follows. */
public final class UiScanResultFragment extends Fragment {
    final String logTag = "";
    Context context;
    /**
     * Replaced as a whole on each reload rather than changed in place; selectedItems holds the
     * entries the user has checked.
     */
    List items = new ArrayList();
    List selectedItems = new ArrayList();
    private DBManager dbManager;
    private ScanResultAdapter adapter;

    public UiScanResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        dbManager = DBManager.getInstance(context, null, null, 2);
        // Runs on the main thread and makes one PackageManager lookup per stored detection.
        items = dbManager.renewalVList(context.getPackageManager(), dbManager.getVList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = container.getContext();
        View view = inflater.inflate(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")), container, false);
        adapter = new ScanResultAdapter(this);
        ((ListView) view.findViewById(UiScanActivity.getResourceId(ctx, StringCodec.decode(""), TextCodec.decode("")))).setAdapter(adapter);
        ((CheckBox) view.findViewById(UiScanActivity.getResourceId(ctx, StringCodec.decode(""), TextCodec.decode(""))))
                .setOnCheckedChangeListener(new CheckAllListener(this, adapter));
        view.findViewById(UiScanActivity.getResourceId(ctx, StringCodec.decode(""), TextCodec.decode("")))
                .setOnClickListener(new OpenLinksClickListener(this));
        view.findViewById(UiScanActivity.getResourceId(ctx, StringCodec.decode(""), TextCodec.decode("")))
                .setOnClickListener(new CloseResultListener(this));
        return view;
    }

    /** Back from a removal request: keeps the apps still installed, and finishes when none is left. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count before the reload goes to the finish screen. E.g. if 3 listed apps were all
        // removed, items comes back empty and the finish screen gets {0, 3, 0}.
        int before = items.size();
        items = dbManager.renewalVList(context.getPackageManager(), dbManager.getVList());
        // Earlier selections may point at entries that are gone, so they are dropped.
        selectedItems.clear();
        if (items.isEmpty()) {
            ((UiScanActivity) getActivity()).setFragment(UiScanActivity.FRAGMENT_FINISH, UiScanFinishFragment.STAGE_SECOND,
                    new int[] {0, before, 0});
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
