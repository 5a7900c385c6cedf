// Stand-in for Minecraft's BlockableEventLoop (the main thread of the client and of the server): work
// handed to it runs at once; work told to it waits for the loop's next tick, when runAllTasks runs it.
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop implements Executor {
    private final Queue<Runnable> pending = new ArrayDeque<>();

    /** The stand-in has one thread: work handed to the loop runs at once. */
    @Override public void execute(Runnable task) { task.run(); }

    /** Queues work for the loop's next tick. */
    public void tell(Runnable task) { pending.add(task); }

    /** Runs the queued work, and what that work queues in turn; the host calls it as each tick begins. */
    public void runAllTasks() {
        for (Runnable task; (task = pending.poll()) != null; ) task.run();
    }
}
