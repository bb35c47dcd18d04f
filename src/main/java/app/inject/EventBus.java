package app.inject;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.events.Event;
import app.events.OptionsDialogFragment;
import app.events.Poster;
import app.events.Registrar;

/**
 * A simple event bus that {@link Poster posts} events to
 * {@link Registrar registered} {@link OptionsDialogFragment subscribers}.
 */
class EventBus implements Poster, Registrar {

    /** Maps event types to its subscribers. */
    private final Map<Class<? extends Event>, ConcurrentHashMap<OptionsDialogFragment, Executor>>
        subscribers = new HashMap<>();

    /** Events posted before the queue is drained; {@code null} once drained. */
    private Queue<Event> pending = new ArrayDeque<>();

    /**
     * Stored at construction; post hands each subscriber call to the executor registered with that
     * subscriber instead.
     */
    private final Executor executor;

    /** Creates an event bus. */
    EventBus(Executor executor) {
        this.executor = executor;
    }

    /**
     * Invokes the given subscriber with the event.
     *
     * @param subscriber a subscriber entry with its executor
     * @param event an event
     */
    public static void dispatch(Map.Entry<OptionsDialogFragment, Executor> subscriber, Event event) {
        // Runs the handler on the calling thread; the executor in the entry is not used here.
        invokeSubscriber(subscriber, event);
    }

    private synchronized Set<Map.Entry<OptionsDialogFragment, Executor>>
        subscribersFor(Event event) {
        throw null;
    }

    /** Calls the subscriber's handler with {@code event}. */
    private static void invokeSubscriber(
        Map.Entry<OptionsDialogFragment, Executor> subscriber, Event event) {
        OptionsDialogFragment handle = subscriber.getKey();
        handle.handle(event);
    }

    /**
     * Registering the same handle again for a type replaces its executor, so a handle is called at
     * most once per event.
     */
    @Override
    public synchronized void register(
        Class type,
        Executor executor,
        OptionsDialogFragment handle) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(executor);

        // Creating the inner map under the bus lock keeps two first registrations for a type from
        // each installing a map and losing one.
        if (!subscribers.containsKey(type)) {
            subscribers.put(type, new ConcurrentHashMap<>());
        }

        subscribers.get(type).put(handle, executor);
    }

    /** Takes the queued events and stops queueing further ones. */
    void drainQueue() {
        Collection<Event> dequeue;
        // Only the first caller takes the queue; later calls see null and do nothing. The events
        // are handled outside the lock.
        synchronized (EventBus.this) {
            if (pending != null) {
                // Ensures that queue dispatch isn't done twice.
                dequeue = pending;
                pending = null;
            } else {
                dequeue = null;
            }
        }
        if (dequeue != null) {
            for (Event event : dequeue) {
                // Hands the queued event to the library helper, then posts.
                androidx.lifecycle.g_2.a(event);
                post(event);
            }
        }
    }

    /**
     * Until drainQueue runs, events are only queued; afterwards each matching subscriber gets the
     * event through its own executor.
     */
    public void post(Event event) {
        Preconditions.checkNotNull(event);
        // Checked under the lock so an event can't be queued after drainQueue has taken the queue,
        // where it would never be handled.
        synchronized (this) {
            if (pending != null) {
                pending.add(event);
                return;
            }
        }

        for (Map.Entry<OptionsDialogFragment, Executor> subscriber : subscribersFor(event)) {
            subscriber.getValue().execute(
                new SubscriberCall(subscriber, event));
        }
    }

}
