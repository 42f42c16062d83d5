/*
 * Shows a swipeable pager of pictures whose list and start position come from the arguments
 * written by newInstance. The pager is a LockableViewPager, exposed through getPager so child
 * picture pages can lock swiping while zoomed.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ee.syrenor.network.api.markus.dto.PictureData;
import ee.quavodex.R;
import ee.quavodex.adapter.PictureFragmentAdapter;
import ee.quavodex.util.LockableViewPager;

import java.util.ArrayList;

public class ImagePagerFragment extends BaseFragment
{

    private PictureFragmentAdapter adapter;
    private LockableViewPager pager;

    /**
     * Creates the adapter on the first call and reuses it when the view is rebuilt, refreshing its
     * pictures and attaching it to the new pager. The start index is applied only on first
     * creation and only when setStartIndex is true, which onCreateView passes only without saved
     * state.
     */
    private void updatePagerAdapter(boolean setStartIndex)
    {
        if (pager == null)
        {
            return;
        }

        if (adapter == null)
        {
            // Every page gets the FIT_CENTER scale type, passed by its constant name.
            adapter = new PictureFragmentAdapter(getActivity().getSupportFragmentManager(), getImages(), ImageView.ScaleType.FIT_CENTER.name());
            pager.setAdapter(adapter);

            if (setStartIndex)
            {
                pager.setCurrentItem(getStartIndex());
            }
        }
        else
        {
            adapter.setPictures(getImages());
            if (pager.getAdapter() != adapter)
            {
                pager.setAdapter(adapter);
            }
        }
    }

    private ArrayList<PictureData> getImages()
    {
        return (ArrayList<PictureData>)getArguments().getSerializable("ee.quavodex.ARG_IMAGES");
    }

    /**
     * The key must match the one written in newInstance, spelled RG_INDEX in both places.
     */
    private int getStartIndex()
    {
        return getArguments().getInt("ee.quavodex.RG_INDEX");
    }

    public static ImagePagerFragment newInstance(int startIndex, ArrayList<PictureData> images)
    {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putInt("ee.quavodex.RG_INDEX", startIndex);
        args.putSerializable("ee.quavodex.ARG_IMAGES", images);
        fragment.setArguments(args);
        return fragment;
    }

    public LockableViewPager getPager()
    {
        return pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.images_fragment_layout, container, false);

        pager = (LockableViewPager) layout.findViewById(R.id.pager_images);
        // With saved state the start index is not reapplied over the restored position.
        updatePagerAdapter(savedInstanceState == null);

        return layout;
    }
}
