/*
 * Feeds a FragmentStatePagerAdapter with one PictureFragment per PictureData, each created with
 * the source tag given at construction. getItemPosition looks up each live fragment's picture in
 * the current list. After setPictures, fragments whose picture remains keep their index or move to
 * its new one, and the others are dropped.
 */
package ee.quavodex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ee.syrenor.network.api.markus.dto.PictureData;
import ee.quavodex.fragment.PictureFragment;

import java.util.ArrayList;

/**
 * The backing adapter for a pager that displays PictureFragments.
 *
 */
public class PictureFragmentAdapter extends FragmentStatePagerAdapter
{
	private ArrayList<PictureData>    pictures;
	private final String sourceTag;

	public PictureFragmentAdapter(FragmentManager fragmentManager,
	                              ArrayList<PictureData> pictures, String sourceTag)
	{
		super(fragmentManager);
		// Holds the caller's list itself rather than a copy, so setPictures later writes into that
		// same list.
		this.pictures = pictures;
		this.sourceTag = sourceTag;
	}

	@Override
	public int getCount()
	{
		return pictures.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		PictureFragment fragment = (PictureFragment)object;
		// indexOf compares by equals, so a fragment finds its picture even when the list holds an
		// equal but distinct object.
		int index = pictures.indexOf(fragment.getPictureData());
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position)
	{
		return PictureFragment.newInstance(pictures.get(position), sourceTag);
	}

	public void setPictures(ArrayList<PictureData> pictures)
	{
		if (this.pictures == null) {
			this.pictures = new ArrayList<PictureData>();
		}
		// If the caller passes back the list already held, clearing it first would empty it, so
		// the copy is skipped; the notification still runs so the pager re-queries positions.
		if (this.pictures != pictures) {
			this.pictures.clear();
			this.pictures.addAll(pictures);
		}
		this.notifyDataSetChanged();
	}
}
