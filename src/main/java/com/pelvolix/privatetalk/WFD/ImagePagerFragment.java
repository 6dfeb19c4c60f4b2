/*
 * Shows the share items one per page in a swipeable pager and keeps the grid fragment's selection
 * and the host activity in step with the visible page. onAttach binds the activity as page
 * listener, onCreate hides the activity's banner ad and builds the adapter over the activity's
 * item list, and onCreateView attaches the adapter and opens the stored position. The current page
 * is saved under the same "position" key the factory uses, and onDestroyView detaches the adapter
 * and listener again.
 */
package com.pelvolix.privatetalk.WFD;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.R;

import java.util.List;

public class ImagePagerFragment  extends Fragment implements ViewPager.OnPageChangeListener {

    public static final String TAG = ImagePagerFragment .class.getSimpleName();

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private ImagePagerChangedListener pageListener;
    /**
     * The activity's share item list itself, read by the pager adapter for its count and titles.
     */
    List items;
    private String shareLabel;

    /**
     * The start page travels in the arguments so it survives fragment recreation.
     */
    public static ImagePagerFragment newInstance(int position) {
        ImagePagerFragment f = new ImagePagerFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A position saved by onSaveInstanceState takes precedence over the argument.
        int position = savedInstanceState == null ? getArguments().getInt("position") :
                                                    savedInstanceState.getInt("position");

        View view = inflater.inflate(R.layout.fragment_imagepager_host, container, false);

        viewPager = (ViewPager)view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(position);

        // The pager starts on page 0, so selecting page 0 reports no change; the grid and activity
        // are told directly instead.
        if (position == 0) {
            onPageSelected(position);
        }

        PagerTitleStrip titleStrip = (PagerTitleStrip)view.findViewById(R.id.titlestrip);
        titleStrip.setTextColor(getResources().getColor(R.color.pager_text_color));
        // Alpha 0 hides the neighboring pages' titles, leaving only the current one visible.
        titleStrip.setNonPrimaryAlpha(0.0f);
        shareLabel = getResources().getString(R.string.share_to_TV);
        return view;
    }

    /** Called when a page is selected: syncs the grid selection and notifies the activity. */
    @Override
    public final void onPageSelected(int i) {
        // Relies on the grid fragment having been added under the tag ImageGridFragment.
        ShareTVGridFragment gridFragment = (ShareTVGridFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag("ImageGridFragment");
        gridFragment.setGridSelection(i);

        pageListener.onImagePageChanged(i);
    }

    @Override
    public final void onPageScrolled(int i, float offset, int offsetPixels) {}

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify the parent activity implements the listener interface
        try {
            pageListener = (ImagePagerChangedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + "must implement ImagePagerChangedListener");
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AdView) getActivity().findViewById(R.id.adView)).setVisibility(View.GONE);

        items = ((NearShareTVActivity) getActivity()).shareItems;
        pagerAdapter = new ImagePagerAdapter(this, getChildFragmentManager());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", viewPager.getCurrentItem());
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the image loader's in-memory cache when the pages' views go away.
        Glide.get(getActivity()).clearMemory();

        // Unhooks the adapter and listener so the pager no longer calls into this fragment.
        viewPager.setAdapter(null);
        viewPager.setOnPageChangeListener(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onCreate creates a new adapter.
        pagerAdapter = null;
    }


}
