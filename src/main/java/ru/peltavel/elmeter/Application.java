package ru.peltavel.elmeter;

import android.content.Context;

/**
 * Static holder of the application context. It is null until onCreate has run.
 */
public class Application extends android.app.Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		//сохраняем контекст приложения, который может
		//использоваться для получения ресурсов приложения.
		context = getApplicationContext();
	}

	//возвращает контекст приложения
	public static Context getContext() {
		return context;
	}
}
