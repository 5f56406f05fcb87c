/*
 * Exercises MessageQueue with JUnit 3 tests: a single round trip, a dequeue with a timeout on an
 * empty queue, and several producer/consumer thread layouts. In the threaded tests the runnables
 * share one queue, and the test thread sleeps for a fixed time instead of joining. It then reads
 * each runnable's volatile done flag, which is set only when the runnable's whole loop finished
 * without a throwable.
 */
package com.renvevik.safeguard.service.transport;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MessageQueueTest extends TestCase
{
    public MessageQueueTest (String name)
    {
        super(name);
    }

    public static void main (String[] args)
    {
        TestRunner.run(MessageQueueTest.class);
    }

    public static Test suite ()
    {
        return new TestSuite(MessageQueueTest.class);
    }

    public void testDequeue ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();
        String s = "x";
        mq.enqueue(s);
        String s2 = (String)mq.dequeue();
        assertEquals(s, s2);
    }

    /**
     * Calls dequeue with 2000 on a queue nothing was put into; the result is not checked, so the
     * test passes as long as the call returns without throwing.
     */
    public void testDequeueWithTimeout ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();
        mq.dequeue(2000L);
    }
    
    public void testProduceConsume ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();
        
        // Both threads start together and get the five second sleep below to move all 5000 values;
        // the threads are never joined, so a slower run fails the asserts.
        int numMessages = 5000;
        
        Producer p = new Producer(mq, numMessages);
        Consumer c = new Consumer(mq, numMessages);
        
        Thread t1 = new Thread(p);
        t1.start();
        
        Thread t2 = new Thread(c);
        t2.start();
        
        Thread.sleep(5000L);
        
        assertTrue("Producer finished", p.isDone());
        assertTrue("Consumer finished", c.isDone());
    }

    /**
     * The consumer starts two seconds before any value exists, so it must wait on the empty queue
     * and still receive 0 to 4999 in order within the last three seconds.
     */
    public void testConsumeLaterProduce ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();

        int numMessages = 5000;

        Consumer c = new Consumer(mq, numMessages);
        Thread t2 = new Thread(c);
        t2.start();
        
        Thread.sleep(2000L);
        
        Producer p = new Producer(mq, numMessages);
        Thread t1 = new Thread(p);
        t1.start();
        
        Thread.sleep(3000L);

        assertTrue("Producer finished", p.isDone());
        assertTrue("Consumer finished", c.isDone());
    }

    /**
     * The producer gets a two second head start, so values pile up before the consumer drains them
     * in order.
     */
    public void testProduceLaterConsume ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();

        int numMessages = 5000;
        
        Producer p = new Producer(mq, numMessages);
        Thread t1 = new Thread(p);
        t1.start();

        Thread.sleep(2000L);
        
        Consumer c = new Consumer(mq, numMessages);
        Thread t2 = new Thread(c);
        t2.start();
        
        Thread.sleep(3000L);

        assertTrue("Producer finished", p.isDone());
        assertTrue("Consumer finished", c.isDone());
    }

    public void testMultiProduceOneConsume ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();
        
        int numMessages = 5000;
        int nProducers = 10;
        
        Producer[] p = new Producer[nProducers];
        
        for (int i = 0; i < nProducers; i++)
        {
            p[i] = new Producer(mq, numMessages);
            Thread t = new Thread(p[i]);
            t.start();
        }
        
        Thread.sleep(1000L);
        
       // Ten producers each send 0 to 4999, so the consumer takes 10 * 5000 = 50000 values; their
       // interleaving repeats numbers, which is why the order check is off.
       Consumer c = new Consumer(mq, numMessages * nProducers);
       c.setCheckOrder(false);
       Thread t2 = new Thread(c);
       t2.start();
       
       Thread.sleep(7000L);

       for (int i = 0; i < nProducers; i++)
           assertTrue("Producer " + i + " + finished", p[i].isDone());
       assertTrue("Consumer finished", c.isDone());
    }
    
    public void testMultiConsumeOneProduce ()
        throws InterruptedException
    {
        MessageQueue mq = new MessageQueue();
        
        int numMessages = 5000;
        int nConsumers = 10;
        
        // One producer sends 50000 values and ten consumers take 5000 each, draining exactly what
        // was sent; which values each one gets depends on scheduling.
        Producer p = new Producer(mq, numMessages * nConsumers);
        Thread t1 = new Thread(p);
        t1.start();
        
        Consumer[] c = new Consumer[nConsumers];
        
        for (int i = 0; i < nConsumers; i++)
        {
            c[i] = new Consumer(mq, numMessages);
            c[i].setCheckOrder(false);
            Thread t = new Thread(c[i]);
            t.start();
        }
        
        Thread.sleep(7000L);

        assertTrue("Producer finished", p.isDone());

        for (int i = 0; i < nConsumers; i++)
            assertTrue("Consumer " + i + " + finished", c[i].isDone());
    }
    
    /**
     * Enqueues the Integers 0 to _nMsg - 1 in ascending order; _isDone is volatile so the sleeping
     * test thread sees the final write.
     */
    private static class Producer implements Runnable
    {
        MessageQueue _mq;
        volatile boolean _isDone;
        int _nMsg;
        
        public boolean isDone ()
        {
            return _isDone;
        }
        
        public Producer (MessageQueue mq, int nMsg)
        {
            _mq = mq;
            _nMsg = nMsg;
        }
        
        public void run ()
        {
            _isDone = false;
            
            try
            {
                for (int i = 0; i < _nMsg; i++)
                {
                    Integer ii = new Integer(i);
                    _mq.enqueue(ii);
                }
                // Reached only after every enqueue succeeded; a throwable skips it, gets printed,
                // and leaves the flag false.
                _isDone = true;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Dequeues exactly _nMsg values; with order checking on, the i-th value taken must equal i,
     * matching one Producer's sequence.
     */
    private static class Consumer implements Runnable
    {
        MessageQueue _mq;
        volatile boolean _isDone;
        int _nMsg;
        boolean _checkOrder = true;
        
        public boolean isDone ()
        {
            return _isDone;
        }
        
        public Consumer (MessageQueue mq, int nMsg)
        {
            _mq = mq;
            _nMsg = nMsg;
        }
        
        public void setCheckOrder (boolean value)
        {
            _checkOrder = value;
        }

        public void run ()
        {
            _isDone = false;

            try
            {
                for (int i = 0; i < _nMsg; i++)
                {
                    Integer ii = (Integer)_mq.dequeue();
                    // For example, if the value taken at i = 2 is 3, this throws, the catch prints
                    // it and _isDone stays false, so the test's assert fails.
                    if (_checkOrder && ii.intValue() != i)
                    {
                        throw new Exception("Wrong order: " + ii.intValue() + " and should be " + i);
                    }
                }
                _isDone = true;
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }
}
