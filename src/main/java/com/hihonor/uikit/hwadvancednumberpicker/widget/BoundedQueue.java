/*
 * A LinkedBlockingQueue whose offer stops accepting elements once five are queued; extra elements
 * are dropped, yet offer still returns true.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

class BoundedQueue<E> extends LinkedBlockingQueue<E> {
    private static final int MAX_SIZE = 5;

    /**
     * BoundedQueue
     */
    BoundedQueue() {
    }

    /**
     * BoundedQueue
     *
     * @param size Specified capacity
     */
    BoundedQueue(int size) {
        super(size);
    }

    /**
     * BoundedQueue
     *
     * @param collection Initial element collection
     */
    BoundedQueue(Collection<? extends E> collection) {
        super(collection);
    }

    @Override
    public boolean offer(@NonNull E e) {
        // A sixth offer returns true while the size stays 5; a smaller constructor capacity lets
        // super.offer return false earlier.
        if (this.size() < MAX_SIZE) {
            return super.offer(e);
        }
        return true;
    }
}
