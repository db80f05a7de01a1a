// Stand-in for the Facebook SDK (a sign-in and social service, not rebuilt here). Sharing photos
// hands the Facebook app their Bitmaps under "photos"; it answers with "post_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<SharePhotoContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, 64207, "share");
    }

    @Override
    protected void putContent(Intent intent, SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        intent.putParcelableArrayListExtra("photos", photos);
    }

    @Override
    protected Sharer.Result toResult(Bundle answer) {
        return new Sharer.Result(answer.getString("post_id"));
    }
}
