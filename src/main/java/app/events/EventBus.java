/*
 * Routes events to subscribers grouped by event class, where each subscriber is paired with the
 * executor its handler runs on. Posts are buffered while the pending queue exists, and
 * flushPending detaches that queue once and re-posts its events. After that, post looks up the
 * event's subscribers and hands each one a task on its own executor. The class map and the queue
 * reference are guarded by the instance lock, while each per-class subscriber map is concurrent.
 */
package app.events;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import pubsub.Bus;
import pubsub.Event;
import pubsub.Poster;
import pubsub.Subscriber;

class EventBus implements Bus, Poster {

    /**
     * The outer HashMap is not thread-safe, so it is only touched inside synchronized methods.
     */
    private final Map<Class<?>, ConcurrentHashMap<Subscriber, Executor>> subscribers =
            new HashMap<>();

    /**
     * Starts as an empty queue, so every post is buffered from construction until flushPending
     * sets this to null; nothing in this class restores it afterwards.
     */
    private Queue<Event> pendingEvents = new ArrayDeque<>();
    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    private static void invokeHandler(Map.Entry<Subscriber, Executor> entry, Event event) {
        entry.getKey().handle(event);
    }

    /**
     * Calls the entry's handler directly on the calling thread; the executor stored in the entry
     * is not used here.
     */
    public static void dispatch(Map.Entry<Subscriber, Executor> entry, Event event) {
        invokeHandler(entry, event);
    }

    // Lookup is not supported; every call fails.
    private synchronized Set<Map.Entry<Subscriber, Executor>> subscribersFor(
            Event event) {
        throw new NullPointerException();
    }

    @Override
    public synchronized void register(Class eventClass, Executor executor, Subscriber subscriber) {
        Preconditions.checkNotNull(eventClass);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(executor);

        // The first registration for a class creates its map. Registering the same subscriber
        // again for that class replaces its executor, because the map is keyed by subscriber.
        if (!subscribers.containsKey(eventClass)) {
            subscribers.put(eventClass, new ConcurrentHashMap<Subscriber, Executor>());
        }

        subscribers.get(eventClass).put(subscriber, executor);

    }

    void flushPending() {
        Queue<Event> events = null;
        // The queue is taken and set to null under the lock, so the post calls below deliver
        // events instead of re-adding them to the queue being iterated. A second call finds null
        // and does nothing.
        synchronized (this) {
            if (pendingEvents != null) {
                events = pendingEvents;
                pendingEvents = null;
            }
        }

        // each queued event is checked, then handed to post()
        if (events != null) {
            // Runs outside the lock, so other threads can post while the buffered events are
            // replayed in the order they were queued.
            for (Event event : events) {
                android.support.v4.media.session.b_2.a(event);
                post(event);
            }
        }
    }

    public void post(Event event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                // queue events until the pending queue is flushed
                pendingEvents.add(event);
                return;
            }
        }

        final Set<Map.Entry<Subscriber, Executor>> subscribers =
                subscribersFor(event);
        for (Map.Entry<Subscriber, Executor> entry : subscribers) {
            // Each subscriber gets its own task on the executor it registered with, so the thread
            // and timing of delivery depend on that executor.
            entry.getValue().execute(new DispatchTask(entry,event));
        }
    }
}
