package com.renvevik.safeguard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.meldeno.agent.JasBean;
import org.meldeno.agent.JasBeanVisitor;
import org.meldeno.agent.JasException;

/**
 * JasBeanImpl is a simple implementation of  JasBean.
 * User friendly methods is not provide in this implementation.
 * This implementation may not be very efficient.  It is basically
 * a wrapper over an underlying Map implementation.
 *
 */
public class JasBeanImpl implements JasBean, Serializable
{
    /**
     * A Map that stores the properties. This is instantiated
     * lazily.
     */
    private Map _properties;

    /**
     * Creates a new empty JasBean.
     */
    public JasBeanImpl()
    {
    }

    /**Creates a instance of JasBean
     * @param size initial capacity of the property map
     */
    public JasBeanImpl(int size)
    {
        _properties = new HashMap(size);
    }

    /**
     * {@inheritDoc}
     * This method is equivalent to Map.put.
     */
    public Object set(String key, Object value)
    {
        // The map is created on first set with a small initial capacity. A bean that is only read
        // never allocates one.
        if (_properties == null)
            _properties = new HashMap(3);

        // Returns the previous value or null. Null keys and values are accepted as HashMap allows.
        return _properties.put(key, value);
    }

    /**
     * {@inheritDoc}
     * This method is equivalent to calling Map.put on all the properties
     * in the other JAS bean.
     */
    public void setAll(JasBean other)
    {

        if (other == null) throw new IllegalArgumentException();

        // Other implementations are copied key by key through their public interface. Each key is
        // cast to String, so a non-String key throws ClassCastException.
        if (!(other instanceof JasBeanImpl))
        {
            for (Iterator it = other.keys(); it.hasNext();)
            {
                String key = (String) it.next();
                set(key, other.get(key));
            }
            return;
        }

        /*
         * Use the underlying map if the other is JasBeanImpl.
         */
        JasBeanImpl o2 = (JasBeanImpl) other;

        // A bean with no map leaves this one unchanged. Copying through the HashMap constructor
        // gives this bean its own map, so later changes to either bean don't reach the other.
        if (o2._properties != null)
        {
            if (_properties == null)
                _properties = new HashMap(o2._properties);
            else
                _properties.putAll(o2._properties);
        }
    }

    /**
     * {@inheritDoc}
     * This method is equivalent to Map.get.
     */
    public Object get(String key)
    {
        if (_properties != null)
            return _properties.get(key);
        else
            return null;
    }

    /**
     * {@inheritDoc}
     * This method is equivalent to  Map.containsKey.
     */
    public boolean containsKey(String key)
    {
        if (_properties != null)
            return _properties.containsKey(key);
        else
            return false;
    }

    /**
     * Returns an iterator for all the keys in this bean.
     *
     * @return an iterator for all the keys.
     */
    public Iterator keys()
    {
        // The keySet iterator's remove deletes the property from this bean.
        if (_properties != null)
            return _properties.keySet().iterator();
        else
            return new EmptyIterator();
    }

    /**
     * {@inheritDoc}
     * This method is equivalent to Map.remove.
     */
    public Object remove(String key)
    {
        if (_properties != null)
            return _properties.remove(key);
        else
            return null;
    }

    /**
     * Removes all properties from this bean.
     */
    public void removeAll()
    {
        // The map is kept after clearing, so a cleared bean holds an empty map rather than none.
        if (_properties != null)
            _properties.clear();
    }

    /**
     * {@inheritDoc}
     * This method is equivalent to Map.size.
     */
    public int size()
    {
        if (_properties != null)
            return _properties.size();
        else
            return 0;
    }

    /**
     * {@inheritDoc}
     * Calls the visitor's visit method.
     */
    public void acceptVisitor(JasBeanVisitor visitor) throws JasException
    {
        visitor.visit(this);
    }

    /**
     * The hashcode of this JasBean is the hashcode of the Map that
     * stores the properties, or a fixed value if there is no map yet.
     */
    public int hashCode()
    {
        // A bean that never had a map hashes to this fixed value. One whose map is empty hashes to
        // 0.
        if (_properties != null)
            return _properties.hashCode();
        else
            return 0x0F0F0F0F;
    }

    /**
     * {@inheritDoc}
     * This implementation checks for equality on the
     * internal properties map.
     */
    public boolean equals(Object o)
    {
        /*
         * Fast case.
         */
        if (o == this) return true;

        if (!(o instanceof JasBeanImpl)) return false;

        JasBeanImpl other = (JasBeanImpl) o;

        // A bean with no map equals only another bean with no map, not one whose map is empty.
        return equals(_properties, other._properties);
    }

    protected boolean equals(Object a, Object b)
    {
        return (a == null? b == null : a.equals(b));
    }

    private void checkMap()
    {
    }

    /**
     * Returned by keys() when no map exists. next and remove always throw because there are no
     * elements.
     */
    private static class EmptyIterator implements Iterator
    {
        EmptyIterator()
        {
        }

        public boolean hasNext()
        {
            return false;
        }

        public Object next()
        {
            throw new NoSuchElementException();
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
