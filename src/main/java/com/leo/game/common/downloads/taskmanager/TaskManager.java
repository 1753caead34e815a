/*
 * Runs DownloadTasks on a pool of MAX_THREAD workers and delivers their status updates to
 * registered observers. One instance, created by getInstance, owns a background looper thread. Its
 * Handler receives every MSG_TASK_UPDATE the tasks post, calls each observer on that thread and
 * drops finished or cancelled tasks from mAllTaskMap. startDownload, pauseDownload and
 * stopDownload look tasks up by TaskMsg id in that map, and release tears the instance down so the
 * next getInstance builds a fresh one.
 */
package com.leo.game.common.downloads.taskmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.leo.game.common.debug.LogEx;
import com.leo.game.common.utils.NamingThreadFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TaskManager
{
    public static final int MSG_TASK_UPDATE = 1000;
    /**
     * Core size of the ScheduledThreadPoolExecutor, whose pool size stays fixed, so tasks beyond
     * five wait in its queue.
     */
    public static final int MAX_THREAD = 5;

    private static final String TAG = "GCTaskManager";
    
    private Context mContext;
    //单例对象
    private static volatile TaskManager sInstance = null;
    /**
     * Set on the looper thread; release quits it to end that thread.
     */
    private Looper mLooper;
    //维护线程下载列表以及future的容器，为了便于获取
    // Changed on DownloadLooperThread while callers read and iterate it on their own threads.
    private Map<Long, DownloadTaskFuture> mAllTaskMap = new ConcurrentHashMap<Long, DownloadTaskFuture>();
    //观察者列表
    private List<TaskObserverInterface> mObserverList = new CopyOnWriteArrayList<TaskObserverInterface>();
    private ExecutorService mExecutorService;
    /**
     * Assigned on DownloadLooperThread inside run(); the constructor waits for it.
     */
    private Handler mHandler;
    /**
     * Counted down once mHandler is assigned. initHandler waits on it, so the constructor does not
     * return before tasks can be given the Handler.
     */
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);
    private Thread mThread;

    private TaskManager(Context context) {
        mContext = context.getApplicationContext();
        mExecutorService = new ScheduledThreadPoolExecutor(MAX_THREAD, new NamingThreadFactory("TaskManagerExecutor"));
        initHandler();
    }

    /**
     * Double-checked locking on the volatile sInstance creates one instance; the context passed on
     * later calls is ignored.
     */
    public static TaskManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TaskManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskManager(context);
                }
            }
        }
        
        return sInstance;
    }

    private void initHandler() {
        //在单独的线程中处理下载状态消息
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                //后台线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                //为当前线程准备Looper
                Looper.prepare();

                mHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == MSG_TASK_UPDATE) {
                            TaskMsg taskMsg = (TaskMsg) msg.obj;
                            if (taskMsg != null) {
                                // Observers run here on DownloadLooperThread, not on the worker
                                // thread or the main thread.
                                notifyAsync(taskMsg);
                                
                                //清理下载中列表
                                if (taskMsg.mStatus == TaskMsg.STATUS_DOWNLOAD_CANCEL || taskMsg.mStatus == TaskMsg.STATUS_DOWNLOAD_SUCCESS) {
                                    // FAIL and PAUSE entries stay in the map, so a later
                                    // startDownload for the same id takes the restart branch.
                                    mAllTaskMap.remove(taskMsg.mId);
                                }
                            }
                        }
                    }
                };
                
                //跟当前线程绑定的Looper，是在Looper.prepare()时绑定的
                mLooper = Looper.myLooper();
                mHandlerReady.countDown();
                
                //Looper和Thread的绑定是通过ThreadLocal实现的，而ThreadLocal.get()检索的是当前线程,
                //既然我们是启动了一个线程，那当前线程自然是我们所启动的线程了，所以三者是有机的统一在一起的。
                //不过还应该知道的是在一个Thread里一个ThreadLocal只能有一个变量，但是只要你愿意你可以创建很多个ThreadLocal
                Looper.loop();
            }

        });
        mThread.setName("DownloadLooperThread");
        mThread.start();
        try {
            mHandlerReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and lets construction continue.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Chooses among three cases by id. An unknown id creates and submits a task. A known task that
     * is not downloading gets a new DownloadTask only when its old future is done or cancelled,
     * because a queued task that has not reached run() also reports isDownloading false. A task
     * that is downloading is left alone.
     */
    public void startDownload(TaskMsg taskMsg) {
        if (taskMsg == null) {
            return;
        }

        LogEx.d(TAG, "startDownload, name = " + taskMsg.mFileName);
    
        long id = taskMsg.mId;
    
        DownloadTaskFuture downloadTaskFuture = mAllTaskMap.get(id);
        
        if (downloadTaskFuture == null) {
            // Passing the same taskMsg lets the new task resume from the file on disk and the
            // stored mEtag.
            DownloadTask task = new DownloadTask(mContext, mHandler, taskMsg);
            Future<?> future = mExecutorService.submit(task);
            
            downloadTaskFuture = new DownloadTaskFuture(task, future);
            
            mAllTaskMap.put(id, downloadTaskFuture);

            LogEx.d(TAG, "create task" + id);
        } else if (!downloadTaskFuture.downloadTask.isDownloading()) {
            Future<?> oldFuture = downloadTaskFuture.taskFuture;
            if (oldFuture != null && !oldFuture.isCancelled() && !oldFuture.isDone()) {
                LogEx.d(TAG, "task" + id + " is downloading...");
            } else {
                downloadTaskFuture.downloadTask = new DownloadTask(mContext, mHandler, taskMsg);
                downloadTaskFuture.taskFuture = mExecutorService.submit(downloadTaskFuture.downloadTask);
    
                LogEx.d(TAG, "recreate task" + id);
            }
        }
    }
    
    public void pauseDownload(long id) {
        DownloadTaskFuture downloadTaskFuture = mAllTaskMap.get(id);
    
        if (downloadTaskFuture != null) {
            LogEx.d(TAG, "pauseDownload, name = " + downloadTaskFuture.downloadTask.getTaskMsg().mFileName);

            // cancel(true) removes a queued task or interrupts the worker. pause() then clears the
            // flag the copy loop checks and posts PAUSE.
            downloadTaskFuture.taskFuture.cancel(true);
            downloadTaskFuture.downloadTask.pause();
        }
    }
    
    public void stopDownload(long id, boolean isDeleteFile) {
        DownloadTaskFuture downloadTaskFuture = mAllTaskMap.get(id);
    
        if (downloadTaskFuture != null) {
            LogEx.d(TAG, "stopDownload, name = " + downloadTaskFuture.downloadTask.getTaskMsg().mFileName);

            //从线程池中取消任务
            downloadTaskFuture.taskFuture.cancel(true);
            downloadTaskFuture.downloadTask.stop(isDeleteFile);
        }
    }
    
    /**
     * Drops the entry without stopping its task, which keeps running and posting updates.
     */
    public void removeTask(long id) {
        mAllTaskMap.remove(id);
    }
    
    /**
     * Iteration over the ConcurrentHashMap is weakly consistent, so entries removed meanwhile by
     * the looper thread do not break it.
     */
    public void pauseAllTask() {
        Iterator<Map.Entry<Long, DownloadTaskFuture>> iter = mAllTaskMap.entrySet().iterator();
        while (iter.hasNext()) { 
            Map.Entry<Long, DownloadTaskFuture> entry = iter.next(); 
         
            long id = entry.getKey();
            
            pauseDownload(id);
        }
    }

    public void addObserver(TaskObserverInterface observer) {
        // The lock makes contains-then-add a single step, so concurrent calls register an observer
        // at most once.
        synchronized (mObserverList) {
            if (!mObserverList.contains(observer)) {
                mObserverList.add(observer);
            }
        }
    }

    public void removeObserver(TaskObserverInterface observer) {
        synchronized (mObserverList) {
            mObserverList.remove(observer);
        }
    }

    private void notifyAsync(TaskMsg taskMsg) {
        // Iterates a snapshot of the copy-on-write list, so an observer may add or remove
        // observers from inside onUpdate.
        Iterator<TaskObserverInterface> it = mObserverList.iterator();

        while (it.hasNext()) {
            TaskObserverInterface observer = it.next();
            observer.onUpdate(taskMsg);
        }
    }

    public void release() {
        // Observers are cleared first, so any update handled afterwards reaches none. shutdownNow
        // interrupts running workers, quitting the looper ends DownloadLooperThread, and clearing
        // sInstance lets getInstance build a new manager.
        LogEx.d(TAG, "release");

        mObserverList.clear();
        // Ends running transfers without posting a status; the executor is not reused.
        for (DownloadTaskFuture downloadTaskFuture : mAllTaskMap.values()) {
            downloadTaskFuture.downloadTask.stop(false);
        }
        mAllTaskMap.clear();
        mExecutorService.shutdownNow();

        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
        
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }

        sInstance = null;
    }
    
    /**
     * Pairs a task with the Future from its submission; startDownload replaces both fields
     * together when it restarts an id.
     */
    private class DownloadTaskFuture
    {
        DownloadTask downloadTask;
        Future<?> taskFuture;
        
        public DownloadTaskFuture(DownloadTask downloadTask, Future<?> taskFuture) {
            this.downloadTask = downloadTask;
            this.taskFuture = taskFuture;
        }
    }
}
