package ru.tordarix.vdgb_async_activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.locks.ReentrantLock;

import ru.tordarix.vdgb_baseobjects.ErrorCode;
import ru.tordarix.vdgb_baseobjects.ErrorHandler;
import ru.tordarix.vdgb_baseobjects.Response;

/**
 * Retained fragment that runs one background task, showing a preview view until the task finishes,
 * then the main or error view.
 */
public abstract class AsyncParamFragment<Params, Progress, Result extends Response> extends Fragment implements BackgroundParamTask.TaskCallbacks<Params, Progress, Result>
	{
	/**
	 * Определяет отсутствие ошибки.
	 */
	protected static final int ERROR_NONE = -1;
	/**
	 * Константа времени выполнения фоновой задачи по умолчанию.
	 */
	private static final long DEFAULT_DURATION = 1500;
	/**
	 * Константа времени выполнения завершения фоновой задачи по умолчанию.
	 */
	private static final long DEFAULT_DESTROY_DURATION = 1000;
	/**
	 * True когда есть фоновая задача.
	 */
	private boolean mHasBackgroundWork = false;
	/**
	 * Задача работающая в фоновом потоке.
	 */
	private BackgroundParamTask<Params, Progress, Result> mBackgroundTask;
	private FrameLayout mContainer;
	private LayoutInflater mInflater;
	/**
	 * Последняя возникшая ошибка.
	 */
	private Result mLastError = null;
	/**
	 * Слот для многопоточного доступа к объектам.
	 */
	private final ReentrantLock mLock = new ReentrantLock();
	/**
	 * True если отсоединён фрагмент.
	 */
	private volatile boolean mIsDetached = false;

	/**
	 * Событие выполняющееся после окончания работы фоновой задачи.
	 *
	 * @param result Хранитель состояния выполнения фоновой операции.
	 */
	@Override
	public final void onPostExecute(Result result)
		{
		// Assumes the result is never null; both branches touch mContainer, so onCreateView must
		// have built it.
		if (result.isError())
			onBackgroundTaskError(result);
		else
			onBackgroundTaskDone(result);
		}

	/**
	 * Выполняемая в фоновом потоке задача.
	 *
	 * @param progress Объект, передаваемый в фоновом потоке.
	 * @return Хранитель состояния выполнения фоновой операции.
	 */
	@SafeVarargs
	@Override
    public final Result doInBackground(@Nullable BackgroundParamTask.AsyncProgress<Progress> progress, Params... obj)
		{
		// Parameters passed to startTask are not forwarded; only the progress object reaches
		// backgroundTask.
		return backgroundTask(progress);
		}

	@Override
	public void onAttach(@NonNull Context context)
		{
		super.onAttach(context);
		// A retained fragment is attached again after a configuration change: the task that
		// onDetach disposed is started again unless it had already ended.
		if (mIsDetached)
			{
			mIsDetached = false;
			if (mHasBackgroundWork && mLastError == null)
				startTask();
			}
		}

	@Override
	public void onDetach()
		{
		// The flag is set under the lock first so isDetachedFromActivity and getActivitySafe never
		// see it half-changed, then the task is disposed.
		super.onDetach();
		mLock.lock();
		mIsDetached = true;
		mLock.unlock();
		mLock.lock();
		try
			{
			if (mBackgroundTask != null)
				{
				// Waits up to DEFAULT_DESTROY_DURATION (1000 ms); the reference is cleared so a
				// later startTask creates a new task.
				mBackgroundTask.Dispose(DEFAULT_DESTROY_DURATION);
				mBackgroundTask = null;
				}
			}
		finally
			{
			mLock.unlock();
			}
		}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Lets a subclass that enabled background work before onCreate start it automatically.
		if (mHasBackgroundWork)
			startTask();
		}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		// A stored error takes priority over the preview and main views on every view recreation.
		if (mLastError != null && mLastError.getError() != ERROR_NONE)
			return onCreateErrorView(inflater, container, mLastError);
		if (mHasBackgroundWork)	{
			// The container is kept so the finished task can swap the preview for the result in
			// place.
			mContainer = new FrameLayout(container.getContext());
			mContainer.addView(onCreatePreview(inflater, mContainer));
			mInflater = inflater;
			return mContainer;
			}
		return onCreateMainView(inflater, container, savedInstanceState);
		}

	/**
	 * Полностью перезапускает фоновую задачу, сбрасывая данный до значений по умолчанию.
	 */
	public final void refreshAll()
		{
		// Does nothing before the first preview view exists or after detach.
		if (mIsDetached || mContainer == null)
			return;
		mContainer.removeAllViews();
		mContainer.addView(onCreatePreview(mInflater, mContainer));
		setHasBackgroundWork(true);
		startTask();
		}

	/**
	 * Запускает фоновую задачу будучи увереным, что она ещё не запущена.
	 * Все параметры передаются функции, вызываемой в фоновом потоке.
	 *
	 * @param params Параметры, передаваемые функции в фоновом потоке.
	 */
	@SafeVarargs
	protected final int startTask(Params... params)
		{
		// Stays ERROR_NONE (-1) when no background work is enabled, so nothing starts.
		int result = ERROR_NONE;
		if (mHasBackgroundWork)
			{
			mLock.lock();
			try
				{
				// Creation and start happen under one lock so concurrent calls cannot create two
				// task instances.
				if (mBackgroundTask == null)
					//проверяем, так как у mBackgroundTask из-за локов не может закрепиться два объекта
					mBackgroundTask = BackgroundParamTask.newInstance(this, DEFAULT_DURATION);
				//передачу параметров осуществляем строго через этот экземпляр фоновой задачи
				result = mBackgroundTask.startTaskInDuration(DEFAULT_DURATION, params);
				}
			finally
				{
				mLock.unlock();
				}
			// Retaining the instance keeps the task and container across activity recreation.
			if (!getRetainInstance())
				setRetainInstance(true);
			}
		return result;
		}

	/**
	 * Устанавливает перед-нужно ли создание фоновой задачи. По умолчанию false.
	 *
	 * @param hasWork True если нужно создание фоновой задачи.
	 */
	protected void setHasBackgroundWork(boolean hasWork)
		{
		mHasBackgroundWork = hasWork;
		}

	/**
	 * Заполняет собранное view в основном потоке.
	 *
	 * @param inflater       Объект для создания иерархии контрола.
	 * @param container      Родительское представление.
	 * @param savedState     Сохранённый между подъёмами состояния фрагмента.
	 * @param backgroundData Данные возвращённые при выполнении фоновой работы.
	 */
	protected View onCreateMainView(LayoutInflater inflater, ViewGroup container, Bundle savedState, Result backgroundData)
		{
		return onCreateMainView(inflater, container, savedState);
		}

	/**
	 * Событие для заполнения при создании основного view в основном потоке.
	 *
	 * @param inflater   Объект для создания иерархии контрола.
	 * @param container  Родительское представление.
	 * @param saveState Сохранённый между подъёмами состояния фрагмента.
	 */
	protected View onCreateMainView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle saveState)
		{
		return null;
		}

	/**
	 * Событие для заполнения при загрузке основного view в основном потоке.
	 *
	 * @param inflater  Объект для создания иерархии контрола.
	 * @param container Родительское представление.
	 */
	protected View onCreatePreview(@NonNull LayoutInflater inflater, ViewGroup container)
		{
		return null;
		}

	/**
	 * Заполняет собранное view в основном потоке.
	 *
	 * @param inflater       Объект для создания иерархии контрола.
	 * @param container      Родительское представление.
	 * @param error          Ошибка возникшая при фоновых действиях.
	 */
	protected View onCreateErrorView(@NonNull LayoutInflater inflater, ViewGroup container, Result error)
		{
		return null;
		}

	/**
	 * Создаёт объект для хранения состояния работы в фоновом потоке.
	 *
	 * @return Возвращает хранитель состояния фоновой операции.
	 */
	@NonNull
	protected abstract Result createResponse(int code, String text);

	/**
	 * Выполняемая в фоновом потоке задача.
	 *
	 * @param progress Объект, передаваемый в фоновом потоке.
	 * @return Хранитель состояния выполнения фоновой операции.
	 */
	@NonNull
	protected Result backgroundTask(@Nullable BackgroundParamTask.AsyncProgress<Progress> progress)
		{
		// A detach noticed before the work starts yields ERROR_INTERRUPTED instead of running the
		// work.
		if (mIsDetached)
			return createResponse(ErrorCode.ERROR_INTERRUPTED, ErrorHandler.getInstance().getTextForError(ErrorCode.ERROR_INTERRUPTED));
		return backgroundTask();
		}

	/**
	 * Выполняемая в фоновом потоке задача.
	 *
	 * @return Хранитель состояния выполнения фоновой операции.
	 */
	@NonNull
	protected Result backgroundTask()
		{
		// Default result is ERROR_TASK_EMPTY; whether it is an error depends on Response.isError.
		return createResponse(ErrorCode.ERROR_TASK_EMPTY, ErrorHandler.getInstance().getTextForError(ErrorCode.ERROR_TASK_EMPTY));
		}

	/**
	 * Событие выполняющееся после успешного окончания фоновой операции.
	 *
	 * @param data Полученные данные во время фоновой операции.
	 */
	protected void onBackgroundTaskDone(Result data)
		{
		if (mIsDetached)
			return;
		// Requires onCreateView to have taken the background-work branch; otherwise mContainer is
		// null.
		mContainer.removeAllViews();
		mContainer.addView(onCreateMainView(mInflater, mContainer, null, data));
		// Cleared only on success, so an error leaves background work enabled for refreshAll.
		mHasBackgroundWork = false;
		// An error from an earlier run no longer applies.
		mLastError = null;
		}

	/**
	 * Событие выполняющееся после окончания работы фоновой задачи с ошибкой.
	 *
	 * @param error Ошибка, возникшая при выполнении фоновой операции.
	 */
	protected void onBackgroundTaskError(Result error)
		{
		if (mIsDetached)
			return;
		mContainer.removeAllViews();
		mContainer.addView(onCreateErrorView(mInflater, mContainer, error));
		// Stored so that later view recreation shows this error instead of the preview.
		mLastError = error;
		}

	/**
	 * Определяет, находится ли фрагмент в приложенном состоянии(не был отсоединён).
	 *
	 * @return Возвращает true, если фрагмент был отсоединён, иначе false.
	 */
	protected boolean isDetachedFromActivity()
		{
		// Holding the lock orders this check against the flag update in onDetach.
		mLock.lock();
		try
			{ return (mIsDetached || super.isDetached() || getActivity() == null); }
		finally
			{ mLock.unlock(); }
		}

	/**
	 * Возвращает привязанную активити, если фрагмент не отсоединён от неё.
	 *
	 * @return Активити, к которой привязан фрагмент, или null, если фрагмент отсоединён.
	 */
	protected Activity getActivitySafe()
		{
		// Returns null once detached, so callers must check it before use.
		mLock.lock();
		try {
			if (mIsDetached || super.isDetached())
				return null;
			return getActivity();
		} finally {
			mLock.unlock();
		}
		}
	}
