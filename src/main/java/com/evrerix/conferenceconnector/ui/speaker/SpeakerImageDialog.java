/*
 * Shows one image large in a dialog fragment. showDialog stores the URL in the fragment's
 * arguments and shows the dialog; onCreateView later reads that argument back, hands it to the
 * shared ImageLoader to fill the view, and makes a tap on the image dismiss the dialog.
 */
package com.evrerix.conferenceconnector.ui.speaker;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.ui.base.BaseDialogFragment;

/**
 * Shows an image enlarged in a dialog; a tap on the image closes it.
 */
public class SpeakerImageDialog extends BaseDialogFragment {
    private static final String ARG_URL = "url";

    /**
     * The URL travels in the arguments Bundle rather than a field, so the framework can restore it
     * when it rebuilds the fragment. The null tag means the dialog cannot be looked up by tag
     * later.
     */
    public static void showDialog(FragmentManager aFragmentManager, String aImageUrl) {
        SpeakerImageDialog dialog = new SpeakerImageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, aImageUrl);
        dialog.setArguments(args);
        dialog.show(aFragmentManager, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.imgIcon);
        ImageLoader.getInstance().displayImage(getArguments().getString(ARG_URL), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
