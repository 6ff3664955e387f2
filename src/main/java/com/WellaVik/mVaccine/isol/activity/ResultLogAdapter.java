/*
 * Supplies the rows of the result log list, building each row from one map in the given list, with
 * fixed decoded keys. getView fills in the app icon from the package manager, a numbered title, a
 * detection icon with its text, and a package line. It then wires the row's select control to
 * listeners that receive this adapter. Each row stores its position as the control's tag, so those
 * listeners can find the map again through getItem. getCount and getItem read the list directly,
 * so changes to it show on the next redraw. Resource ids are looked up by name through the
 * activity.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DeviceIdStore;
import com.WellaVik.mVaccine.b2b2c.util.Global;

import java.util.List;
import java.util.Map;

final class ResultLogAdapter extends ArrayAdapter {
	public ResultLogAdapter(ResultLogActivity activity, Context context,
			int textViewResourceId, List objects) {
		// The items are not passed to the superclass. getCount and getItem below are overridden to
		// read the list field instead, so all row data comes from that list.
		super(context, textViewResourceId);
		this.activity = activity;
		this.context = context;
		inflater = (android.view.LayoutInflater) context
				.getSystemService(DeviceIdStore.decode(""));
		this.items = objects;
		layoutResId = textViewResourceId;
	}

	@Override
	public View getView(int i, View v, ViewGroup viewgroup) {
		// Reuses a recycled row view when the list supplies one and inflates a new one only when
		// none is given.
		if (v == null)
			v = inflater.inflate(layoutResId, viewgroup, false);
		Map info = (Map) getItem(i);
		// If filling the row fails, for example when a package is no longer installed and
		// getPackageInfo throws, the error is printed and the rest of the filling is skipped. The
		// row is still returned, and its select control is still wired below.
		try {
			ImageView iconImageView = (ImageView) v
					.findViewById(activity.getResourceId(
							DeviceIdStore.decode(""),
							DeviceIdStore.decode("")));
			String packageName = (String) info
					.get(DeviceIdStore.decode(""));
			PackageInfo packageInfo = activity.getApplicationContext()
					.getPackageManager().getPackageInfo(packageName, 0);
			iconImageView.setImageDrawable(packageInfo.applicationInfo
					.loadIcon(activity.getApplicationContext()
							.getPackageManager()));
			TextView itemText = (TextView) v.findViewById(activity
					.getResourceId(DeviceIdStore.decode(""),
							DeviceIdStore.decode("")));
			// The title is the position plus one, then a separator, then a name from the map, so
			// the row at position 0 is numbered 1.
			itemText.setText((i + 1)
					+ DeviceIdStore.decode("")
					+ (String) info.get(DeviceIdStore
							.decode("")));
			String detectScore = (String) info.get(DeviceIdStore
					.decode(""));
			if (Global.debug)
				Log.d(ResultLogActivity.logTag,
						new StringBuilder(DeviceIdStore.decode(""))
								.append(detectScore).toString());
			ImageView scanResultIV = (ImageView) v.findViewById(activity
					.getResourceId(DeviceIdStore.decode(""),
							DeviceIdStore.decode("")));
			// The score string, compared to a fixed literal, decides which of two icons and texts
			// the row shows. In the first branch a stored detection name, when present, is
			// converted through CommonUtil and appended to a localized label.
			if ("".equals(detectScore)) {
				scanResultIV
						.setBackgroundDrawable(ResultLogActivity.loadDrawable(
								this.getClass(), DeviceIdStore.decode("")));
				itemText = (TextView) v.findViewById(activity.getResourceId(
						DeviceIdStore.decode(""),
						DeviceIdStore.decode("")));
				String virusName = (String) info
						.get(DeviceIdStore.decode(""));
				if (!virusName.equals("")) {
					if (Global.debug)
						Log
								.d(
										ResultLogActivity.logTag,
										new StringBuilder(
												DeviceIdStore
														.decode(""))
												.append(virusName).toString());
					virusName = CommonUtil.convertVirusName(virusName);
					itemText.setText(new StringBuilder(activity.getString(activity
							.getResourceId(
									DeviceIdStore.decode(""),
									DeviceIdStore.decode("")))).append(
							virusName).toString());
				}
			} else {
				scanResultIV
						.setBackgroundDrawable(ResultLogActivity.loadDrawable(
								this.getClass(), DeviceIdStore.decode("")));
				itemText = (TextView) v.findViewById(activity.getResourceId(
						DeviceIdStore.decode(""),
						DeviceIdStore.decode("")));
				itemText.setText(activity.getString(activity.getResourceId(
						DeviceIdStore.decode(""),
						DeviceIdStore.decode(""))));
			}
			itemText = (TextView) v.findViewById(activity.getResourceId(
					DeviceIdStore.decode(""),
					DeviceIdStore.decode("")));
			// The package line puts a decoded label in front of the package name and then replaces
			// one decoded substring with another.
			itemText.setText(new StringBuilder(DeviceIdStore.decode(""))
					.append(packageName).toString()
					.replace(DeviceIdStore.decode(""),
							DeviceIdStore.decode("")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		View layout = v.findViewById(activity.getResourceId(
				DeviceIdStore.decode(""),
				DeviceIdStore.decode("")));
		// The same resource id can resolve to an image button or a check box, depending on the
		// inflated layout. Either way the control gets its position as a tag and a listener bound
		// to this adapter.
		if (layout instanceof ImageButton) {
			layout.setTag(new Integer(i));
			layout.setOnClickListener(new ItemCheckClickListener(this));
			// A missing selection entry is filled with a default value in the map itself, so that
			// default stays in place for later redraws and for the listeners.
			if (info.get(DeviceIdStore.decode("")) == null)
				info.put(DeviceIdStore.decode(""),
						DeviceIdStore.decode(""));
			String bool = (String) info
					.get(DeviceIdStore.decode(""));
			// The control is selected only when the stored string equals the literal it is
			// compared to.
			boolean value = bool
					.equals("") ? true
					: false;
			layout.setSelected(value);
		} else if (layout instanceof CheckBox) {
			layout.setTag(new Integer(i));
			((android.widget.CheckBox) layout)
					.setOnCheckedChangeListener(new AppCheckChangeListener(this));
		}
		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Map getItem(int i) {
		// There is no bounds check here; a position outside the list throws from the list's get.
		return (Map) items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Row ids are simply positions, so an id changes when items are inserted or removed ahead
		// of it.
		return i;
	}

	Context context;
	List<Map> items;
	android.view.LayoutInflater inflater;
	int layoutResId;
	final ResultLogActivity activity;
}
