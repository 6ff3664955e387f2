/*
 * Shows one non-cancelable alert dialog, chosen by an integer reply type in the launching intent,
 * and reports a result code back to this app. Titles, messages and button labels are looked up as
 * string resources by name. Each button is wired to a listener built with this activity, so
 * listeners can reach the package-private helpers that broadcast the result and clear
 * notifications. Broadcasting depends on a global flag and favours explicit delivery to this
 * package's receivers, falling back to one implicit broadcast.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.solrelia.smartmedic.VLog;
import com.pelbelio.myotp.labels.LabelProvider;

public final class BgRtCheck extends Activity

{	
	private static String		logTag = "";	
	/**
	 * Set in onCreate and reused as the title of every dialog type except 94, which looks up its
	 * own title.
	 */
	public String title = "";
	/**
	 * Ties the result-log screen started by launchResultLog to onActivityResult, which finishes
	 * this activity when that screen returns.
	 */
	public static final int REQUEST_CODE_RESULT	= 777;
	/**
	 * Both notification ids are cancelled together by closeNotificationBar.
	 */
	private static final int NOTIFICATION_ID	= 12345;
	private static final int NOTIFICATION_ID_ALT	= 123456;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before any window content exists; no content view is set, so only the dialog is
		// visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		// Set dialog option by replyType		
		Intent i = getIntent();
		title = getString(getResourceId(BannerItem.getText(""), LabelProvider.decode("")));
		// A missing extra defaults to 0, so a bare intent gets the type 0 dialog; a value outside
		// 0, 1, 2, 93 and 94 builds no dialog at all.
		int replyType = i.getIntExtra(BannerItem.getText(""), 0); /* Dialog Type */

		String bgmg_bg_popup_msg = i.getStringExtra(LabelProvider.decode(""));
		String bgmg_rt_smsscan_popup_msg = i.getStringExtra(BannerItem.getText("")) ;
		String bgmg_rt_mirrorscan_popup_msg = i.getStringExtra(LabelProvider.decode(""));

		
		// Dialog Type 0
		if (replyType == 0)
		{
			AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(bgmg_bg_popup_msg)
				.setCancelable(false)
				.setPositiveButton(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))), new BgRtCloseClickListener(this)) 
				.create();
			
			// Showing a dialog on a finishing activity can fail because its window is going away,
			// so the dialog is skipped in that case.
			if(isFinishing() == false && ad != null)
			{
				ad.show();
			}
		}
				
			
		// Dialog Type 1
		else if (replyType == 1)
		{				
			AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(bgmg_rt_smsscan_popup_msg)
				.setCancelable(false)
				.setPositiveButton(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))), new BgCheckCloseListener(this))
				.setNegativeButton(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))), new BgCheckDismissListener(this)) 
				.create();
			
			if(isFinishing() == false && ad != null)
			{
				ad.show();
			}
		}
				
		// Dialog Type 2
		else if (replyType == 2)
		{
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(bgmg_rt_mirrorscan_popup_msg)
			.setCancelable(false)
			.setPositiveButton(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))), new BgCheckDoneListener(this)) 
			.create();

			if(isFinishing() == false && ad != null)
			{
				ad.show();
			}
			
		}

		
		// Dialog Type 94
		else if (replyType == 94)
		{
			String btnString = getString(getResourceId(BannerItem.getText(""), LabelProvider.decode("")));
			AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))))
				.setMessage(btnString)
				.setCancelable(false)
				.setPositiveButton(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))), new BgCheckCancelListener(this)) 
				.create();
			
			if(isFinishing() == false && ad != null)
			{
				ad.show();
			}
		}
		
		// Dialog Type 93
		else if (replyType == 93)
		{
			String appName = i.getStringExtra(BannerItem.getText(""));
	
			AlertDialog ad = new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(new StringBuilder().insert(0, appName).append(LabelProvider.decode("")).append(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode("")))).toString())
			.setCancelable(false)
			.setPositiveButton(getString(getResourceId(BannerItem.getText(""), LabelProvider.decode(""))), new BgRtKillClickListener(this)) 
			.create();
	
			if(isFinishing() == false && ad != null)
			{
				ad.show();
			}
		}
	}
		
	
	void setResultAndBroadcasting(int resultCode)
	{
		// When the flag is off, neither setResult nor any broadcast happens, so callers see only
		// the default result.
		if(Global.useBroadcast)
		{
			setResult(resultCode);
			
			Intent 				sendingIntent = new Intent();
			String				strAction;
			ActivityInfo 		aInfo;
			Intent				protectInTent;
			boolean				bIntentExported = false;
			List<ResolveInfo> 	intReceivers = null;
				
			strAction = BannerItem.getText("");
			sendingIntent.setAction(strAction); //to sent broadcast
			sendingIntent.putExtra(LabelProvider.decode(""), resultCode);
			
			// send only to receivers inside this package
			intReceivers = getPackageManager().queryBroadcastReceivers(sendingIntent, 0);
			for(ResolveInfo intReceiver : intReceivers)
			{				
				aInfo = intReceiver.activityInfo;
				// Receivers are compared by package name ignoring case; each match gets its own
				// copy of the intent with an explicit component.
				if(!(getPackageName().equalsIgnoreCase(aInfo.applicationInfo.packageName)))
				{
					continue;
				}
				bIntentExported = true;
				VLog.log(logTag, new StringBuilder().insert(0, BannerItem.getText("")).append(getPackageName()).append(LabelProvider.decode("")).append(strAction).toString());
				VLog.log(logTag, new StringBuilder().insert(0, BannerItem.getText("")).append(aInfo.applicationInfo.packageName).append(LabelProvider.decode("")).append(aInfo.name).toString());
				protectInTent = new Intent(sendingIntent);
				protectInTent.setComponent(new ComponentName(aInfo.applicationInfo.packageName, aInfo.name));
				sendBroadcast(protectInTent);
			}
			
			// Reached when no matching receiver was found, including when the query returns an
			// empty list.
			if(bIntentExported == false) //if receiver not found, try it defaultly
			{
				Intent directBroadcastIntent = new Intent();
				// The fallback action is this app's package name followed by a fixed suffix, so it
				// stays specific to this package.
				String strDirectAction = new StringBuilder().insert(0, getPackageName()).append(BannerItem.getText("")).toString();
				directBroadcastIntent.setAction(strDirectAction); //to sent broadcast
				directBroadcastIntent.putExtra(LabelProvider.decode(""), resultCode);
				
				VLog.log(logTag, new StringBuilder().insert(0, BannerItem.getText("")).append(strDirectAction).toString());
				sendBroadcast(directBroadcastIntent);
			}
		}
	}
		

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_RESULT)
		{
			finish();	
		}
	}
	
	private void launchResultLog()
	{
		startActivityForResult(new Intent(this, ResultLogActivity.class), REQUEST_CODE_RESULT);
	}
	
	
	void closeNotificationBar()
	{	
		NotificationManager notificationManager = (NotificationManager)getSystemService(LabelProvider.decode(""));
		// Cancelling an id with no posted notification does nothing, so both ids can be cleared
		// unconditionally.
		notificationManager.cancel(NOTIFICATION_ID);
		notificationManager.cancel(NOTIFICATION_ID_ALT);
	}
	
	
    /*
     * look up a resource id of this package by type and name
     */
    public int getResourceId(String type, String name)
    {
    	// Resources.getIdentifier takes name before type, the reverse of this method's parameters,
    	// and returns 0 when nothing matches; getString(0) then throws Resources.NotFoundException
    	// in onCreate.
    	return getResources().getIdentifier(name, type, getPackageName());
    }
}
