package app.inject;

import app.provider.Provider;
import app.provider.Setter;

/**
 * Provides an instance set by {@link #setDelegate(Provider)}.
 */
class DelegateProvider implements Provider {
    /**
     * Used by create, so firing the setter in setDelegate has no effect.
     */
    private static final Setter NO_OP_SETTER = new Setter() {
        public void set(Provider provider) {
            noOp(provider);
        }
    };

    /**
     * Acts as the delegate until one is set; provides {@code null}.
     */
    private static final Provider UNINITIALIZED_PROVIDER = new Provider() {
        public Object get() {
            return nullValue();
        }
    };

    // The provider we'll actually ask for. This is UNINITIALIZED_PROVIDER until
    // it gets set.
    private volatile Provider delegate;
    private Setter setter;

    /** Creates a delegate provider with the given setter and initial delegate. */
    private DelegateProvider(Setter setter, Provider provider) {
        this.setter = setter;
        this.delegate = provider;
    }

    static DelegateProvider create() {
        // Until setDelegate runs, get returns null.
        return new DelegateProvider(NO_OP_SETTER, UNINITIALIZED_PROVIDER);
    }

    /**
     * Delivers all requests for a value to the targetProvider.
     *
     * <p>You can only call {@link #setDelegate} once per delegate provider.
     */
    void setDelegate(Provider targetProvider) {
        // Identity check against the sentinel: a second call finds the delegate already replaced
        // and throws.
        if (delegate == UNINITIALIZED_PROVIDER) {
            Setter setterToFire;

            synchronized (this) {
                // The setter is taken and cleared under the lock but fired outside it.
                setterToFire = setter;
                setter = null;
                delegate = targetProvider;
            }

            // Notify the setter of the new delegate.
            setterToFire.set(targetProvider);
        } else {
            throw new IllegalStateException(
                "provide() can be called only once.");
        }
    }

    public Object get() {
        return delegate.get();
    }

    private static void noOp(Provider resolved) { }
    private static Object nullValue() { return null; }
}
