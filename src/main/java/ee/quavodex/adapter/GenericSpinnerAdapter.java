/*
 * Backs a Spinner with named entities, showing each entity's name in a TextView for both the
 * closed spinner and its dropdown, with a separate layout for each. setItems copies the entities
 * into the adapter's own list. Rows reuse their views through a ViewHolder stored under a keyed
 * tag. findPositionById maps an entity ID back to the index a caller can select.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ee.quavodex.R;

import app.logging.Logger;

import app.model.apollo.NamedEntity;

import java.util.ArrayList;

public class GenericSpinnerAdapter extends BaseAdapter
{
	protected      Logger                                    log = Logger.forObject(this);

	private final  Context                                   context;
	/**
	 * Holds copies of the caller's entries typed as NamedEntity, so a list of any subtype can be
	 * passed; never null after construction.
	 */
	protected      ArrayList<NamedEntity>                    items;

	public GenericSpinnerAdapter(Context context, ArrayList<? extends NamedEntity> items)
	{
		this.context = context;
		this.setItems(items, false);
	}

	@Override
	public NamedEntity getItem(int position)
	{
		return items.get(position);
	}

	public int findPositionById(String id)
	{
		// An empty or missing list yields -1 straight away, the same result as no match.
		if (items == null || items.size() == 0) {
			return -1;
		}
		for (int i = 0; i < items.size(); i++)
		{
			// TextUtils.equals treats two nulls as equal, so a null id matches the first entry
			// whose ID is null.
			if (TextUtils.equals(items.get(i).getId(),  id))
			{
				return i;
			}
		}
		return -1;
	}

	public void setItems(ArrayList<? extends NamedEntity> items, boolean notify)
	{
		if (this.items == null) {
			this.items = new ArrayList<NamedEntity>();
		}
		else {
			this.items.clear();
		}
		if (items != null)  {
			// A null argument leaves the list empty rather than failing.
			this.items.addAll(items);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.generic_spinner_dropdown_item, parent, false);
			h = new ViewHolder();
			h.label = (TextView)convertView.findViewById(R.id.text1);
			// The holder is stored under the text1 key and read back with that same key for
			// recycled views, so the two keys must stay in step.
			convertView.setTag(R.id.text1, h);
		}
		else {
			h = (ViewHolder)convertView.getTag(R.id.text1);
		}
		NamedEntity item = getItem(position);
		h.label.setText(item.getName());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs do not follow an entity across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.generic_spinner_item, parent, false);
			h = new ViewHolder();
			h.label = (TextView)convertView.findViewById(R.id.text1);
			convertView.setTag(R.id.text1, h);
		}
		else {
			h = (ViewHolder)convertView.getTag(R.id.text1);
		}
		NamedEntity item = getItem(position);
		h.label.setText(item.getName());
		return convertView;
	}

	private static class ViewHolder
	{
		public TextView label;
	}
}
