/*
 * Shows a title-less dialog with a QR code that ABEngine builds from the saved account's unique
 * code, or a long toast with no image when no account is saved. The layout's refresh button is
 * always hidden.
 */
package com.lansavex.library.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telterel.app.utils.BaseUIUtils;
import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.descriptors.UserAccount;

import it.fvg.turismo.fvglive.R;

public class DradalorAdditionalDeviceFragment extends DialogFragment{

	@Override
	public void onDestroy() {
		Log.i("", "DradalorAdditionalDeviceFragment --> onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dradalor_additional_device_fragment, container, false);
		// The title feature is requested here because the dialog's content is set only after
		// onCreateView returns, and features must be requested before that.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView iv = (ImageView)view.findViewById(R.id.qrCodeImageView);
		UserAccount ua = ABEngine.getInstance(getActivity()).retrieveSavedUserCredential();
		// The same converted value is used for width and height, so the bitmap is square.
		int size = (int)BaseUIUtils.convertDpToPixel((float) 250, getActivity());
		if (ua!=null)
		{
			Bitmap bb = ABEngine.getInstance(getActivity()).createQrCodeForAdditionalDevice(ua.getUnique_code(), size, size);
			iv.setImageBitmap(bb);
		}
		else
		{
			Toast t = Toast.makeText(getActivity(), "No account saved ! ", Toast.LENGTH_LONG);
			t.show();
		}
		
		Button refresh = (Button)view.findViewById(R.id.refreshButton);
		refresh.setVisibility(View.GONE);

		return view;
	}
	

}
