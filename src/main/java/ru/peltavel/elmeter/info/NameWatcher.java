package ru.peltavel.elmeter.info;

import android.text.Editable;
import android.text.TextWatcher;

/** Обновляет видимость элементов редактирования при изменении текста.
 * */
final class NameWatcher implements TextWatcher {
        
		/** Указатель на элемент представления вкладки информации.
		 * */
        final InfoFragment view;

		/**
		 * Создать экземпляр.
		 * @param view ссылка на представление информационной вкладки.
		 */
		NameWatcher(InfoFragment view) {
			this.view = view;
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every change, including each typed character, so edit visibility follows the
			// text at once. The other two callbacks do nothing.
			this.view.updateEditVisibility();
		}

		@Override
		public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public final void afterTextChanged(Editable editable) {
		}
	};
