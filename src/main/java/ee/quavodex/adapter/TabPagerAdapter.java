/*
 * Supplies two fixed pager tabs, each a new MyTicketsFragment: position 0 passes 1 and any other
 * position passes 2.
 */
package ee.quavodex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ee.quavodex.fragment.MyTicketsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Constructor
     * @param lm
     */
    public TabPagerAdapter(FragmentManager lm) {
        super(lm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return MyTicketsFragment.newInstance(position == 0 ? 1 : 2);
    }
}
