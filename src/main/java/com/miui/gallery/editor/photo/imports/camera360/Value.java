/*
 * Describes a float parameter edited with a one-way seek bar: the value ranges over 0..max and
 * progress counts hundredths. The constructor scales max into seek-bar units, inflate builds the
 * holder with that maximum, and the holder converts progress to and from floats by dividing or
 * multiplying by 100. Example with max 1: the seek bar maximum is 100, the default is 0.5, and
 * progress 73 reports 0.73.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.core.ConfigureHolder;
import com.miui.gallery.editor.photo.core.Metadata;

class Value extends Metadata.Parameter {

    private float mMax;

    Value(float max) {
        super(Float.class);
        // Example: max 1.5 gives 150 steps, so the seek bar covers 0 to 1.5.
        mMax = 100 * max; // 转为0~100
    }

    @Override
    public SeekBarHolder inflate(Context context) {
        SeekBarHolder holder = new SeekBarHolder(View.inflate(context, R.layout.seek_bar_unidirection, null));
        // The cast truncates, so a max of 0.456 (45.6) gives a seek bar maximum of 45.
        holder.setMax((int) mMax);
        return holder;
    }

    @Override
    public Object getDefault() {
        // Half of max, since dividing by 100 undoes the scaling; for max 2 this is 1.0.
        return 0.5F * mMax / 100; // 默认0.5，结果为0~1
    }

    private class SeekBarHolder extends ConfigureHolder {
        private SeekBar mSeekBar;

        SeekBarHolder(View view) {
            super(view);
            mSeekBar = view.findViewById(R.id.seekbar);
        }

        public void setMax(int max) {
            mSeekBar.setMax(max);
        }

        @Override
        public Object getValue() {
            // us.renbenix.edit.sdk.core.effect.PGAbsEffect.setOpacity()的取值范围是0～1
            return mSeekBar.getProgress() / 100F;
        }

        @Override
        public void setValue(Object value) {
            // Rounded so a value like 0.73 maps to progress 73 even if the product falls slightly
            // off an integer.
            int progress = Math.round(((Float) value) * 100);
            mSeekBar.setProgress(progress);
        }

        @Override
        public void setConfigureListener(ConfigureChangedListener listener) {
            super.setConfigureListener(listener);
            // A null listener detaches the seek bar listener so no stale adapter keeps firing.
            if (listener != null) {
                mSeekBar.setOnSeekBarChangeListener(new ListenerAdapter(listener));
            } else {
                mSeekBar.setOnSeekBarChangeListener(null);
            }
        }

        private class ListenerAdapter implements SeekBar.OnSeekBarChangeListener {

            private ConfigureChangedListener mListener;

            private ListenerAdapter(ConfigureChangedListener listener) {
                mListener = listener;
            }

            /**
             * Forwards every progress change, whether from the user or from setValue, on the same
             * 0..max float scale that getValue returns.
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // us.renbenix.edit.sdk.core.effect.PGAbsEffect.setOpacity()的取值范围是0～1
                mListener.onConfigureChanged(progress / 100F);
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
