package com.torvinor.lib.third.rx.subscriptions;

import rx.Subscription;
import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscription that represents a group of Subscriptions that are unsubscribed together.
 */
public final class CompositeSubscription implements Subscription {

    /**
     * Created lazily on the first add; it is null again after clear() or unsubscribe(). It is only
     * read or replaced while holding the monitor on this.
     */
    private Set<Subscription> subscriptions;
    /**
     * Volatile so the unlocked fast-path checks see the latest value. Once set to true it never
     * returns to false.
     */
    private volatile boolean unsubscribed;

    public CompositeSubscription() {
    }

    /**
     * Backed by a HashSet, so a subscription passed twice is held once.
     */
    public CompositeSubscription(final Subscription... subscriptions) {
        this.subscriptions = new HashSet<Subscription>(Arrays.asList(subscriptions));
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    /**
     * Adds a subscription to this Composite Subscription. An already unsubscribed {@link Subscription} is ignored.
     * If the CompositeSubscription is unsubscribed, this method unsubscribes the added {@link Subscription}
     * and immediately returns.
     *
     * @param s the Subscription to add
     */
    public void add(final Subscription s) {
        if (s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                // Check again under the lock, because unsubscribe() may have run between the
                // volatile read and taking the monitor.
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        subscriptions = new HashSet<Subscription>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * Already-unsubscribed arguments are skipped only when storing them. If the composite is
     * unsubscribed, every argument gets unsubscribe() called, including those already
     * unsubscribed.
     */
    public void addAll(final Subscription... subscriptions) {
        if (!unsubscribed) {
            synchronized (this) {
                if (!unsubscribed) {
                    if (this.subscriptions == null) {
                        this.subscriptions = new HashSet<>(subscriptions.length);
                    }
                    for (Subscription subscription : subscriptions) {
                        if (!subscription.isUnsubscribed()) {
                            this.subscriptions.add(subscription);
                        }
                    }
                    return;
                }
            }
        }

        // call after leaving the synchronized block so we're not holding a lock while executing this
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }

    }

    /**
     * Removes a subscription from this Composite.
     * <p>
     * If the {@code Subscription} is currently in the Composite, this unsubscribes from the {@code Subscription}.
     *
     * @param s the {@link Subscription} to remove
     */
    public void remove(final Subscription s) {
        if (!unsubscribed) {
            boolean unsubscribe;
            synchronized (this) {
                if (unsubscribed || subscriptions == null) {
                    return;
                }
                // Only a member that was actually held is unsubscribed. Removing an unknown
                // subscription does nothing.
                unsubscribe = subscriptions.remove(s);
            }
            if (unsubscribe) {
                // if we removed successfully we then need to call unsubscribe on it
                s.unsubscribe();
            }
        }
    }

    /**
     * Unsubscribe from all of the Subscriptions stored in the Composite and clears the Composite.
     */
    public void clear() {
        if (!unsubscribed) {
            // we do this as long as we aren't unsubscribed, if we are we can't be clearing
            Set<Subscription> toUnsubscribe;
            synchronized (this) {
                if (unsubscribed || subscriptions == null) {
                    return;
                }
                // The set is swapped out rather than emptied, so a later add() starts a fresh set.
                // The composite itself stays usable after clear().
                toUnsubscribe = this.subscriptions;
                this.subscriptions = null;
            }
            unsubscribeFromAll(toUnsubscribe);
        }
    }

    /**
     * Unsubscribe from all of the Subscriptions stored in the Composite, as well as this {@link Subscription} itself.
     * Upon return, both the Composite and this {@link Subscription} will be unsubscribed.
     */
    @Override
    public void unsubscribe() {
        if (!unsubscribed) {
            Set<Subscription> subscriptions;
            synchronized (this) {
                if (unsubscribed) {
                    return;
                }
                // The flag is set before the set is taken, so any add() that takes the lock
                // afterwards unsubscribes its argument instead of storing it.
                unsubscribed = true;
                // we will null this out after we're done so that we aren't holding
                // a reference to subscriptions after 'unsubscribed' is set
                subscriptions = this.subscriptions;
                this.subscriptions = null;
            }
            unsubscribeFromAll(subscriptions);
        }
    }

    /**
     * Every member is unsubscribed even if some throw. The failures are collected and handed to
     * Exceptions.throwIfAny only after the loop ends.
     */
    private static void unsubscribeFromAll(final Collection<Subscription> subscriptions) {
        if (subscriptions == null) {
            return;
        }
        List<Throwable> es = null;
        for (Subscription s : subscriptions) {
            try {
                s.unsubscribe();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        Exceptions.throwIfAny(es);
    }

    /**
     * Indicates whether this {@code CompositeSubscription} contains any {@link Subscription}s or not
     *
     * @return {@code true} if this {@code CompositeSubscription} contains {@link Subscription}s, {@code false} otherwise
     */
    public boolean hasSubscriptions() {
        if (!unsubscribed) {
            synchronized (this) {
                return !unsubscribed && subscriptions != null && !subscriptions.isEmpty();
            }
        } else {
            return false;
        }
    }
}
