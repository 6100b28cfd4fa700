/*
 * Process-wide cache that maps each ad to one DownloadTask, so repeated requests for the same ad
 * reuse the task instead of starting a second download. getOrCreateTask creates or reuses the
 * task, swaps in the caller's listener and starts the download unless one is in progress.
 */
package app.download;

import android.content.Context;

import androidx.annotation.NonNull;

import ad.request.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务缓存。避免重复下载。
 *
 */
public class DownloadTaskCache<T extends AdInfo>  {

    /**
     * Keyed by the ad's equals and hashCode; this class never removes entries, so a task lives as
     * long as the cache.
     */
    public Map<T,DownloadTask> tasks = new HashMap<>();

    public  static  volatile DownloadTaskCache instance;
    /**
     * 双重加锁单例模式
     */
    public static DownloadTaskCache getInstance() {
        // Double-checked locking: the volatile field makes the unlocked read see a fully built
        // instance, and the second check inside the lock stops two threads each creating one.
        if (instance == null) {
            synchronized (DownloadTaskCache.class) {
                if (instance == null) {
                    instance = new DownloadTaskCache<>();
                }
            }
        }
        return instance;
    }

    /**
     * 获取下载对象。
     * @param key 广告类。
     * @param downloadListener 下载事件监听。
     */
    public DownloadTask getOrCreateTask(Context context ,@NonNull T key, DownloadListener downloadListener) {

        // A fresh delegate on each call replaces the task's listener, so only the latest caller is
        // notified; a null listener leaves the old one in place.
        ListenerDelegate listenerDelegate = null;
        if (downloadListener != null) {
            listenerDelegate = new ListenerDelegate(downloadListener);
        }

        DownloadTask task = tasks.get(key);
        if (null == task) {
            task = new DownloadTask(context);
            tasks.put(key,task);
        }
        if (listenerDelegate != null) {
            task.setListener(listenerDelegate);
        }
        // A task that is not running calls startDownload again; after a finished download this
        // finds the existing file and reports completion at once.
        if (!task.downloading) {
            task.startDownload(key.getDownloadUrl(), key.getTitle());
        }
        return task;
    }

    /**
     * 中间代理类
     */
    public class ListenerDelegate  implements DownloadListener{

        public DownloadListener listener;

        public ListenerDelegate(@NonNull DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            listener.onDownloadFailed(task);
        }

        @Override
        public void onDownloadProgress(DownloadTask task, int downloadPercent) {
            listener.onDownloadProgress(task,downloadPercent);
        }

        @Override
        public void onDownloadComplete(DownloadTask task, String filePath) {
            listener.onDownloadComplete(task,filePath);
        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            listener.onDownloadStart(task);
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            listener.onDownloadPaused(task);
        }
    }

}
