package app.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Schedulers {

    public static final Scheduler IO_SCHEDULER;
    public static final Scheduler SINGLE_SCHEDULER;

    static {
        IO_SCHEDULER = RxJavaPlugins.initIoScheduler(new IoSupplier());
        RxJavaPlugins.initNewThreadScheduler(new TrampolineTask());
        SINGLE_SCHEDULER = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
        SchedulerPoolFactory.start();
        RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
    }

    public static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return IoHolder.instance;
        }
    }

    /**
     * The JVM builds instance only when call() first reads it, once, under class-initialization
     * locking.
     */
    public static final class IoHolder {
        public static final Scheduler instance = new IoScheduler();
    }

    public static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.instance;
        }
    }

    public static final class SingleHolder {
        public static final Scheduler instance = new SingleScheduler();
    }

    public static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.instance;
        }
    }

    public static final class ComputationHolder {
        public static final Scheduler instance = new ComputationScheduler();
    }

    public static final class TrampolineTask implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return TrampolineHolder.instance;
        }
    }

    public static final class TrampolineHolder {
        public static final Scheduler instance = TrampolineScheduler.instance();
    }

    
    /**
     * Goes through the hook on every call, so callers receive the hook's return value rather than
     * the field itself.
     */
    public static Scheduler getIoScheduler(){
        return RxJavaPlugins.onIoScheduler(IO_SCHEDULER);
    }

    
    public static Scheduler getSingleScheduler() {
        return RxJavaPlugins.onSingleScheduler(SINGLE_SCHEDULER);
    }

    
    /**
     * Builds a new scheduler on each call; nothing here caches or shuts it down.
     */
    public static Scheduler newExecutorScheduler(Executor executor) {
            return new ExecutorScheduler(executor, false);
        }
}
