package app.inject;

import app.provider.Provider;

/**
 * A provider wrapper that caches the value it provides on the first call.
 */
public class CachedProvider implements Provider {
    /** The provider that we're wrapping. */
    private volatile Provider provider;
    /** The instance we got from the wrapped provider. */
    private volatile Object value = UNINITIALIZED;

    /**
     * A private sentinel rather than null, so a null result from the wrapped provider is cached
     * too.
     */
    private static final Object UNINITIALIZED = new Object();

    public CachedProvider(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        Object v = value;

        // Benign race condition.
        if (v == UNINITIALIZED) {
            // The volatile value is read again under the lock, so the wrapped provider is called
            // at most once even if several threads saw the sentinel.
            synchronized (this) {
                v = value;
                if (v == UNINITIALIZED) {
                    v = this.provider.get();
                    this.value = v;
                    // Never read again once value is set, so it is released.
                    this.provider = null;
                }
            }
        }

        return v;
    }
}
