/*
 * Runs jobs one at a time on a single worker thread that the constructor starts at once and that
 * lives until stopped. Callers hand in a job with run and end the loop with stop, and both wake
 * the worker through notifyAll on one shared lock. The worker holds that lock except while it
 * waits, so run, stop and isRunning block while a job executes. Each job receives the id given to
 * the constructor, not the id of the underlying Thread.
 */
package melvotra.util.mtproc;

public class MTListProcessorThread
{
    private int d_threadId;
    private Thread d_thread;
    private Object d_lock;
    private boolean d_running;
    private IRunner d_runnable;
    
    public MTListProcessorThread(int threadId)
    {
        super();
        
        d_threadId = threadId;
        d_running = true;
        d_lock = new Object();
        
        // The thread name carries the given id, so id 3 gives "MTListProcessor Thread: 3".
        d_thread = new Thread(new ThreadProc(), String.format("MTListProcessor Thread: %d", threadId));
        
        // Started last so that the worker finds the lock and the running flag already set.
        d_thread.start();
    }
    
    public long getUnderlyingThreadId()
    {
        return d_thread.getId();
    }
    
    public Thread getThread()
    {
        return d_thread;
    }
    
    public interface IRunner
    {
        public void run(int threadId);
    }
    
    public void run(IRunner runnable)
    {
        synchronized(d_lock)
        {
            // Only one job is held, so a job the worker has not yet taken is replaced.
            d_runnable = runnable;
            d_lock.notifyAll();
        }
    }
    
    public void stop(boolean wait)
    {
        synchronized(d_lock)
        {
            // The worker sees this flag only after any job it is running returns, since it holds
            // the lock throughout the job.
            d_running = false;
            d_lock.notifyAll();
        }
        if (wait)
        {
            try
            {
                // Returns once the worker thread has ended, at once if it already has, or on
                // interrupt, which is swallowed.
                d_thread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
    }
    
    public boolean isRunning()
    {
        synchronized(d_lock)
        {
            return d_running;
        }
    }

    private class ThreadProc implements Runnable
    {
        @Override
        public void run()
        {
            synchronized(d_lock)
            {
                while(d_running)
                {
                    if (d_runnable != null)
                    {
                        try
                        {
                            d_runnable.run(d_threadId);
                        }
                        catch (RuntimeException | Error e)
                        {
                            // A job that throws ends the worker, which then no longer runs.
                            d_running = false;
                            throw e;
                        }
                        // Cleared so that a wakeup with no new job, such as one from stop, does
                        // not run the same job again.
                        d_runnable = null;
                    }
                    
                    try
                    {             
                        // Releases the lock while waiting, and a spurious wakeup or a swallowed
                        // interrupt only loops back to check the flag and the job again.
                        d_lock.wait();                
                    }
                    catch (InterruptedException e)
                    {
                        // The wait has been interrupted from above
                    }
                }
            }
        }
    }
}
