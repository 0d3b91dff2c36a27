package com.telterel.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.telterel.app.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the {@link BaseAsyncTask} instances of a host
 * ({@link BaseManagerHostInterface}) following its lifecycle.
 * <p/>
 * In onCreateManager of the hosted class you do a new of this class. In the hosted
 * class you can access to the manager with getManager method.<p/>
 * See the {@link BaseManagerHostInterface}
 * <p/>
 * Use add and SetAsyncTask methods to manage the task in this class.
 */
public class BaseManager implements Parcelable, BaseAsyncTaskHostInterface {
    /**
     * Only lastTaskClassName is parcelled. The task list and host are transient, so a restored
     * manager has no tasks and no host until onCreate.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(lastTaskClassName);
    }

    public static final android.os.Parcelable.Creator<BaseManager> CREATOR = new android.os.Parcelable.Creator<BaseManager>()
    {
        public BaseManager fromParcel(Parcel in)
        {
            return new BaseManager(in);
        }

        public BaseManager[] createArray(int size)
        {
            return new BaseManager[size];
        }

        public BaseManager createFromParcel(Parcel in)
        {
            return fromParcel(in);
        }

        public BaseManager[] newArray(int size)
        {
            return createArray(size);
        }
    };

    /**
     * loadIndex keeps its default 0 here, which hosts read as a request to call
     * loadDataAfterRestore.
     */
    protected BaseManager(Parcel in) {
        lastTaskClassName = in.readString();
    }


	transient protected List<BaseAsyncTask> _asyncTasks = null;
	private String lastTaskClassName = "";
	private transient BaseManagerHostInterface host = null;
	/**
	 * Indice che indica se il caricamento di dati deve essere fatto
	 * dopo il ripristino.<br>
	 * 0 = da fare (manager ricreato dal Parcel)
	 * -1 = manager creato con il costruttore
	 */
	protected int loadIndex = 0;

	public BaseManager(BaseManagerHostInterface _activityTask) {
		host = _activityTask;
		// -1 marks a manager built directly, so no data reload follows.
		loadIndex = -1;
	}

	/**
	 * Rebinds each task to this manager. Does nothing when there is no list.
	 */
	protected <BMI extends BaseManagerHostInterface>  void onCreate(BMI _activityTask) {
		host = _activityTask;
		if(_asyncTasks != null) {
			// A copy, as a task that ended while detached removes itself from the list here.
			for (BaseAsyncTask task : new ArrayList<BaseAsyncTask>(_asyncTasks)) {
				if (task != null) {
					task.onCreate(this);
				}
			}
			return;
		}
	}

	public boolean isAttached()
	{
		return host != null;
	}

	public boolean hasRunningTask() {
		return _asyncTasks != null && _asyncTasks.size() > 0;
	}

