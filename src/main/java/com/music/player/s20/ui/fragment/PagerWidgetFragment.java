/*
 * Shows one page of a four-step widget tutorial. newInstance stores the page position in the
 * arguments, onCreate reads it back, and onViewCreated picks the matching tutorial image and step
 * caption. Positions 0 to 3 map to steps 1 to 4 in order, and any other value falls back to the
 * first step.
 */
package com.music.player.s20.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.music.player.s20.base.BaseFragment;
import com.samsung.galaxy.s20.music.player.R;

public final class PagerWidgetFragment extends BaseFragment {

    private static final String POSITION_KEY = "POSITION_PAGER_WIDGET";

    /**
     * Stays 0 when the fragment has no arguments, which shows step 1.
     */
    private int position = 0;

    public PagerWidgetFragment() {
        // Required empty public constructor
    }

    /**
     * The position travels in the arguments bundle so it survives recreation through the empty
     * constructor.
     */
    public static PagerWidgetFragment newInstance(int position) {
        PagerWidgetFragment fragment = new PagerWidgetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.position = getArguments().getInt(POSITION_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_widget, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView imageView = (ImageView)view.findViewById(R.id.ivPagerWidget);
        final TextView textView = (TextView)view.findViewById(R.id.tvStep);
        switch (position) {
            case 0:
                imageView.setImageResource(R.drawable.tuto_widget_1);
                textView.setText(activity.getString(R.string.step1));
                break;
            case 1:
                imageView.setImageResource(R.drawable.tuto_widget_2);
                textView.setText(activity.getString(R.string.step2));
                break;
            case 2:
                imageView.setImageResource(R.drawable.tuto_widget_3);
                textView.setText(activity.getString(R.string.step3));
                break;
            case 3:
                imageView.setImageResource(R.drawable.tuto_widget_4);
                textView.setText(activity.getString(R.string.step4));
                break;
            // Out-of-range positions, such as 4 or -1, show the first step's image and caption.
            default:
                imageView.setImageResource(R.drawable.tuto_widget_1);
                textView.setText(activity.getString(R.string.step1));
        }
    }
}
