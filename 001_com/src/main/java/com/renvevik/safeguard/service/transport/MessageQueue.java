package com.renvevik.safeguard.service.transport;

import java.util.LinkedList;

/**
 * A first in, first out queue that many threads may fill and empty. Enqueueing never blocks;
 * dequeueing waits for the next object.
 */
public class MessageQueue
{
    private final LinkedList _list = new LinkedList();

    public synchronized void enqueue (Object o)
    {
        _list.addLast(o);
        notify();
    }

    /**
     * Waits until an object is queued and returns it.
     */
    public synchronized Object dequeue ()
        throws InterruptedException
    {
        while (_list.isEmpty())
        {
            wait();
        }
        return _list.removeFirst();
    }

    /**
     * Waits at most timeoutMs for an object; returns null if none came.
     */
    public synchronized Object dequeue (long timeoutMs)
        throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        long left = timeoutMs;
        while (_list.isEmpty())
        {
            if (left <= 0) return null;
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return _list.removeFirst();
    }

    public synchronized int size ()
    {
        return _list.size();
    }
}
