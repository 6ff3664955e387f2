/*
 * Shows the scan-complete screen for one of three stages and turns a tap into an activity result.
 * newInstance stores the stage and a count array in the arguments, onCreate reads them back, and
 * onCreateView uses the stage to pick the title, the icon and which summary block is visible,
 * filling it from the counts. The done view and the activity's secondary image both route to
 * finishWithResult, which maps the stage to a result code and closes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.TextCodec;
import com.WellaVik.mVaccine.isol.activity.UiScanActivity;
import com.WellaVik.mVaccine.b2b2c.util.StringCodec;
import com.solrelia.smartmedic.VLog;

/**
 * 검사 완료 
 *
 */
public final class UiScanFinishFragment extends Fragment {
	final String logTag = "";
	
	/**
	 * Stage values double as indices into iconNames and the title string arrays, so a stage
	 * outside 0 to 2 throws while the view is built.
	 */
	public final static int STAGE_FIRST 	= 0;
	public final static int STAGE_SECOND 	= 1;
	public final static int STAGE_THIRD 	= 2;
	
	Context context;
	
	/**
	 * One icon resource name per stage, resolved by name when the view is created.
	 */
	private String[] iconNames = new String[] {StringCodec.decode(""), TextCodec.decode(""), StringCodec.decode("")};
	private int stage = 0;
	/**
	 * Per-category counts: stage 0 reads index 0, stage 1 reads index 1, and stage 2 reads indices
	 * 1 and 2, so the last stage needs at least three entries.
	 */
	private int[] counts;
	
	/**
	 * Argument keys shared by newInstance and onCreate; they must stay equal for the stage and
	 * counts to round-trip.
	 */
	private final static String KEY_STAGE = "";
	private final static String KEY_COUNTS = "";

	/**
	 * The framework recreates fragments through this no-argument constructor, which is why the
	 * stage and counts travel in the arguments Bundle instead of constructor parameters.
	 */
	public UiScanFinishFragment() {
	}
	
	/**
	 * Resolves a string-array resource by name at runtime through UiScanActivity.getResourceId,
	 * then loads that array.
	 */
	private String[] getStringArray(Context ctx, String name) {
		int resId = UiScanActivity.getResourceId(ctx, StringCodec.decode(""), name);
		return ctx.getResources().getStringArray(resId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		// The application context is stored rather than the activity, so this field does not keep
		// the activity alive.
		context = activity.getApplicationContext();

		// Without arguments, stage stays 0 and counts stays null.
		if (getArguments() != null) {
			stage = getArguments().getInt(KEY_STAGE);
			counts = getArguments().getIntArray(KEY_COUNTS);
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context ctx = container.getContext();
		
		View view = inflater.inflate(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")), container, false);
		
		ImageView imageView = (ImageView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		TextView finishTitle = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		// The title and the icon are both indexed by stage; for stage 1 the second array entry and
		// iconNames[1] are used.
		finishTitle.setText(getStringArray(container.getContext(), TextCodec.decode(""))[stage]);
		imageView.setImageResource(UiScanActivity.getResourceId(ctx, StringCodec.decode(""), iconNames[stage]));
					
		LinearLayout doneView = (LinearLayout)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		LinearLayout oneStepTitle = (LinearLayout)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		LinearLayout twoStepTitle = (LinearLayout)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		TextView scanResultTitle = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		TextView scanResultText = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		TextView scanResultVirusTitle = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));
		TextView scanResultPrivacyTitle = (TextView)view.findViewById(UiScanActivity.getResourceId(ctx, TextCodec.decode(""), StringCodec.decode("")));

        
		VLog.log(logTag, TextCodec.decode("") + stage);
		// Both listeners call finishWithResult, so tapping the done view or the activity's
		// secondary image closes with the same code.
		doneView.setOnClickListener(new FinishActivityClickListener(this));
        ((UiScanActivity)getActivity()).secondaryImage.setOnClickListener(new FinishActivityClickListener(this));
		
		switch(stage) {
		case STAGE_FIRST:
			oneStepTitle.setVisibility(View.VISIBLE);
			twoStepTitle.setVisibility(View.GONE);
			scanResultTitle.setText(getStringArray(container.getContext(), StringCodec.decode(""))[stage]);
			// Stage 0 shows counts[0] followed by a decoded suffix; for counts {3, 0, 0} the text
			// starts with 3.
			scanResultText.setText(counts[0] + TextCodec.decode(""));
			break;
		case STAGE_SECOND:
			oneStepTitle.setVisibility(View.VISIBLE);
			twoStepTitle.setVisibility(View.GONE);
			scanResultTitle.setText(getStringArray(container.getContext(), StringCodec.decode(""))[stage]);
			scanResultText.setText(counts[1] + TextCodec.decode(""));
			break;
		// Stage 2 swaps to the two-line block and shows counts[1] and counts[2] separately.
		case STAGE_THIRD:
			oneStepTitle.setVisibility(View.GONE);
			twoStepTitle.setVisibility(View.VISIBLE);
			String virusText = counts[1] + StringCodec.decode("");
			String privacyText = counts[2] + TextCodec.decode("");
			scanResultVirusTitle.setText(virusText);
			scanResultPrivacyTitle.setText(privacyText);
			break;
		default:
			break;
		}
		
		return view;
	}
	
	/**
	 * Stage 0 returns 1000, stage 1 returns 1010 and stage 2 returns 1100; any other stage sets no
	 * result and leaves the activity open.
	 */
	final void finishWithResult() {
		switch(stage) {
		case STAGE_FIRST:
			getActivity().setResult(1000);
			getActivity().finish();
			break;
		case STAGE_SECOND:
			getActivity().setResult(1010);
			getActivity().finish();
			break;
		case STAGE_THIRD:
			getActivity().setResult(1100);
			getActivity().finish();
			break;
		}
	}
	
	/**
	 * Packs the stage and counts into the arguments Bundle; for example newInstance(2, new
	 * int[]{0, 4, 1}) shows 4 and 1 in the two-line block and later finishes with 1100.
	 */
	public static UiScanFinishFragment newInstance(int stage, int[] counts) {
        UiScanFinishFragment f = new UiScanFinishFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STAGE, stage);
        args.putIntArray(KEY_COUNTS, counts);
        f.setArguments(args);
        return f;
	}
	
}
