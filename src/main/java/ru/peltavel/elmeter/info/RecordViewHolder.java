package ru.peltavel.elmeter.info;

import android.widget.TextView;

/**
 * Обработчик данных списка данных и событий.
 */
final class RecordViewHolder {
        /**
         * Holds the row's text view so that bindView needs no lookup on each bind.
         */
        final RecordsFragment fragment;
        /** Заголовок данных или события. */
        TextView title;

        RecordViewHolder(RecordsFragment fragment) {
            this.fragment = fragment;
        }
    }
