package app.schedulers;

import rx.core.Scheduler;
import rx.core.hooks.SchedulerHooks;
import rx.core.internal.schedulers.ComputationScheduler;
import rx.core.internal.schedulers.ExecutorScheduler;
import rx.core.internal.schedulers.IoScheduler;
import rx.core.internal.schedulers.SchedulerInitializer;
import rx.core.internal.schedulers.SingleThreadScheduler;
import rx.core.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Schedulers {

    public static final Scheduler IO_SCHEDULER;
    public static final Scheduler SINGLE_SCHEDULER;

    static {
        IO_SCHEDULER = SchedulerHooks.initIoScheduler(new IoSupplier());
        SchedulerHooks.initTrampolineScheduler(new TrampolineTask());
        SINGLE_SCHEDULER = SchedulerHooks.initSingleScheduler(new SingleSupplier());
        SchedulerInitializer.initialize();
        SchedulerHooks.initComputationScheduler(new ComputationSupplier());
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
        public static final Scheduler instance = new SingleThreadScheduler();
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
        public static final Scheduler instance = new TrampolineScheduler();
    }

    
    /**
     * Goes through the hook on every call, so callers receive the hook's return value rather than
     * the field itself.
     */
    public static Scheduler getIoScheduler(){
        return SchedulerHooks.onIoScheduler(IO_SCHEDULER);
    }

    
    public static Scheduler getSingleScheduler() {
        return SchedulerHooks.onSingleScheduler(SINGLE_SCHEDULER);
    }

    
    /**
     * Builds a new scheduler on each call; nothing here caches or shuts it down.
     */
    public static Scheduler newExecutorScheduler(Executor executor) {
            return new ExecutorScheduler(executor, false);
        }
}
