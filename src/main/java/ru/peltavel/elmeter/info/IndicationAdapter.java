/*
 * Adapts the owner's items list to icon-and-text rows, reading the list on every call rather than
 * copying it, so a change shows after notifyDataSetChanged.
 */
package ru.peltavel.elmeter.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.peltavel.elmeter.R;
import ru.peltavel.elmeter.calendar.ValueFormat;

/**
 * Rows read IndicationBaseFragment.items directly. A row whose item is exactly ValueFormat gets the
 * event icon, and any other item gets the indication icon.
 */
final class IndicationAdapter extends BaseAdapter {
	final IndicationBaseFragment owner;
	private LayoutInflater inflater;
	
	public IndicationAdapter(IndicationBaseFragment owner, Context context) {
		this.owner = owner;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can bind before any items exist.
		return owner.items == null ? 0 : owner.items.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused; only a missing one is inflated, unattached, because the
		// list view adds it.
		View view = convertView == null ? inflater.inflate(R.layout.indication_row, parent, false)
				: convertView;
		ImageView iv = (ImageView) view.findViewById(R.id.imageViewRow);
		TextView tv = (TextView) view.findViewById(R.id.textViewRow);
		// This compares exact classes, so a subclass of ValueFormat gets the indication icon.
		if (owner.items.get(position).getClass() == ValueFormat.class) {
			iv.setImageResource(R.drawable.event);
		} else {
			iv.setImageResource(R.drawable.indication);
		}
		tv.setText(owner.items.get(position).toString());
		return view;
	}
}
