/*
 * Captures a stage, an index and a count array at construction and, when run, passes them to
 * UiScanActivity.setFragment on the activity behind the owner's fragment; that activity must be a
 * UiScanActivity or the cast throws.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.isol.activity.UiScanActivity;

final class FragmentSwitchTask implements Runnable {
    final ScanProgressTask owner;
    final int stage;
    final int index;
    final int[] counts;

    FragmentSwitchTask(ScanProgressTask owner, int stage, int index, int[] counts) {
        this.owner = owner;
        this.stage = stage;
        this.index = index;
        // The array is kept by reference, so any change made to it before run is what setFragment
        // sees.
        this.counts = counts;
    }

    @Override
    public void run() {
        ((UiScanActivity)owner.fragment.getActivity()).setFragment(stage, index, counts);
    }
}
