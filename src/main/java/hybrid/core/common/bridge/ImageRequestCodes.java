package hybrid.core.common.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.photoselector.ui.PhotoSelectorActivity;

/**
 * The picture picker of the help desk and the request code its result comes back with. The
 * bundle holds "limit_select_count", "item_id" and "select_paths"; the result holds "photos"
 * and "item_id".
 */
public final class ImageRequestCodes {

    private static final int PICK_IMAGES = 10001;

    private ImageRequestCodes() {
    }

    public static int requestCode() {
        return PICK_IMAGES;
    }

    public static void startPicker(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, PICK_IMAGES);
    }
}