	/**
	 * Matches the exact class name, so subclasses of clazz do not count.
	 */
	public boolean hasRunningTask(Class clazz) {
		if(_asyncTasks != null && _asyncTasks.size() > 0) {
			for (BaseAsyncTask task : _asyncTasks) {
				if(task.getClass().getName().equals(clazz.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method is called by the BaseAsyncTask class for remove it from tasks list.
	 */
	public <T extends BaseAsyncTask> void removeAsyncTask(T at)
	{
		// The list is null when nothing was added to this manager or freeResourcesOnFinish already
		// ran.
		if(_asyncTasks ==null)
			Log.e(this,new NullPointerException("La lista degli asynctask è null. Controlla di aver lanciato il task sullo stesso manager usato per la creazione del task."));
		else
			_asyncTasks.remove(at);
	}

	
	/**
	 * cancel(false) only requests cancellation. Each task's onCancelled later calls
	 * removeAsyncTask, which finds a null list and logs.
	 */
	public void freeResourcesOnFinish() {
		LogPrivate.i(this,"freeResources");
		if(_asyncTasks != null) {
			for (BaseAsyncTask task : _asyncTasks) {
				task.cancel(false);
			}
			_asyncTasks.clear();
			_asyncTasks = null;
			return;
		}
	}

    /**
     * Cancels the current tasks and sets the given task as the only one, without starting it.
     * @return the set task
     */
    public <T extends BaseAsyncTask> T setAsyncTask(T _task) {

		// The old tasks are cancelled and then dropped from the new list. Their later
		// removeAsyncTask calls find nothing to remove.
		if(_asyncTasks != null) {
			for (BaseAsyncTask task : _asyncTasks) {
				task.cancel(false);
			}
		}
    	
    	_asyncTasks = null;
    	_asyncTasks = new ArrayList<BaseAsyncTask>();
    	_asyncTasks.add(_task);
		return (T) _asyncTasks.get(_asyncTasks.size()-1);
	}

	/**
	 * Lancia l'AsyncTask con execute, solo se l'ultimo task lanciato con questo metodo
	 * non è della stessa classe.<br>
	 * Con questo metodo non bisogna fare l'execute dell'AsyncTask
	 */
	public <T extends BaseAsyncTask> void startAsyncTaskOneShot(T task,Object... params) {
		// Skips a task of the same class as the previous one, even if that one has finished.
		// Starting A, A, B, A runs A, B, A. lastTaskClassName survives parcelling, so this holds
		// across a restore.
		if(!lastTaskClassName.equals(task.getClass().getName())) {
			lastTaskClassName = task.getClass().getName();
			if(params.length > 0) {
				setAsyncTask(task).execute(params);
			} else {
				setAsyncTask(task).execute((Object[]) null);
			}
		}
	}

    /**
     * Add an async task to the list. If the AsyncTaskExecutor is not passed THREAD_POOL is used.<br>
     * If you need the serial execution set the {@link AsyncTaskExecutor} as first parameter [on versions prior to {@link Build.VERSION_CODES#HONEYCOMB} will be used THREAD_POOL even if you pass the SERIAL].<br>
     * The rest of the params is passed to the async task using the "execute" methods<br>
     * Start the new thread immediately
     * @param params -> if you pass the AsyncTaskExecutor set it as first parameter
     * @return the added task
     */
    @SuppressLint("NewApi")
	public <T extends BaseAsyncTask> T addAsyncTask(T task,Object... params) {
        if(_asyncTasks == null)
            _asyncTasks=new ArrayList<BaseAsyncTask>();
        _asyncTasks.add(task);
		AsyncTaskExecutor asyncTaskExecutor;
		// params[0] is tried as an executor. If the cast fails, THREAD_POOL is used and every
		// param is forwarded. (SERIAL, "a", "b") runs serially with ["a","b"]. ("a", "b") runs on
		// the pool with both. (SERIAL) alone passes null.
		if(params != null && params.length != 0) {
			boolean startFromParametrs = false;
			try {
				asyncTaskExecutor = (AsyncTaskExecutor)params[0];
				startFromParametrs = true;
			} catch(Exception e) {
				LogPrivate.i(this, "AsyncTask lanciato in modalità default: THREAD_POOL");
				asyncTaskExecutor = AsyncTaskExecutor.THREAD_POOL;
			}
			Object[] par = null;
			int contatore = 0;
			if(startFromParametrs) {
				contatore = 1;
			}
			if(params.length - contatore > 0) {
				par = new Object[params.length - contatore];
				int contpar = 0;
				for (int i = contatore; i < params.length; i++) {
					par[contpar] = params[i];
					contpar++;
				}
			}
			// executeOnExecutor exists only from Honeycomb on. Earlier versions use execute.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				if(asyncTaskExecutor.equals(AsyncTaskExecutor.SERIAL)) {
					LogPrivate.i(this, "AsyncTask lanciato in modalità SERIAL");
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,par);
				}
				else {
					LogPrivate.i(this, "AsyncTask lanciato in modalità THREAD_POOL");
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,par);
				}
			}
			else {
				if(asyncTaskExecutor.equals(AsyncTaskExecutor.SERIAL)) {
					LogPrivate.w(this,"Per le versioni precedenti a {@link Build.VERSION_CODES#HONEYCOMB} non è possibile lanciare gli AsyncTask in modo seriale.");
				}
				LogPrivate.i(this, "AsyncTask lanciato in modalità THREAD_POOL");
				task.execute(par);
			}

		} else {
			LogPrivate.i(this, "AsyncTask lanciato in modalità THREAD_POOL");
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Object[])null);
			}
			else {
				task.execute((Object[]) null);
			}
		}
        
        // This is the task just added at the end of the list.
        return (T) _asyncTasks.get(_asyncTasks.size()-1);
    }

    protected void onResume() {
		if(_asyncTasks != null) {
			for (BaseAsyncTask task : _asyncTasks) {
				if (task != null) {
					task.onResume();
				} else {
					LogPrivate.e(this, new Exception("Un task nella lista è null"));
				}
			}
			return;
		}
	}

    protected void onPause() {
		if(_asyncTasks != null) {
			for (BaseAsyncTask task : _asyncTasks) {
				if (task != null) {
					task.onPause();
				} else {
					LogPrivate.e(this, new Exception("Un task nella lista è null"));
				}
			}
			return;
		}
	}

	protected void onDetach() {
		if(_asyncTasks != null) {
			for (BaseAsyncTask task : _asyncTasks) {
				if (task != null) {
					task.onDetach();
				} else {
					LogPrivate.e(this, new Exception("Un task nella lista è null"));
				}
			}
		}
		// Until onCreate runs again, getContext and getRootView throw NullPointerException, and
		// getHost returns null.
		host = null;
	}

	@Override
	public Context getContext() {
		return host.getContext();
	}
	@Override
	public View getRootView()
	{
		return host.getRootView();
	}


	@Override
	public BaseManagerHostInterface getHost() {
		return host;
	}

	public enum AsyncTaskExecutor {
		SERIAL,
		THREAD_POOL
	}

    /**
     * Override this method to manage the load of data
     */
    protected void loadDataAfterRestore(){}
}
