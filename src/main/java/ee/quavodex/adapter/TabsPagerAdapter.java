/*
 * Serves a list of fragments to a ViewPager. Each page is titled by the fragment itself when it
 * implements NamedFragment, and with an empty string otherwise.
 */
package ee.quavodex.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ee.quavodex.dto.NamedFragment;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentStatePagerAdapter
{
    private final Context context;
    private final ArrayList<Fragment> fragments;



    public TabsPagerAdapter(Context context, FragmentManager fm,
                            ArrayList<Fragment> fragments)
    {
        super(fm);
        this.context = context;
        // The list is kept by reference, so getCount and getItem reflect changes its owner makes
        // later.
        this.fragments = fragments;
    }



    @Override
    public int getCount()
    {
        return fragments.size();
    }



    /**
     * -1 is PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages in
     * place.
     */
    @Override
    public int getItemPosition(Object object)
    {
        // positions are reported as unchanged
        return -1;
    }



    @Override
    public CharSequence getPageTitle(int position)
    {
        if (getItem(position) instanceof NamedFragment)
            return ((NamedFragment) getItem(position)).getName(context);
        return "";
    }



    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
}
