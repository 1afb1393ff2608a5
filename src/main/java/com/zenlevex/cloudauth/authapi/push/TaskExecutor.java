/*
 * Shares one pool of five scheduled threads across all push tasks through a lazily created
 * singleton. Tasks are submitted only while the pool is neither shut down nor terminated, and are
 * otherwise dropped without notice.
 */
package com.zenlevex.cloudauth.authapi.push;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 任务分发器
 */
public class TaskExecutor {
    private ScheduledExecutorService executor;
    private static TaskExecutor instance;

    public static int poolSize = 5;

    private TaskExecutor(){
        executor = Executors.newScheduledThreadPool(poolSize);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaskExecutor getInstance(){
        if(instance == null){
            instance = new TaskExecutor();
        }
        return instance;
    }

    private ExecutorService getExecutor() {
        if(executor == null){
            executor = Executors.newScheduledThreadPool(poolSize);
        }
        return executor;
    }

    /**
     * 为不同的长连接分发任务
     */
    public void executeFor(final ConnectionManager key, final Runnable task){
        // Skips the task while the given connection reports a connect in progress.
        if(!key.connecting){
            if(!getExecutor().isTerminated()){
                if(!executor.isShutdown()){
                    executor.submit(task);
                }
            }
        }
    }

    /**
     * 为长连接分发一般任务
     */
    public void execute(Runnable task){
        if(!getExecutor().isTerminated()){
            if(!executor.isShutdown()){
                executor.submit(task);
            }
        }
    }
}
