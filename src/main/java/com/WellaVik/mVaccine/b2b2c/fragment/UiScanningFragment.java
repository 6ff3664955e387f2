/*
 * Runs the scanning screen: onCreateView inflates the layout, sets an endless spin on the spinner
 * image, initialises SmartMedic and, only if its native library reports loaded, creates and
 * executes a ScanProgressTask with the timer text, the progress image and the spinner. If the
 * library isn't loaded, the activity closes at once with result 1000.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.TextCodec;
import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.NameCodec;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.SmartMedicJni;

/**
 * 실제 스캔을 수행하는 프레그먼트
 * 
 *
 */
public final class UiScanningFragment extends Fragment {
	final String logTag = "";
	
	/**
	 * Assigned only when the native library is loaded, so it stays null on the early-exit path.
	 */
	ScanProgressTask scanTask;
	Context context;
	
	
	public UiScanningFragment() {
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Context ctx = container.getContext();
		context = ctx;
		
		View view = inflater.inflate(UiScanActivity.getResourceId(ctx, NameCodec.decode(""), TextCodec.decode("")), container, false);
		ImageView spinnerView = (ImageView)view.findViewById(UiScanActivity.getResourceId(ctx, NameCodec.decode(""), TextCodec.decode("")));
		ImageView progressView = (ImageView)view.findViewById(UiScanActivity.getResourceId(ctx, NameCodec.decode(""), TextCodec.decode("")));
		
		Animation spinAnim = createSpinAnimation();
		
		spinnerView.setAnimation(spinAnim);
		
		TextView text = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, NameCodec.decode(""), TextCodec.decode("")));
		text.setText(UiScanActivity.getHtmlString(ctx, NameCodec.decode("")));
		
		TextView timerText = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), NameCodec.decode("")));
		
		// Init failures are printed and swallowed; the loaded check below decides whether scanning
		// goes ahead.
		try {
			SmartMedic.init(container.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!SmartMedicJni.loaded) {
			// Result 1000 is the same code UiScanFinishFragment returns for its first stage.
			getActivity().setResult(1000);
			getActivity().finish();
			return view;
		}
		
		// The task receives the timer text, progress image and spinner views it works with, and
		// starts as soon as the view is built.
		scanTask = new ScanProgressTask(this, timerText, progressView, spinnerView);
		scanTask.execute();
	
		return view;
	}
	
	/**
	 * Rotates the image about its centre over 3000 ms and repeats forever; CycleInterpolator(1)
	 * maps time t to sin(2πt), so each cycle swings to +360° at 750 ms, back to 0 at 1500 ms, to
	 * −360° at 2250 ms and back to 0 at 3000 ms.
	 */
	final Animation createSpinAnimation() {
		Animation spinAnim = new RotateAnimation(
                0, 360, RotateAnimation.RELATIVE_TO_SELF, 
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 
                0.5f);
    
		spinAnim.setDuration(3000);
		spinAnim.setRepeatCount(Animation.INFINITE);
		spinAnim.setInterpolator(new CycleInterpolator(1));
		
		return spinAnim;
	}
}
