/*
 * Exercises BasicDirectoryService: register descriptions, search with a template that sets only
 * NICK, and deregister. Registering the same agent name twice throws AlreadyRegisteredException,
 * and deregistering an unknown name throws NotRegisteredException.
 */
package com.renvevik.safeguard.service.directory;

import com.renvevik.safeguard.service.naming.BasicAgentName;

import junit.framework.TestCase;

import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AlreadyRegisteredException;
import org.meldeno.agent.service.directory.NotRegisteredException;

public class BasicDirectoryServiceTest extends TestCase {

    private BasicDirectoryService _ds = new BasicDirectoryService();

    /**
     * Builds the description through the service's own factory and gives it an agent name and a
     * NICK value.
     */
    private AgentDescription describe(String name, String nick) {
        AgentDescription d = _ds.createAgentDescription();
        d.setAgentName(new BasicAgentName(name));
        d.set("NICK", nick);
        return d;
    }

    public void testRegisterSearchDeregister() throws Exception {
        _ds.register(describe("a", "TACA"));
        _ds.register(describe("b", "CHDA1"));
        AgentDescription template = _ds.createAgentDescription();
        template.set("NICK", "TACA");

        // Only "a" has NICK TACA, so the template finds exactly one description.
        AgentDescription[] found = _ds.search(template);
        assertEquals(1, found.length);
        assertEquals(new BasicAgentName("a"), found[0].getAgentName());

        // Deregistering works with a newly built description of the same content, not the instance
        // that was registered.
        _ds.deregister(describe("a", "TACA"));
        assertEquals(0, _ds.search(template).length);
    }

    public void testSecondRegisterAndUnknownDeregisterFail() throws Exception {
        _ds.register(describe("a", "TACA"));
        try {
            // Same name "a" with a different NICK is still refused, so a second registration fails
            // on the name even when the attributes differ.
            _ds.register(describe("a", "OTHER"));
            fail();
        } catch (AlreadyRegisteredException e) {
        }
        try {
            _ds.deregister(describe("x", "TACA"));
            fail();
        } catch (NotRegisteredException e) {
        }
    }
}
