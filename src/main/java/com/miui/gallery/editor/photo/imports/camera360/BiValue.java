/*
 * Describes a float parameter whose range has values on both sides of zero, and builds the two-way
 * seek bar that edits it. Values map linearly between the range and the bar's progress fraction in
 * both directions, and the holder forwards drag changes to a listener as range values.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.ConfigureHolder;
import com.miui.gallery.editor.photo.core.Metadata;
import com.miui.gallery.editor.photo.widget.seekbar.BidirectionalSeekBar;
import com.miui.gallery.editor.photo.widget.seekbar.SeekBar;

class BiValue extends Metadata.Parameter {
    private float mMin;
    private float mMax;

    BiValue(float min, float max) {
        super(Float.class);

        mMin = min;
        mMax = max;
    }

    @Override
    public SeekBarHolder inflate(Context context) {
        BidirectionalSeekBar view = new BidirectionalSeekBar(context);
        Resources resources = context.getResources();
        view.setThumbDrawable(resources.getDrawable(R.drawable.seekbar_thumb));
        view.setProgressDrawable(resources.getDrawable(R.drawable.seekbar_progress));
        view.setBackground(resources.getDrawable(R.drawable.seekbar_bg));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new SeekBarHolder(view);
    }

    @Override
    public Object getDefault() {
        // The midpoint of the range: for -100 to 100 this gives 0.
        return mMin + 0.5f * (mMax - mMin);
    }

    private class SeekBarHolder extends ConfigureHolder {
        private BidirectionalSeekBar mSeekBar;

        SeekBarHolder(BidirectionalSeekBar view) {
            super(view);

            mSeekBar = view;
        }

        @Override
        public Object getValue() {
            // A progress of 0.25 over -100 to 100 gives -100 + 0.25 * 200 = -50.
            return mMin + mSeekBar.getViewProgress() * (mMax - mMin);
        }

        @Override
        public void setValue(Object value) {
            // This is the inverse of getValue: 50 over -100 to 100 gives (50 + 100) / 200 = 0.75.
            // Camera360Adjust builds this class only when min and max have opposite signs, so the
            // divisor is nonzero there.
            float progress = (Float) value - mMin;
            progress /= (mMax - mMin);
            mSeekBar.setProgressScale(progress);
        }

        @Override
        public void setConfigureListener(ConfigureChangedListener listener) {
            super.setConfigureListener(listener);

            // A null listener also detaches the seek bar's listener, so no earlier adapter keeps
            // firing.
            if (listener != null) {
                mSeekBar.setOnSeekBarChangeListener(new ListenerAdapter(listener));
            } else {
                mSeekBar.setOnSeekBarChangeListener(null);
            }
        }

        private class ListenerAdapter implements SeekBar.OnSeekBarChangeListener {
            private ConfigureChangedListener mListener;

            ListenerAdapter(ConfigureChangedListener listener) {
                mListener = listener;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reports the same mapped value that getValue returns, not the raw integer
                // progress.
                mListener.onConfigureChanged(mMin + seekBar.getViewProgress() * (mMax - mMin));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        }
    }
}
