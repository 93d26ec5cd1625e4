package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Stand-in for Facebook's SDK (a sign-in and social service not to be had here): the share
 * dialog, request code 64207. Facebook's screen gets a link ("link", "title", "description",
 * "picture") or the photos' bitmaps ("photos"); a photo without a bitmap is an error.
 */
public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

	public static final int REQUEST_CODE = 64207;

	public ShareDialog(Activity activity) {
		super(activity, "share", REQUEST_CODE);
	}

	@Override
	protected Bundle extras(ShareContent content) {
		Bundle extras = new Bundle();
		if (content instanceof ShareLinkContent) {
			ShareLinkContent link = (ShareLinkContent) content;
			extras.putString("link", String.valueOf(link.getContentUrl()));
			extras.putString("title", link.getContentTitle());
			extras.putString("description", link.getContentDescription());
			extras.putString("picture", String.valueOf(link.getImageUrl()));
		} else {
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
				if (photo.getBitmap() == null) {
					throw new FacebookException("a photo has no bitmap");
				}
				bitmaps.add(photo.getBitmap());
			}
			extras.putParcelableArrayList("photos", bitmaps);
		}
		return extras;
	}

	@Override
	protected Sharer.Result result(Bundle data) {
		return new Sharer.Result(data.getString(FacebookActivity.EXTRA_POST_ID));
	}
}
