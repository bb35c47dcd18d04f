package app.inject;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.provider.Provider;

/**
 * Provides a {@link Set} of deferred providers for multibindings. It first collects all providers,
 * then when {@link #get()} is called, it resolves them.
 */
class ProviderSet implements Provider {
    /** Elements to add. */
    private volatile Set pending;

    /** Resolved set */
    private volatile Set resolved = null;

    /** Creates a {@code ProviderSet}. */
    ProviderSet(Collection entries) {
        // Copied into a concurrent set; duplicate providers collapse to one.
        pending = Collections.newSetFromMap(new ConcurrentHashMap());
        pending.addAll(entries);
    }

    static ProviderSet fromCollection(Collection entries) {
        return new ProviderSet(entries);
    }

    /**
     * Runs with resolved already assigned. Each pending provider's get is called once; afterwards
     * pending is null and add goes straight to resolved.
     */
    private synchronized void moveToResolved() {
        Iterator iterator = pending.iterator();

        while (iterator.hasNext()) {
            Provider provider = (Provider) iterator.next();
            resolved.add(provider.get());
        }

        pending = null;
    }

    /**
     * Before the first get, providers are deferred; afterwards they are resolved on the spot.
     */
    synchronized void add(Provider provider) {
        if (resolved == null) {
            pending.add(provider);
        } else {
            resolved.add(provider.get());
        }
    }

    /**
     * pending becomes null only once every provider is in resolved, so a caller that finds it null
     * outside the lock sees the whole set; until then callers wait for the lock.
     */
    @Override
    public Set get() {
        if (pending != null) {
            synchronized (this) {
                if (resolved == null) {
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap());
                    moveToResolved();
                }
            }
        }
        // Read-only view; values added later show through it.
        return Collections.unmodifiableSet(resolved);
    }
}
