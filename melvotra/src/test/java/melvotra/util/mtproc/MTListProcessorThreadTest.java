/*
 * Tests a worker that owns one thread: a job passed to run executes on that thread and receives
 * the id given to the constructor, stop ends the thread whether or not it waits, and a job that
 * throws ends the worker so that a later stop still returns.
 */
package melvotra.util.mtproc;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MTListProcessorThreadTest {

    @Test
    void runsJobOnItsOwnThreadAndStops() throws InterruptedException
    {
        MTListProcessorThread worker = new MTListProcessorThread(7);
        CountDownLatch done = new CountDownLatch(1);
        // Single-element arrays let the lambda record values, because a lambda may only capture
        // effectively final locals.
        Thread[] ranOn = new Thread[1];
        int[] id = new int[1];
        worker.run(threadId -> {
            ranOn[0] = Thread.currentThread();
            id[0] = threadId;
            done.countDown();
        });
        // Waiting with a five-second limit makes a job that never runs fail this assertion rather
        // than hang the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(worker.getThread(), ranOn[0]);
        assertEquals(7, id[0]);
        
        worker.stop(true);
        assertFalse(worker.isRunning());
        worker.getThread().join(5000);
        assertFalse(worker.getThread().isAlive());
    }

    @Test
    void stopWithoutWaitingEndsTheThread() throws InterruptedException
    {
        MTListProcessorThread worker = new MTListProcessorThread(1);
        worker.stop(false);
        worker.getThread().join(5000);
        assertFalse(worker.getThread().isAlive());
        // A later stop(true) finds the worker gone and returns.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> worker.stop(true));
    }

    @Test
    void jobThatThrowsEndsTheWorker() throws InterruptedException
    {
        MTListProcessorThread worker = new MTListProcessorThread(2);
        // An empty handler keeps the default handler from printing the job's exception when the
        // worker thread dies.
        worker.getThread().setUncaughtExceptionHandler((thread, e) -> {});
        worker.run(threadId -> {
            throw new IllegalStateException("job failed");
        });
        worker.getThread().join(5000);
        assertFalse(worker.getThread().isAlive());
        assertFalse(worker.isRunning());
        // A preemptive timeout turns a stop call that hangs into a test failure.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> worker.stop(true));
    }
}
