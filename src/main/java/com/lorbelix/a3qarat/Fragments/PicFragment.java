/*
 * Shows, in a dialog, the drawable held in the static offer_view.offerImage field, read once when
 * the view is created. It also holds pinch-to-zoom logic: a ScaleListener multiplies a running
 * scale factor by each gesture step, clamps it and applies it to both axes of the image.
 */
package com.lorbelix.a3qarat.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.lorbelix.a3qarat.Activities.offer_view;
import com.lorbelix.a3qarat.R;

public class PicFragment extends DialogFragment {
    ImageView IV;
    View view;
    public ScaleGestureDetector mScaleGestureDetector;
    /**
     * Starts unscaled at 1 and carries over between gestures, because each step multiplies the
     * previous value.
     */
    private float mScaleFactor = 1.f;

    private static final String ARG_PARAM1 = "param1";


    public PicFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static PicFragment newInstance() {
        PicFragment fragment = new PicFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        view = inflater.inflate(R.layout.fragment_pic, container, false);
        IV = view.findViewById(R.id.IV);
        IV.setImageDrawable(offer_view.offerImage);
        return view;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleGestureDetector.onTouchEvent(ev);
        return true;
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: a factor of 8 and a step of 1.5 give 12, which the next line clamps to 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            // Both axes get the same factor, so the image keeps its aspect ratio.
            IV.setScaleX(mScaleFactor);
            IV.setScaleY(mScaleFactor);
            return true;
        }
    }
}
