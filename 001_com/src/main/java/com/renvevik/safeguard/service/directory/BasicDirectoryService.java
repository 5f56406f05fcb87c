package com.renvevik.safeguard.service.directory;

import com.renvevik.safeguard.service.ServiceObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.directory.AlreadyRegisteredException;
import org.meldeno.agent.service.directory.DirectoryFailure;
import org.meldeno.agent.service.directory.NotRegisteredException;
import org.meldeno.agent.service.directory.SearchException;

public class BasicDirectoryService extends ServiceObject 
  implements AgentDirectoryService {
  
  /**
   * Keyed by AgentName, so registration relies on its equals and hashCode. Hashtable rejects null
   * keys, so a description without a name throws NullPointerException.
   */
  private Hashtable _table = new Hashtable();

  // implements ServiceObject

  public void close() {
    _table.clear();
  }

  // implements AgentDirectoryService

  public AgentDescription createAgentDescription() {
    return new BasicAgentDescription();
  }

  /**
   * A duplicate name throws, leaving the stored entry unchanged.
   */
  public void register( AgentDescription desc ) throws AlreadyRegisteredException, DirectoryFailure {
        
    AgentName key = desc.getAgentName();

    if ( _table.containsKey( key ) ) {
      throw new AlreadyRegisteredException( desc.getAgentName().toString() );
    }
        
    _table.put( key, desc );
  }

  /**
   * Matches by name only; the given description need not equal the stored one.
   */
  public void deregister ( AgentDescription desc ) throws NotRegisteredException, DirectoryFailure {
        
    AgentName key = desc.getAgentName();

    if ( !_table.containsKey( key ) ) {
      throw new NotRegisteredException( desc.getAgentName().toString() );
    }

    _table.remove( key );
  }

  /**
   * The name must already be registered. The whole stored description is replaced.
   */
  public void modify( AgentDescription desc ) throws NotRegisteredException, DirectoryFailure {
    
    AgentName key = desc.getAgentName();

    if ( !_table.containsKey( key ) ) {
      throw new NotRegisteredException( desc.getAgentName().toString() );
    }
        
    // replace previous entry with the new one
    _table.put( key, desc );
  }


  public AgentDescription[] search ( AgentDescription desc ) throws SearchException, DirectoryFailure {
    return search( desc, Integer.MAX_VALUE );
  }


  /**
   * maxResults 0 gives an empty array, and a negative value makes subList throw. Hashtable
   * iteration order is unspecified, so which matches survive truncation is arbitrary.
   */
  public AgentDescription[] search ( AgentDescription desc, int maxResults ) throws SearchException, DirectoryFailure {
    List list = new ArrayList();

    // do brute force check
    Iterator it = _table.values().iterator();
    while ( it.hasNext() ) {
      AgentDescription entry = (AgentDescription) it.next();
      if ( match( desc, entry ) ) {
        list.add( entry );
      }
    }

    // truncate results to the max result criteria
    if ( list.size() > maxResults ) {
      list = list.subList( 0, maxResults );
    }

    // The array holds the stored descriptions themselves, so changing them changes the directory.
    return (AgentDescription[]) list.toArray( new AgentDescription[0] );
  }


  /**
   * Checks if the given AgentDescription matches the template AgentDescription.
   *
   * @param template AgentDescription to test with
   * @param desc AgentDescription to test
   * @return true if matches template; otherwise false.
   */
  private boolean match( AgentDescription template, AgentDescription desc ) {


  	// If there is no template, then everything matches
    if ( template == null ) {
      return true;
    }    

    // process each entry
    Iterator temp_it = template.keys();
    while ( temp_it.hasNext() ) {
      String key = (String) temp_it.next();
      // check for key
      if ( !desc.containsKey( key ) ) {
        return false;
      }
      // if key is present, then check if properties match
      Object temp_obj = template.get( key );
      Object desc_obj = desc.get( key );
      
      if ( !temp_obj.equals( desc_obj ) ) {
        return false;
      }
    }
      
    // All tests passed
    return true;
  }

  /**
   * ServiceContainer stores this service under this interface.
   */
  public Class getServiceClass() {

    return AgentDirectoryService.class;
  }
} // BasicDirectoryService
