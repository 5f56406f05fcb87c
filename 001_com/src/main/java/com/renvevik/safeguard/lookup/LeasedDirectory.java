package com.renvevik.safeguard.lookup;

/**
 * Leased lookup directory contract.
 * <p>
 * Implemented by lookup directory registrars. See {@link Lease}.
 * <p>
 *
 * @see Lease
 */
public interface LeasedDirectory { 
  
  /**
   * Register an entry setting a time period the entry shall exist in the directory.
   * The directory lease service assigns the entry a lease specifying the entry will exist
   * in the directory for the specified time in milliseconds.
   * @param e The entry to bind in the directory
   * @param leaseTimeMs The granted lease time for the entry's binding
   * @throws NameBoundException When entry name already exists
   */
  public void register(Entry e, long leaseTimeMs) throws NameBoundException; 
  /**
   * Unregister the specified entry from the directory.
   * @param e Entry including the name key to unregister
   * @throws NameNotFoundException When entry name does not exist
   */
  public void unregister(Entry e) throws NameNotFoundException;

  /**
   * Renew an existing lease for a given specified time.
   * @param entryName Name key of the entry bound in the directory through an existing lease
   * @param leaseTimeMs Time period to renew the lease (0 = FOREVER)
   * @throws NameNotFoundException When entry name does not exist
   */
  public void renew(String entryName, long leaseTimeMs) throws NameNotFoundException;  
  /**
   * Unbinds the names of all the given existing lease keys.
   * @param entryNames Array of entry name keys to unbind
   */
  public void cancel(String[] entryNames);

  /**
   * Update an existing registered entry in the directory with a given lease.
   * @param e The new entry to replace an existing one. This must contain the corresponding name key of the entry already in the directory
   * @param leaseTimeMs The lease time to grant the entry
   * @throws NameNotFoundException When entry name does not exist
   */
  public void update(Entry e, long leaseTimeMs) throws NameNotFoundException;
  
  /**
   * Query all entries in the directory matching the given descriptor.
   * Match is based on the descriptor being used as a template comparing all the attributes it might have,
   * using an AND conjunction
   * @param desc Descriptor describing entry to found
   * @return Array of entries matching the description
   * @throws SearchException for any reason search failed
   */
  public Entry[] search(Entry desc) throws SearchException;
  /**
   * Query entries in the directory matching the given descriptor. Maximum number of entries limited by parameter.
   * @param desc Descriptor describing entry to found
   * @param maxSize Max number of entries to retrieve
   * @return Array of entries matching the description
   * @throws SearchException for any reason search failed
   */
  public Entry[] search(Entry desc, int maxSize) throws SearchException;

  /**
   * Close the lease directory service.
   */
  public void close();
}
