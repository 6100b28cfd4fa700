/*
 * Runs a batch of Callables off the main thread with AsyncTask and reports the collected results
 * to a TaskCallback on the main thread. startWithCallback stores the callback before execute,
 * because onPostExecute reads it once doInBackground has returned. callback and error are instance
 * state, so each instance serves one batch.
 */
package app.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConcurrentTask<Result> extends AsyncTask<Callable<Result>, Void, List<Result>>
{

    /**
     * Must be used instead of a bare execute, or no callback is notified.
     */
    public void startWithCallback(TaskCallback<List<Result>> callback, Callable<Result>... callers)
    {
        this.callback = callback;
        execute(callers);
    }

    public List<Result> doInBackground(Callable<Result>... callers)
    {
        return runTasks(callers);
    }

    public void onPostExecute(List<Result> results)
    {
        notifyResult(results);
    }

    /**
     * Run jobs on a background executor and wait for all of them to finish,
     * then return their results.
     * 
     * @param callers
     *            callable jobs
     * @return List<Result>
     * */

    public List<Result> runTasks(Callable<Result>... callers)
    {
        if (!CollectionUtil.isEmpty(callers))
        {
            List<Future<Result>> list = new ArrayList<Future<Result>>();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            for (Callable<Result> caller : callers)
            {
                if (caller != null)
                    list.add(executor.submit(caller));
            }
            // Lets the submitted jobs finish but accepts no more; the get calls below block until
            // each job is done.
            executor.shutdown();
            if (!CollectionUtil.isEmpty(list))
            {
                List<Result> results = new ArrayList<Result>();
                for (Future<Result> future : list)
                {
                    try
                    {
                        results.add(future.get());
                    } catch (Exception e)
                    {
                        error = e;
                    }
                }
                return results;
            }
        }
        return null;
    }

    /**
     * Any recorded error sends onError even if other jobs succeeded. onSuccess therefore gets
     * results in the order of the non-null callers.
     */
    public void notifyResult(List<Result> results)
    {
        if (callback != null)
        {
            if (error == null)
            {
                callback.onSuccess(results);
            } else
            {
                callback.onError(error);
            }
        }
    }
    public TaskCallback<List<Result>> callback = null;
    public Exception error = null;

    public static interface TaskCallback<T>
    {
        /**
         * @param data
         *            bind to List<Result> by result order.
         * */

        public void onSuccess(T data);
        public void onError(Exception ex);
    }
}
