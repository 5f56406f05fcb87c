/*
 * Agent description that keeps the agent name and locator in fields, next to any other properties
 * stored through the inherited JasBeanImpl key/value methods, and lists all of them in toString.
 */
package com.renvevik.safeguard.service.directory;

import com.renvevik.safeguard.JasBeanImpl;

import java.io.Serializable;
import java.util.Iterator;

import org.meldeno.agent.AgentName;
import org.meldeno.agent.Locator;
import org.meldeno.agent.service.directory.AgentDescription;

public class BasicAgentDescription extends JasBeanImpl implements AgentDescription, Serializable
{



  private AgentName _name;

  public void setAgentName( AgentName name ) {
    _name = name;
  }

  public AgentName getAgentName() {
    return _name;
  }


  /**
   * Locator object.
   */
  private Locator _locator;

  public void setLocator( Locator locator ) {
    _locator = locator;
  }

  public Locator getLocator() {
    return _locator;
  }

  /**
   * Returns a string version of the agent description.
   */
  public String toString() {
    AgentName name = getAgentName();
    Locator locator = getLocator();

    StringBuffer buff = new StringBuffer();
    // Class.toString gives "class " followed by the full class name.
    buff.append( getClass() ).append( "\n" );

    // A null name or locator leaves out its line instead of printing null.
    if ( name != null ) {
      buff.append( "Name" ).append( "\t" ).append( name ).append( "\n" );
    }
    if ( locator != null ) {
      buff.append( "Locator" ).append( "\t" ).append( locator ).append( "\n" );
    }

    Iterator iKeys = keys();
    while ( iKeys.hasNext() ) {
      String key = (String) iKeys.next();
      buff.append( key ).append( "\t" ).append( get( key ) ).append( "\n" );
    }
    // Drops the last newline; the class line always adds one, so the buffer is never empty here.
    buff.deleteCharAt( buff.length() - 1 );

    return buff.toString();
  }

}
