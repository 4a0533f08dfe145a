package hybrid.core.common.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.photoselector.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * Shows attached pictures full screen, one at a time: a tap goes to the next one, and after the
 * last one closes the viewer.
 */
public final class ImageViewer {

    private ImageViewer() {
    }

    public static void show(Activity activity, final ArrayList<String> paths) {
        ImageLoaderHelper.initImageLoader(activity);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        final int[] index = {0};
        ImageLoader.getInstance().displayImage(uri(paths.get(0)), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index[0]++;
                if (index[0] >= paths.size()) {
                    dialog.dismiss();
                    return;
                }
                ImageLoader.getInstance().displayImage(uri(paths.get(index[0])), image);
            }
        });
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    private static String uri(String path) {
        return path.contains("://") ? path : "file://" + path;
    }
}
