/*
 * Dialog fragment that shows one image, whose URL is taken from its arguments under the key url.
 * Picasso loads it with NetworkPolicy.OFFLINE, so the image comes from the cache without going to
 * the network. The fragment must be created with an arguments bundle holding that key.
 */
package com.lorbelix.a3qarat.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.lorbelix.a3qarat.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ImageDialog extends DialogFragment {
    View view;
    ImageView IV;
    String url;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.image_dialog,container);
        // getArguments is dereferenced directly, so the fragment must be given a bundle before it
        // is shown.
        url=getArguments().getString("url");
        IV=view.findViewById(R.id.IV);
        Picasso.with(getActivity()).load(url).networkPolicy(NetworkPolicy.OFFLINE).into(IV);
        return view;
    }
}
