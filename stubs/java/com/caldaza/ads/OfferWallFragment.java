package com.caldaza.ads;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the offer wall of the platform maker's separate ad SDK (not to be had here): a
 * page of placeholder offers. The screen that shows the wall adds getLatest(), the wall the game
 * made last; showing it reports onAdLoaded and onAdOpened, removing it reports onAdClosed.
 */
public class OfferWallFragment extends Fragment {
	private static OfferWallFragment latest;
	private AdListener listener;
	private boolean showing;

	public OfferWallFragment(Activity activity) {
		latest = this;
	}

	public static OfferWallFragment getLatest() {
		return latest;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout wall = new LinearLayout(getActivity());
		wall.setOrientation(LinearLayout.VERTICAL);
		wall.setBackgroundColor(Color.rgb(20, 90, 50));
		for (String text : new String[] { "Offer wall", "Install a game: +100 coins", "Watch a video: +10 coins" }) {
			TextView offer = new TextView(getActivity());
			offer.setText(text);
			offer.setTextColor(Color.WHITE);
			offer.setPadding(24, 24, 24, 24);
			wall.addView(offer);
		}
		showing = true;
		if (listener != null) {
			listener.onAdLoaded();
			listener.onAdOpened();
		}
		return wall;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		showing = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}

	public boolean isShowing() {
		return showing;
	}

	/** Takes the wall away and closes the screen that showed it. */
	public void close() {
		Activity host = getActivity();
		if (host != null) {
			host.getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
			host.finish();
		}
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
