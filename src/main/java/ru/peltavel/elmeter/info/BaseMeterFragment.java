package ru.peltavel.elmeter.info;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;

/**
 * Базовый фрагмент для всех фрагментов информационных вкладок.
 */
public abstract class BaseMeterFragment extends Fragment {
	protected UriListener listener;

	/**
	 * Идентификатор счётчика для базы данных.
	 */
	long meterId;
	/**
	 * Флаг выбора вкладки для обновления списков.
	 */
	public boolean visible;
	/**
	 * Ссылка на элемент представления родительской вкладки
	 */
	protected ViewParent parentView;
	/**
	 * Число фаз счётчика.
	 */
	int phases;

	@Override
	public final void onDetach() {
		super.onDetach();
		// Cleared on detach so that notifyUri does nothing while the fragment has no host.
		this.listener = null;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (UriListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Передать основному представлению URI.
	 *
	 * @param uri передаваемый URI.
	 */
	public final void notifyUri(Uri uri) {
		if (this.listener != null) {
			this.listener.onUriSelected(uri);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, meterId and phases keep their current values, which are 0 for a new
		// fragment.
		if (args != null) {
			this.meterId = args.getLong("meterId");
			this.phases = args.getInt("phases");
		}
	}

	/**
	 * Назначить опорное представление для обновления.
	 * @param view указатель представления.
	 */
	public final void setParentView(ViewParent view) {
		this.parentView = view;
	}

	/**
	 * Обновить элементы представления после внешнего изменения данных.
	 */
	public abstract void refresh();

	/**
	 * Обновить данные списков.
	 */
	public void refreshData() {}


}
