/*
 * Feeds the scan result list, with one row per map in fragment.items. Each row shows an app label,
 * a converted virus name and a checkbox that reflects and edits the map's check value. Views are
 * reused through a ResultViewHolder stored as the row's tag.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.pelbelio.myotp.labels.LabelProvider;

import java.util.ArrayList;
import java.util.Map;

final class ScanResultAdapter extends BaseAdapter {
	LayoutInflater inflater;
	final UiScanResultFragment fragment;
	
	public ScanResultAdapter(UiScanResultFragment fragment) {
		super();
		this.fragment = fragment;
		this.inflater = (LayoutInflater) fragment.context
				.getSystemService(LabelProvider.decode(""));
	}

	
	@SuppressWarnings({ "unchecked", "serial" })
	@Override
	public View getView(int position, View row_view, ViewGroup parent) {
		
		ResultViewHolder holder = null; 
		
		// A new row is inflated and its three views are looked up once. A recycled row reuses the
		// holder from its tag.
		if (row_view == null) {
			row_view = inflater.inflate(UiScanActivity.getResourceId(fragment.context,
					LabelProvider.decode(""), LabelProvider.decode("")), parent, false);
					
			
			holder = new ResultViewHolder(this);
			holder.descriptionView = (TextView)row_view
					.findViewById(UiScanActivity.getResourceId(fragment.context,
							LabelProvider.decode(""),
							LabelProvider.decode("")));
			holder.titleView = (TextView)row_view
					.findViewById(UiScanActivity.getResourceId(fragment.context,
							LabelProvider.decode(""), LabelProvider.decode("")));
			holder.checkBox = (CheckBox)row_view
					.findViewById(UiScanActivity.getResourceId(fragment.context, 
							LabelProvider.decode(""), LabelProvider.decode("")));
			
			row_view.setTag(holder);
		} else {
			holder = (ResultViewHolder)row_view.getTag();
		}
		Map<String, String> map = (Map<String, String>) fragment.items.get(position);
		
		
		String pkgName = map.get(LabelProvider.decode(""));
		String vName = map.get(LabelProvider.decode(""));
	
		
		
		// Looks up the label through the package manager, so an uninstalled package shows an empty
		// label.
		String apkName = getAppLabel(pkgName);
		String check = map.get(LabelProvider.decode(""));
		
		// Only a non-empty virus name is converted for display.
		if(!vName.equals("")) {
			vName = CommonUtil.convertVirusName(vName);
		}
		
		
		// Clearing the old listener first keeps setChecked on a recycled row from firing a
		// listener bound to another row's map.
		holder.checkBox.setOnCheckedChangeListener(null);
		// The box is checked only when the map's check value is the empty string.
		holder.checkBox.setChecked(check.equals("") ? true : false);
		holder.descriptionView.setText(apkName);
		holder.titleView.setText(vName);
		holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, map));

		return row_view;
	}

	@Override
	public int getCount() {
		return fragment.items.size();
	}
	@Override
	public Object getItem(int position) {
		return fragment.items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Any failure, such as a package that is not installed, is logged and gives an empty string.
	 */
	private String getAppLabel(String pkgName) {
		try {
			return fragment.context
					.getPackageManager()
					.getPackageInfo(pkgName, 0).applicationInfo
					.loadLabel(fragment.context
							.getPackageManager()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	@SuppressWarnings("unchecked")
	public void checkAllItems(boolean isChecked) {
		if (fragment.items.size() < 1) {
			return;
		}
		
		for (Map<String, String> map : (ArrayList<Map<String, String>>) fragment.items) {
			String check = isChecked ? "" : LabelProvider.decode("");
			map.put(LabelProvider.decode(""), check);
		}
		
		this.notifyDataSetChanged();
	}

}
