package ru.tordarix.vdgb_async_activity;

import android.app.FragmentManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ru.tordarix.vdgb_baseobjects.Response;

/**
 * Activity that hosts a headless TaskRFragment and receives its callbacks, keeping the working
 * flag across recreation.
 */
public class AsyncActivity extends AppCompatActivity implements BackgroundRTask.TaskCallbacks<Response>
	{
	/**
	 * Константа ключа, для сохранения состояния процесса.
	 */
	private static final String TAG_PROCESS_STATE = "process_state";
	/**
	 * Константа времени выполнения фоново задачи по умолчанию.
	 */
	private static final long DEFAULT_DURATION = 2000;
	//region Private fields
	/**
	 * Константа ключа для тэга фрагмента задачи.
	 */
	private static final String TAG_TASK_FRAGMENT = "taskFragment";
	/**
	 * Ключ, времени выполнения фоновой работы.
	 */
	private static final String DURATION = "duration";
	/**
	 * Фрагмент с задачей.
	 */
	private TaskRFragment mTaskFragment;
	/**
	 * Текущее состояние - выполняется ли фоновая задача.
	 */
	private boolean mIsWorking;
	/**
	 * True если активити была разрушена.
	 */
	private volatile boolean mIsDestroy = false;
	//endregion

	//region Переопределённые методы Activity
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Reset here because the same flag guards callbacks that may arrive from a task started by
		// an earlier instance.
		mIsDestroy = false;
		if (savedInstanceState != null)
			mIsWorking = savedInstanceState.getBoolean(TAG_PROCESS_STATE);
		//вызываю здесь, чтоб не пересоздавать при повороте или другом response
		FragmentManager fm = getFragmentManager();
		// Reusing the tagged fragment lets a task that is already running survive a rotation
		// instead of being started twice.
		mTaskFragment = (TaskRFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (mTaskFragment == null)
			{
			mTaskFragment = AsyncActivity.TaskRFragment.newInstance();
			fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
			}
		}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState)
		{
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has restored mIsWorking, so subclasses can show the busy state again
		// once the views exist.
		onTaskStateChanged(mIsWorking);
		}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState)
		{
		super.onSaveInstanceState(outState);
		//Запись в буфер текущего состояния выполнения фоновой задачи
		outState.putBoolean(TAG_PROCESS_STATE, mIsWorking);
		}

	@Override
	protected void onDestroy()
		{
		// Set before super so background and post-execute callbacks arriving during teardown see
		// it and skip UI work.
		mIsDestroy = true;
		super.onDestroy();
		}
	//endregion

	//region Работа с фоновой задачей
	/**
	 * Запускает фоновую задачу с присвоенным ей фрагментом. Все параметры передаются функции, вызываемой в фоновом потоке.
	 *
	 * @param params Параметры, передаваемые метода doInBackground в фоновом потоке.
	 */
	@SafeVarargs
	public final void startTask(Object... params)
		{
		mTaskFragment.startTaskInDuration(DEFAULT_DURATION, params);
		}

	/**
	 * Событие выполняющееся перед запуском фоновой задачи.
	 */
	@Override
	public void onPreExecute()
		{
		// The flag is updated even after destruction so the saved state still reflects the running
		// task.
		mIsWorking = true;
		if (mIsDestroy)
			return;
		onTaskStateChanged(true);
		}

	/**
	 * Событие выполняющееся после окончания фоновой задачи.
	 *
	 * @param result Результат фоновой задачи.
	 */
	@Override
	public final void onPostExecute(Response result)
		{
		// Cleared before the destroy check so state stays consistent even when UI callbacks are
		// skipped.
		mIsWorking = false;
		if (mIsDestroy)
			return;
		onTaskStateChanged(false);
		// Assumes result is never null; a null Response would throw here.
		if (result.isError())
			onError(result);
		else
			onDone(result);
		}

	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @param obj      Параметры, передаваемые методу в фоновом потоки.
	 * @param progress Объект, позволяющий передавать данные в фоновом потоке(предпочтительно Handler).
	 * @return Возвращает результат выполнения задачи в виде Response.
	 */
	@NonNull
	@Override
	public final Response doInBackground(@Nullable BackgroundParamTask.AsyncProgress progress, Object... obj)
		{
		// Checked on the background thread; a destroyed activity gets an interrupted response
		// instead of running the work.
		if (mIsDestroy)
			return Response.newInterrupted();
		return backgroundTask(progress, obj);
		}
	//endregion

	//region Переопределяемые методы
	//region Фоновые задачи
	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @param params   Параметры, передаваемые методу в фоновом потоки.
	 * @param progress Объект, позволяющий передавать данные в фоновом потоке(предпочтительно Handler).
	 * @return Возвращает результат выполнения задачи в виде Response.
	 */
	@NonNull
	protected Response backgroundTask(@Nullable BackgroundParamTask.AsyncProgress progress, Object... params)
		{
		return backgroundTask();
		}

	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @return Возвращает пустой результат выполнения задачи в виде Response.
	 */
	@NonNull
	protected Response backgroundTask()
		{
		// Default when a subclass overrides neither backgroundTask form.
		return Response.newTaskEmpty();
		}
	//endregion

	//region События
	/**
	 * Событие, вызываемое при изменении состояния фоновой задачи.
	 *
	 * @param isBegin True - если задача только началась, иначе false.
	 */
	protected void onTaskStateChanged(boolean isBegin)
		{
		}

	/**
	 * Событие, вызываемое при успешном выполнении фоновой операции.
	 *
	 * @param response Хранитель состояния выполнения фоновой операции.
	 */
	protected void onDone(@NonNull Response response)
		{
		onDone();
		}

	/**
	 * Событие, вызываемое при успешном выполнении фоновой операции.
	 */
	protected void onDone()
		{
		}

	/**
	 * Событие, вызываемое при каких либо ошибках, возникающих при выполнении фоновой операции.
	 *
	 * @param response Хранитель состояния выполнения фоновой операции (содержит значение ошибки).
	 */
	protected void onError(@NonNull Response response)
		{
		}
	//endregion
	//endregion

	public static class TaskRFragment extends TaskParamFragment<Object, Object, Response>
		{
		//region Набор фрагментов для фоновых задач

		/**
		 * Возвращает новый экземпляр фрагмента.
		 *
		 * @return Созданный фрагмент.
		 */
		public static TaskRFragment newInstance()
			{
			return new TaskRFragment();
			}

		/**
		 * Возвращает новый экземпляр фрагмента.
		 *
		 * @return Созданный фрагмент.
		 */
		public static TaskRFragment newInstance(long duration)
			{
			TaskRFragment fragment = new TaskRFragment();
			Bundle args = new Bundle();
			// Duration is stored in the arguments so it survives the fragment being recreated.
			args.putLong(DURATION, duration);
			fragment.setArguments(args);
			return fragment;
			}
		//endregion
		}
	}
