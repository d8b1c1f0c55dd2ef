/*
 * A singleton Executor backed by one worker thread, so tasks run off the main thread, one at a
 * time, in submission order.
 */
package app.ui.exec;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 界面发起的后台任务，在一个后台线程上依次执行
 */
public class UiExecutor implements Executor {

    private static final UiExecutor instance = new UiExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static UiExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
