package ru.tordarix.vdgb_async_activity;

import android.app.FragmentManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ru.tordarix.vdgb_baseobjects.ErrorCode;

/**
 * Integer-result counterpart of AsyncActivity; -1 means success, any other value is an error code.
 */
public class AsyncOperationActivity extends AppCompatActivity implements BackgroundTask.TaskCallbacks
	{
	/**
	 * Константа ключа, для сохранения состояния процесса.
	 */
	private static final String TAG_PROCESS_STATE = "process_state";
	/**
	 * Константа времени выполнения фоновой задачи по умолчанию.
	 */
	private static final long DEFAULT_DURATION = 2000;
	/**
	 * Константа ключа для тэга фрагмента задачи.
	 */
	private static final String TAG_TASK_FRAGMENT = "taskFragment";
	/**
	 * Фрагмент с задачей.
	 */
	private TaskFragment mTaskFragment;
	/**
	 * Текущее состояние - выполняется ли фоновая задача.
	 */
	private boolean mIsWorking;
	/**
	 * True если активити была разрушена.
	 */
	private volatile boolean mIsDestroy = false;

	//region Переопределённые методы Activity
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		mIsDestroy = false;
		if (savedInstanceState != null)
			mIsWorking = savedInstanceState.getBoolean(TAG_PROCESS_STATE);
		//вызываю здесь, чтоб не пересоздавать при повороте или другом response
		FragmentManager fm = getFragmentManager();
		// Reusing the tagged fragment keeps a running task across rotation.
		mTaskFragment = (TaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (mTaskFragment == null)
			{
			mTaskFragment = TaskFragment.newInstance();
			fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
			}
		}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState)
		{
		super.onPostCreate(savedInstanceState);
		// Restored state is replayed once onCreate has finished.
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
		// Set before super so late task callbacks skip UI work.
		mIsDestroy = true;
		super.onDestroy();
		}
	//endregion

	//region Работа с фоновой задачей
	/**
	 * запускает фоновую задачу с присвоенным ей фрагментом.
	 */
	public void startTask()
		{
		mTaskFragment.startTask(DEFAULT_DURATION);
		}

	/**
	 * Событие выполняющееся перед запуском фоновой задачи.
	 */
	@Override
	public void onPreExecute()
		{
		mIsWorking = true;
		if (mIsDestroy)
			return;
		onTaskStateChanged(mIsWorking);
		}

	/**
	 * Событие выполняющееся после окончания фоновой задачи.
	 *
	 * @param result Результат фоновой задачи (-1 - без ошибок, иначе код ошибки).
	 */
	@Override
	public final void onPostExecute(int result)
		{
		mIsWorking = false;
		if (mIsDestroy)
			return;
		onTaskStateChanged(mIsWorking);
		// Only ERROR_NONE counts as success; the default backgroundTask returns ERROR_TASK_EMPTY,
		// which is reported as an error.
		if (result == ErrorCode.ERROR_NONE)
			onDone();
		else
			onError(result);
		}

	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @param progress Объект, позволяющий передавать данные в фоновом потоке(предпочтительно Handler).
	 * @return код ошибки.
	 */
	@Override
	public final int doInBackground(@Nullable BackgroundTask.AsyncProgress progress)
		{
		// A destroyed activity short-circuits with ERROR_INTERRUPTED without running the work.
		if (mIsDestroy)
			return ErrorCode.ERROR_INTERRUPTED;
		return backgroundTask(progress);
		}
	//endregion

	//region Переопределяемые методы
	//region Фоновые задачи

	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @param progress Объект, передаваемый в фоновом потоки.
	 * @return код ошибки.
	 */
	@NonNull
	protected int backgroundTask(@Nullable BackgroundTask.AsyncProgress progress)
		{
		return backgroundTask();
		}

	/**
	 * Выполняемая в фоновом потоке задачи.
	 *
	 * @return код ошибки.
	 */
	@NonNull
	protected int backgroundTask()
		{
		return ErrorCode.ERROR_TASK_EMPTY;
		}
	//endregion

	//region События

	/**
	 * Событие, вызываемое при изменении состояния фоновой задачи.
	 *
	 * @param isBegin True - если задача только началась, иначе false.
	 */
	protected void onTaskStateChanged(boolean isBegin)
		{}

	/**
	 * Событие, вызываемое при успешном выполнении фоновой операции.
	 */
	protected void onDone()
		{}

	/**
	 * Событие, вызываемое при каких либо ошибках, возникающих при выполнении фоновой операции.
	 *
	 * @param result код ошибки.
	 */
	protected void onError(int result)
		{}

	//endregion
	}
