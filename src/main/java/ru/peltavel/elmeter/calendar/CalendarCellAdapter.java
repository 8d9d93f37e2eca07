package ru.peltavel.elmeter.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;

import java.util.Map;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;
import ru.peltavel.elmeter.R;

/**
 * Grid adapter that marks each day cell with event and indication icons, using the flags held by
 * the EventCalendar passed in.
 */
public final class CalendarCellAdapter extends CaldroidGridAdapter {

	private EventCalendar calendar;

	public CalendarCellAdapter(Context context, int month, int year,
							   Map caldroidData,
							   Map extraData, EventCalendar calendar) {
		super(context, month, year, caldroidData, extraData);
		this.calendar = calendar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell layout is inflated only when no recycled view is passed in.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.calendar_cell, null);
		}

		TextView dateBox = (TextView) convertView.findViewById(R.id.textViewDate);
		ImageView eventView = (ImageView) convertView.findViewById(R.id.imageViewEvent);
		ImageView indicationView = (ImageView) convertView.findViewById(R.id.imageViewIndication);

		// Text color is reset on every bind because a recycled cell keeps the color of the date it
		// showed before.
		dateBox.setTextColor(Color.BLACK);

		// Get dateTime of this cell
		DateTime dateTime = datetimeList.get(position);

		Resources resources = context.getResources();

		// бит 0 - события, биты 1-3 - показания
		int eventFlags = calendar.countEvents(dateTime.getMilliseconds(TimeZone.getDefault()));
		// Bit 0 (value 1) shows the event icon, and bits 1-3 (mask 0xe) show the indication icon.
		// For example, flags 6 show only the indication icon.
		eventView.setVisibility((eventFlags & 1) == 1 ? View.VISIBLE : View.INVISIBLE);
		indicationView.setVisibility((eventFlags & 0xe) != 0 ? View.VISIBLE : View.INVISIBLE);

		// Дата из другого месяца
		if (dateTime.getMonth().intValue() != month) {
			dateBox.setTextColor(resources.getColor(R.color.caldroid_darker_gray));
		}

		boolean enabled = true;
		
		// Назначаем для дат до или после минимальной или максимальной даты
		// цвет текста и фона
		if ((minDateTime != null && dateTime.lt(minDateTime))
				|| (maxDateTime != null && dateTime.gt(maxDateTime))
				|| (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
			enabled = false;
			dateBox.setTextColor(EventCalendar.disabledTextColor);
			// -1 selects the built-in disable_cell drawable instead of a custom resource.
			if (EventCalendar.disabledBackgroundDrawable == -1) {
				convertView.setBackgroundResource(R.drawable.disable_cell);
			} else {
				convertView.setBackgroundResource(EventCalendar.disabledBackgroundDrawable);
			}

			if (dateTime.equals(getToday())) {
				convertView.setBackgroundResource(R.drawable.red_border_gray_bg);
			}
		} 

		// This runs after the block above, so a date found in selectedDates takes this background and text
		// color even if it was already disabled there.
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
			enabled = false;
			if (EventCalendar.selectedBackgroundDrawable != -1) {
				convertView.setBackgroundResource(EventCalendar.selectedBackgroundDrawable);
			} else {
				convertView.setBackgroundColor(resources.getColor(R.color.caldroid_sky_blue));
			}
			dateBox.setTextColor(EventCalendar.selectedTextColor);
		}

		// Default backgrounds apply only when neither block above disabled the cell. The red
		// border marks the date equal to getToday().
		if (enabled) {
			if (dateTime.equals(getToday())) {
				convertView.setBackgroundResource(R.drawable.red_border);
			} else {
				convertView.setBackgroundResource(R.drawable.cell_bg);
			}
		}
		
		dateBox.setText(Integer.toString(dateTime.getDay()));

		return convertView;
	}
	
}
