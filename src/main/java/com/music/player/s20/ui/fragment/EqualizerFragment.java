/*
 * Shows and edits the audio effects held in SongService's static equalizer, bassBoost and
 * presetReverb fields. onViewCreated does all the setup: it reads the effect state and saved
 * preferences, sizes the five band bars, loads bandLevels and the chart, attaches one listener per
 * band plus the bass and reverb listeners, and builds the preset list. Those listeners share this
 * fragment's bandLevels, chartData, lineChart, presets, presetIndex, presetList and presetAdapter,
 * and they write into these fields directly. SongService.equalizer is used without a null check
 * during setup, so it must exist before the view is created. onDestroy writes the current band
 * levels to preferences.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.EqualizerPreset;
import com.music.player.s20.equalizer.AnalogController;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.EqualizerPrefs;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;

public final class EqualizerFragment extends BaseFragment {

    /**
     * Horizontal preset list. Each row's look comes from its preset's selected flag, and clicks
     * change presetIndex and the equalizer.
     */
    final class EqualizerAdapter extends RecyclerView.Adapter {

        /**
         * Row holder. The whole row view is the click target, and the label shows the preset name.
         */
        public final class EqualizerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView label;

            EqualizerViewHolder(@NonNull View view) {
                super(view);
                this.label = view.findViewById(R.id.tvItemEqualizer);
                view.setOnClickListener(this);
            }

            /**
             * Ignores clicks with no adapter position (-1) and clicks on the entry that is already
             * selected. Otherwise it moves the selection and saves the new index. Any entry other
             * than index 8 is applied to the equalizer.
             */
            @Override
            public final void onClick(View view) {
                int position = getAdapterPosition();
                if (position == -1 || position == EqualizerFragment.this.presetIndex) {
                    return;
                }
                // The flags are updated before presetIndex changes, because the old index is still
                // needed to clear the previous entry.
                EqualizerFragment.this.presets.get(position).selected = true;
                EqualizerFragment.this.presets.get(EqualizerFragment.this.presetIndex).selected = false;
                EqualizerFragment.this.presetIndex = position;

                EqualizerFragment.this.presetAdapter.notifyDataSetChanged();
                EqualizerPrefs.setPresetIndex(EqualizerFragment.this.activity, position);
                // Index 8 is the custom entry. Picking it leaves the current band levels in place.
                if (position != 8) {
                    try {
                        // The list position is passed directly as the equalizer's preset number,
                        // so list order decides which device preset each entry applies.
                        SongService.equalizer.usePreset((short) position);
                        // After usePreset, every band is re-read and offset by the range minimum
                        // to get progress values. For example, a level of -300 with minimum -1500
                        // gives 1200.
                        short minLevel = SongService.equalizer.getBandLevelRange()[0];
                        EqualizerFragment.this.bandLevels[0] = SongService.equalizer.getBandLevel((short) 0) - minLevel;
                        EqualizerFragment.this.bandLevels[1] = SongService.equalizer.getBandLevel((short) 1) - minLevel;
                        EqualizerFragment.this.bandLevels[2] = SongService.equalizer.getBandLevel((short) 2) - minLevel;
                        EqualizerFragment.this.bandLevels[3] = SongService.equalizer.getBandLevel((short) 3) - minLevel;
                        EqualizerFragment.this.bandLevels[4] = SongService.equalizer.getBandLevel((short) 4) - minLevel;
                        // Each setProgress that changes a bar's value triggers that band's
                        // listener, which re-applies the same level and refreshes the chart. Bars
                        // whose value does not change produce no callback and are already correct.
                        EqualizerFragment.this.bandSeekBar1.setProgress((int) EqualizerFragment.this.bandLevels[0]);
                        EqualizerFragment.this.bandSeekBar2.setProgress((int) EqualizerFragment.this.bandLevels[1]);
                        EqualizerFragment.this.bandSeekBar3.setProgress((int) EqualizerFragment.this.bandLevels[2]);
                        EqualizerFragment.this.bandSeekBar4.setProgress((int) EqualizerFragment.this.bandLevels[3]);
                        EqualizerFragment.this.bandSeekBar5.setProgress((int) EqualizerFragment.this.bandLevels[4]);
                    } catch (Exception e) {
                        // The selection and the saved index were updated before the try block, so
                        // they stay on the new entry even when applying the preset fails.
                        Toast.makeText(EqualizerFragment.this.activity, EqualizerFragment.this.getString(R.string.update_equlizer_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        private EqualizerAdapter() {
        }

        /**
         * Every rebind sets the background from the selected flag. notifyDataSetChanged after a
         * selection change therefore moves the highlight.
         */
        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            EqualizerViewHolder holder = (EqualizerViewHolder) viewHolder;
            EqualizerPreset preset = EqualizerFragment.this.presets.get(position);
            holder.label.setText(preset.name);
            if (preset.selected) {
                holder.label.setBackgroundResource(R.drawable.bg_item_equalizer_press);
            } else {
                holder.label.setBackgroundResource(R.drawable.bg_item_equalizer_normal);
            }
        }

        @NonNull
        private EqualizerViewHolder createHolder(@NonNull ViewGroup parent) {
            View view = LayoutInflater.from(EqualizerFragment.this.activity).inflate(R.layout.adapter_equalizer, parent, false);
            return new EqualizerViewHolder(view);
        }

        private void bindHolder(@NonNull EqualizerViewHolder holder, int position) {
            EqualizerPreset preset = EqualizerFragment.this.presets.get(position);
            holder.label.setText(preset.name);
            if (preset.selected) {
                holder.label.setBackgroundResource(R.drawable.bg_item_equalizer_press);
            } else {
                holder.label.setBackgroundResource(R.drawable.bg_item_equalizer_normal);
            }
        }

        /**
         * Nine after onViewCreated fills the list.
         */
        @Override
        public final int getItemCount() {
            return EqualizerFragment.this.presets.size();
        }

        /**
         * viewType is ignored because every row uses the same layout.
         */
        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(EqualizerFragment.this.activity).inflate(R.layout.adapter_equalizer, parent, false);
            return new EqualizerViewHolder(view);
        }
    }

    private final short bandIndex0 = 0;
    private final short bandIndex1 = 1;
    private final short bandIndex2 = 2;
    private final short bandIndex3 = 3;
    private final short bandIndex4 = 4;
    /**
     * Shared with the band listeners, which call notifyDataUpdate after each change.
     */
    LineChartView lineChart;
    /**
     * Holds one point per band, in band order. Listeners replace its values with updateValues.
     */
    LineSet chartData;
    EqualizerAdapter presetAdapter;
    RecyclerView presetList;
    private ImageView backButton;
    private View blocker;
    /**
     * Index into presets of the highlighted entry. 8 is the custom entry that the band listeners
     * switch to.
     */
    int presetIndex = 0;
    /**
     * Last reverb preset number written by ReverbProgressListener. It is -1 until the controller
     * moves.
     */
    short reverbPreset = -1;
    /**
     * Last bass strength written by BassProgressListener. It is -1 until the controller moves.
     */
    short bassStrength = -1;
    short bandCount = 5;
    /**
     * Band levels measured from the range minimum, which is also each seek bar's scale. It is
     * sized from bandCount, so it has five slots.
     */
    float[] bandLevels = new float[bandCount];
    ArrayList<EqualizerPreset> presets = new ArrayList<>();
    private ImageView blurImage;
    private Paint paint;
    /**
     * Multiplier for the grid paint's stroke width, set at 544.
     */
    private double strokeScale = 1.0d;
    private SwitchCompat enableSwitch;
    private SeekBar bandSeekBar1;
    private SeekBar bandSeekBar2;
    private SeekBar bandSeekBar3;
    private SeekBar bandSeekBar4;
    private SeekBar bandSeekBar5;
    private TextView frequencyLabel1;
    private TextView frequencyLabel2;
    private TextView frequencyLabel3;
    private TextView frequencyLabel4;
    private TextView frequencyLabel5;
    private AnalogController bassController;
    private AnalogController surroundController;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is not attached to the container here. The fragment machinery adds the returned
     * view.
     */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the switch and the blocker are set up, so both start in the saved state.
        boolean equalizerEnabled = AlarmPrefs.isEqualizerEnabled(activity);
        blurImage = view.findViewById(R.id.imgBlurEqualizer);
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        // Crops to fill, shows a placeholder while loading, skips the disk cache and fade
        // animation, and loads at high priority.
        RequestOptions options = (RequestOptions) new RequestOptions().centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);

        // Uses the artwork's file path when it has one, and otherwise its resource id.
        Glide.with(activity)
                .load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId))
                .apply(options)
                .into(blurImage);
        backButton = (ImageView) view.findViewById(R.id.equalizer_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.onBackPressed();
            }
        });
        blocker = view.findViewById(R.id.equalizerBlocker);
        // 8 is View.GONE and 0 is View.VISIBLE. The blocker is shown only while the effects are
        // disabled.
        blocker.setVisibility(equalizerEnabled ? 8 : 0);
        enableSwitch = view.findViewById(R.id.equalizer_switch);
        // The checked state is set before the listener is attached, so restoring it does not
        // toggle the effects or rewrite the preference.
        enableSwitch.setChecked(equalizerEnabled);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All three effects are turned on or off together, then the choice is saved and
                // the blocker is updated to match.
                SongService.equalizer.setEnabled(isChecked);
                SongService.bassBoost.setEnabled(isChecked);
                SongService.presetReverb.setEnabled(isChecked);
                AlarmPrefs.setEqualizerEnabled(activity, isChecked);
                blocker.setVisibility(isChecked ? 8 : 0);
            }
        });
        bandSeekBar1 = view.findViewById(R.id.seekBar1);
        bandSeekBar2 = view.findViewById(R.id.seekBar2);
        bandSeekBar3 = view.findViewById(R.id.seekBar3);
        bandSeekBar4 = view.findViewById(R.id.seekBar4);
        bandSeekBar5 = view.findViewById(R.id.seekBar5);
        frequencyLabel1 = view.findViewById(R.id.textView1);
        frequencyLabel2 = view.findViewById(R.id.textView2);
        frequencyLabel3 = view.findViewById(R.id.textView3);
        frequencyLabel4 = view.findViewById(R.id.textView4);
        frequencyLabel5 = view.findViewById(R.id.textView5);
        // getCenterFreq returns milliHertz, so integer division by 1000 gives Hz. For example,
        // 60000 becomes "60Hz". These strings later become the chart's point labels.
        frequencyLabel1.setText((SongService.equalizer.getCenterFreq((short) 0) / 1000) + "Hz");
        frequencyLabel2.setText((SongService.equalizer.getCenterFreq((short) 1) / 1000) + "Hz");
        frequencyLabel3.setText((SongService.equalizer.getCenterFreq((short) 2) / 1000) + "Hz");
        frequencyLabel4.setText((SongService.equalizer.getCenterFreq((short) 3) / 1000) + "Hz");
        frequencyLabel5.setText((SongService.equalizer.getCenterFreq((short) 4) / 1000) + "Hz");
        frequencyLabel1.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel2.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel3.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel4.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel5.setTextColor(Color.parseColor("#FFFFFF"));
        lineChart = view.findViewById(R.id.lineChart);
        paint = new Paint();
        chartData = new LineSet();
        bassController = view.findViewById(R.id.controllerBass);
        surroundController = view.findViewById(R.id.controller3D);
        bassController.setLabel("BASS");
        surroundController.setLabel("3D");
        // The active and inactive paints get the same colour. invalidate makes both controllers
        // redraw with it.
        bassController.activePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        bassController.inactivePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        surroundController.activePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        surroundController.inactivePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        bassController.invalidate();
        surroundController.invalidate();
        // Stays 0 when bassBoost is null or the preference read throws.
        int bassStrength = 0;
        if (SongService.bassBoost != null) {
            try {
                bassStrength = EqualizerPrefs.getBassStrength(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays 0 when presetReverb is null or the read throws.
        int reverbPreset = 0;
        if (SongService.presetReverb != null) {
            try {
                reverbPreset = EqualizerPrefs.getReverbPreset(activity);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // A stored 0 is shown as position 1 on the controller. The same rule applies to the reverb
        // controller below.
        if (bassStrength == 0) {
            bassController.setProgress(1);
        } else {
            bassController.setProgress(bassStrength);
        }
        if (reverbPreset == 0) {
            surroundController.setProgress(1);
        } else {
            surroundController.setProgress(reverbPreset);
        }
        // Listeners are attached after the starting positions are set, so restoring those
        // positions does not go through them.
        bassController.setOnProgressChangedListener(new BassProgressListener(this));
        surroundController.setOnProgressChangedListener(new ReverbProgressListener(this));
        // The level range comes from the equalizer. Each bar spans max-min, so [-1500, 1500] gives
        // a max of 3000.
        short minLevel = SongService.equalizer.getBandLevelRange()[0];
        short maxLevel = SongService.equalizer.getBandLevelRange()[1];
        bandSeekBar1.setMax(maxLevel - minLevel);
        bandSeekBar2.setMax(maxLevel - minLevel);
        bandSeekBar3.setMax(maxLevel - minLevel);
        bandSeekBar4.setMax(maxLevel - minLevel);
        bandSeekBar5.setMax(maxLevel - minLevel);
        // Converts each level to a bar position by subtracting the minimum. A level of 0 with
        // minimum -1500 gives 1500.
        bandLevels[0] = SongService.equalizer.getBandLevel((short) 0) - minLevel;
        bandLevels[1] = SongService.equalizer.getBandLevel((short) 1) - minLevel;
        bandLevels[2] = SongService.equalizer.getBandLevel((short) 2) - minLevel;
        bandLevels[3] = SongService.equalizer.getBandLevel((short) 3) - minLevel;
        bandLevels[4] = SongService.equalizer.getBandLevel((short) 4) - minLevel;
        // One point per band in bar order. The listeners later replace all five values by index.
        chartData.addPoint(frequencyLabel1.getText().toString(), bandLevels[0]);
        chartData.addPoint(frequencyLabel2.getText().toString(), bandLevels[1]);
        chartData.addPoint(frequencyLabel3.getText().toString(), bandLevels[2]);
        chartData.addPoint(frequencyLabel4.getText().toString(), bandLevels[3]);
        chartData.addPoint(frequencyLabel5.getText().toString(), bandLevels[4]);
        // Set before the band listeners exist, so these calls do not write levels back to the
        // equalizer or switch the preset to custom.
        bandSeekBar1.setProgress((int) bandLevels[0]);
        bandSeekBar2.setProgress((int) bandLevels[1]);
        bandSeekBar3.setProgress((int) bandLevels[2]);
        bandSeekBar4.setProgress((int) bandLevels[3]);
        bandSeekBar5.setProgress((int) bandLevels[4]);
        // Each listener is fixed to one band index and gets minLevel to convert progress back to a
        // level.
        bandSeekBar1.setOnSeekBarChangeListener(new BandLevelListener0(this, minLevel));
        bandSeekBar2.setOnSeekBarChangeListener(new BandLevelListener1(this, minLevel));
        bandSeekBar3.setOnSeekBarChangeListener(new BandLevelListener2(this, minLevel));
        bandSeekBar4.setOnSeekBarChangeListener(new BandLevelListener3(this, minLevel));
        bandSeekBar5.setOnSeekBarChangeListener(new BandLevelListener4(this, minLevel));
        // Paint handed to setGrid. Its stroke width is 1.1 times strokeScale.
        paint.setColor(Color.parseColor("#F7797A"));
        paint.setStrokeWidth((float) (this.strokeScale * 1.1d));
        chartData.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        chartData.setSmooth(true);
        chartData.setThickness(10.0f);
        // Hides both axes and their labels, so only the smoothed line is drawn.
        lineChart.setXAxis(false);
        lineChart.setYAxis(false);
        lineChart.setYLabels(AxisController.LabelPosition.NONE);
        lineChart.setXLabels(AxisController.LabelPosition.NONE);
        lineChart.setGrid(ChartView.GridType.NONE, 7, 10, paint);
        // Add the band levels as a data set of the chart
        ChartSet chartSet = chartData;
        lineChart.addData(chartSet);
        // Called after addData, so the chart starts with all five points.
        lineChart.show();
        Button button = new Button(activity);
        button.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        button.setTextColor(-1);
        // Order matters. Positions 0 to 7 are passed to usePreset on click, and the ninth entry,
        // at index 8, is the custom one that the band listeners select.
        presets.add(new EqualizerPreset(getString(R.string.equalizer_normal)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_classical)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_dance)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_flat)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_folk)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_heavy_metal)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_hiphop)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_jazz)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_custom)));
        // The saved index selects the highlighted entry. Any value above 8 becomes 8, the custom
        // entry.
        presetIndex = EqualizerPrefs.getPresetIndex(activity);
        if (presetIndex > 8) {
            presetIndex = 8;
        }
        // The flag is set before the adapter is created, so the first bind already highlights it.
        presets.get(presetIndex).selected = true;
        presetList = view.findViewById(R.id.rvEqualizer);
        presetAdapter = new EqualizerAdapter();
        // Horizontal layout. It then scrolls so the selected entry is visible.
        presetList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        presetList.setAdapter(presetAdapter);
        presetList.scrollToPosition(presetIndex);
    }

    /**
     * Saves the raw band levels, not the offset values, as strings under one key per band. This
     * happens only when all three effects exist. It then clears the background image before the
     * fragment is destroyed.
     */
    @Override
    public final void onDestroy() {
        if (!(SongService.equalizer == null || SongService.bassBoost == null || SongService.presetReverb == null)) {
            Context context = activity;
            context.getSharedPreferences("SHARE_PREFERENCES", 0).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_60HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 0))).apply();
            context = activity;
            context.getSharedPreferences("SHARE_PREFERENCES", 0).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_230HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 1))).apply();
            context = activity;
            context.getSharedPreferences("SHARE_PREFERENCES", 0).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_910HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 2))).apply();
            context = activity;
            context.getSharedPreferences("SHARE_PREFERENCES", 0).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_3600HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 3))).apply();
            context = activity;
            context.getSharedPreferences("SHARE_PREFERENCES", 0).edit().putString("SONG_PREFERENCES_EQUALIZER_SEEKBAR_14000HZ", String.valueOf(SongService.equalizer.getBandLevel((short) 4))).apply();
        }
        if (this.blurImage != null) {
            // Removes the image the background view holds.
            this.blurImage.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private void setupViews(View view) {
        bandSeekBar1 = view.findViewById(R.id.seekBar1);
        bandSeekBar2 = view.findViewById(R.id.seekBar2);
        bandSeekBar3 = view.findViewById(R.id.seekBar3);
        bandSeekBar4 = view.findViewById(R.id.seekBar4);
        bandSeekBar5 = view.findViewById(R.id.seekBar5);
        frequencyLabel1 = view.findViewById(R.id.textView1);
        frequencyLabel2 = view.findViewById(R.id.textView2);
        frequencyLabel3 = view.findViewById(R.id.textView3);
        frequencyLabel4 = view.findViewById(R.id.textView4);
        frequencyLabel5 = view.findViewById(R.id.textView5);
        frequencyLabel1.setText((SongService.equalizer.getCenterFreq((short) 0) / 1000) + "Hz");
        frequencyLabel2.setText((SongService.equalizer.getCenterFreq((short) 1) / 1000) + "Hz");
        frequencyLabel3.setText((SongService.equalizer.getCenterFreq((short) 2) / 1000) + "Hz");
        frequencyLabel4.setText((SongService.equalizer.getCenterFreq((short) 3) / 1000) + "Hz");
        frequencyLabel5.setText((SongService.equalizer.getCenterFreq((short) 4) / 1000) + "Hz");
        frequencyLabel1.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel2.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel3.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel4.setTextColor(Color.parseColor("#FFFFFF"));
        frequencyLabel5.setTextColor(Color.parseColor("#FFFFFF"));
        lineChart = view.findViewById(R.id.lineChart);
        paint = new Paint();
        chartData = new LineSet();
        bassController = view.findViewById(R.id.controllerBass);
        surroundController = view.findViewById(R.id.controller3D);
        bassController.setLabel("BASS");
        surroundController.setLabel("3D");
        bassController.activePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        bassController.inactivePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        surroundController.activePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        surroundController.inactivePaint.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        bassController.invalidate();
        surroundController.invalidate();
        int bassStrength = 0;
        if (SongService.bassBoost != null) {
            try {
                bassStrength = EqualizerPrefs.getBassStrength(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int reverbPreset = 0;
        if (SongService.presetReverb != null) {
            try {
                reverbPreset = EqualizerPrefs.getReverbPreset(activity);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (bassStrength == 0) {
            bassController.setProgress(1);
        } else {
            bassController.setProgress(bassStrength);
        }
        if (reverbPreset == 0) {
            surroundController.setProgress(1);
        } else {
            surroundController.setProgress(reverbPreset);
        }
        bassController.setOnProgressChangedListener(new BassProgressListener(this));
        surroundController.setOnProgressChangedListener(new ReverbProgressListener(this));
        short minLevel = SongService.equalizer.getBandLevelRange()[0];
        short maxLevel = SongService.equalizer.getBandLevelRange()[1];
        bandSeekBar1.setMax(maxLevel - minLevel);
        bandSeekBar2.setMax(maxLevel - minLevel);
        bandSeekBar3.setMax(maxLevel - minLevel);
        bandSeekBar4.setMax(maxLevel - minLevel);
        bandSeekBar5.setMax(maxLevel - minLevel);
        bandLevels[0] = SongService.equalizer.getBandLevel((short) 0) - minLevel;
        bandLevels[1] = SongService.equalizer.getBandLevel((short) 1) - minLevel;
        bandLevels[2] = SongService.equalizer.getBandLevel((short) 2) - minLevel;
        bandLevels[3] = SongService.equalizer.getBandLevel((short) 3) - minLevel;
        bandLevels[4] = SongService.equalizer.getBandLevel((short) 4) - minLevel;
        chartData.addPoint(frequencyLabel1.getText().toString(), bandLevels[0]);
        chartData.addPoint(frequencyLabel2.getText().toString(), bandLevels[1]);
        chartData.addPoint(frequencyLabel3.getText().toString(), bandLevels[2]);
        chartData.addPoint(frequencyLabel4.getText().toString(), bandLevels[3]);
        chartData.addPoint(frequencyLabel5.getText().toString(), bandLevels[4]);
        bandSeekBar1.setProgress((int) bandLevels[0]);
        bandSeekBar2.setProgress((int) bandLevels[1]);
        bandSeekBar3.setProgress((int) bandLevels[2]);
        bandSeekBar4.setProgress((int) bandLevels[3]);
        bandSeekBar5.setProgress((int) bandLevels[4]);
        bandSeekBar1.setOnSeekBarChangeListener(new BandLevelListener0(this, minLevel));
        bandSeekBar2.setOnSeekBarChangeListener(new BandLevelListener1(this, minLevel));
        bandSeekBar3.setOnSeekBarChangeListener(new BandLevelListener2(this, minLevel));
        bandSeekBar4.setOnSeekBarChangeListener(new BandLevelListener3(this, minLevel));
        bandSeekBar5.setOnSeekBarChangeListener(new BandLevelListener4(this, minLevel));
        paint.setColor(Color.parseColor("#F7797A"));
        paint.setStrokeWidth((float) (this.strokeScale * 1.1d));
        chartData.setColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        chartData.setSmooth(true);
        chartData.setThickness(10.0f);
        lineChart.setXAxis(false);
        lineChart.setYAxis(false);
        lineChart.setYLabels(AxisController.LabelPosition.NONE);
        lineChart.setXLabels(AxisController.LabelPosition.NONE);
        lineChart.setGrid(ChartView.GridType.NONE, 7, 10, paint);
        // Add the band levels as a data set of the chart
        ChartSet chartSet = chartData;
        lineChart.addData(chartSet);
        lineChart.show();
        Button button = new Button(activity);
        button.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccentActive));
        button.setTextColor(-1);
        presets.add(new EqualizerPreset(getString(R.string.equalizer_normal)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_classical)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_dance)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_flat)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_folk)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_heavy_metal)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_hiphop)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_jazz)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_custom)));
        presetIndex = EqualizerPrefs.getPresetIndex(activity);
        if (presetIndex > 8) {
            presetIndex = 8;
        }
        presets.get(presetIndex).selected = true;
        presetList = view.findViewById(R.id.rvEqualizer);
        presetAdapter = new EqualizerAdapter();
        presetList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        presetList.setAdapter(presetAdapter);
        presetList.scrollToPosition(presetIndex);
    }

    private void addPresets() {
        presets.add(new EqualizerPreset(getString(R.string.equalizer_normal)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_classical)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_dance)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_flat)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_folk)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_heavy_metal)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_hiphop)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_jazz)));
        presets.add(new EqualizerPreset(getString(R.string.equalizer_custom)));
    }

    @SuppressLint("SetTextI18n")
    private void setupBandSeekBars() {
        short minLevel = SongService.equalizer.getBandLevelRange()[0];
        short maxLevel = SongService.equalizer.getBandLevelRange()[1];
        bandSeekBar1.setMax(maxLevel - minLevel);
        bandSeekBar2.setMax(maxLevel - minLevel);
        bandSeekBar3.setMax(maxLevel - minLevel);
        bandSeekBar4.setMax(maxLevel - minLevel);
        bandSeekBar5.setMax(maxLevel - minLevel);
        bandLevels[0] = SongService.equalizer.getBandLevel((short) 0) - minLevel;
        bandLevels[1] = SongService.equalizer.getBandLevel((short) 1) - minLevel;
        bandLevels[2] = SongService.equalizer.getBandLevel((short) 2) - minLevel;
        bandLevels[3] = SongService.equalizer.getBandLevel((short) 3) - minLevel;
        bandLevels[4] = SongService.equalizer.getBandLevel((short) 4) - minLevel;
        chartData.addPoint(frequencyLabel1.getText().toString(), bandLevels[0]);
        chartData.addPoint(frequencyLabel2.getText().toString(), bandLevels[1]);
        chartData.addPoint(frequencyLabel3.getText().toString(), bandLevels[2]);
        chartData.addPoint(frequencyLabel4.getText().toString(), bandLevels[3]);
        chartData.addPoint(frequencyLabel5.getText().toString(), bandLevels[4]);
        bandSeekBar1.setProgress((int) bandLevels[0]);
        bandSeekBar2.setProgress((int) bandLevels[1]);
        bandSeekBar3.setProgress((int) bandLevels[2]);
        bandSeekBar4.setProgress((int) bandLevels[3]);
        bandSeekBar5.setProgress((int) bandLevels[4]);
        bandSeekBar1.setOnSeekBarChangeListener(new BandLevelListener0(this, minLevel));
        bandSeekBar2.setOnSeekBarChangeListener(new BandLevelListener1(this, minLevel));
        bandSeekBar3.setOnSeekBarChangeListener(new BandLevelListener2(this, minLevel));
        bandSeekBar4.setOnSeekBarChangeListener(new BandLevelListener3(this, minLevel));
        bandSeekBar5.setOnSeekBarChangeListener(new BandLevelListener4(this, minLevel));
    }

    private void selectCustomPreset() {
        if (presetIndex != 8) {
            presets.get(presetIndex).selected = false;
            presets.get(8).selected = true;
            EqualizerPrefs.setPresetIndex(activity, 8);
            presetIndex = 8;
            presetList.scrollToPosition(8);
            presetAdapter.notifyDataSetChanged();
        }
    }

    private void loadBackground() {
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = (RequestOptions) new RequestOptions().centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);

        Glide.with(activity)
                .load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId))
                .apply(options)
                .into(blurImage);
    }
}
