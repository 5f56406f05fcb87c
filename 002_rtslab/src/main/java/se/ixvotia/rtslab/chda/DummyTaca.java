package se.ixvotia.rtslab.chda;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;
import com.renvevik.log.Syslog;
import com.renvevik.safeguard.AgentSystemFactory;
import com.renvevik.utils.SyncEvent;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.Payload;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.TransportFailure;
import org.meldeno.agent.service.transport.TransportSystem;

import se.ixvotia.rtslab.messages.HeartBeatMessage;

/** 
 * First version of an origin identifying the TACA agent
 */
public class DummyTaca implements Agent, LogConstants {

	/** the name */
	AgentName _name;

	/** The service root */
	ServiceRoot _svcRoot;

	/** The message receiver */
	MessageReceiver _receiver;

	/** my local locator address */
	Locator _localLoc;

	/** The agent description */
	AgentDescription _desc;

	/** the signal */
	SyncEvent _stopEvent = new SyncEvent();

	/** Our logger */
	Logger _log = new StreamLogger(System.out);

	/**
	 * Construct.
	 */
	public DummyTaca() {
	}

	/**
	 * Inits the agent.
	 */
	public void init(AgentName name, AgentSystem system) throws JasException {
		System.out.println("Initializing DummyTaca");

		_name = name;
		_svcRoot = system.getServiceRoot();

		// Init a local locator, this is the address used by the
		// local message receiver
		TransportSystem transportSys = _svcRoot.getTransportSystem();
		// The receiver is bound to this locator and the same locator is put in the directory
		// entry, so messages sent to the advertised address reach this receiver.
		_localLoc = transportSys.newLocalLocator();
		System.out.println("_localLoc: " + _localLoc);

		// Get receiver and bind to locator
		_receiver = transportSys.newMessageReceiver();
		// Binding happens before registering, so the receiver exists by the time other agents can
		// look up this address.
		_receiver.bindToLocalLocator(_localLoc);

		// Lets register with the directory so others can find us
		AgentDirectoryService directorySvc = _svcRoot.getAgentDirectoryService();
		_desc = directorySvc.createAgentDescription();
		_desc.setAgentName(_name);

		// Set some general attributes
		_desc.set("NICK", "TACA");
		_desc.set("SERVICE", "TACA");

		// Our locator
		_desc.setLocator(_localLoc);
		// The locator and attributes are set before register, so the registered entry already
		// holds the address and the NICK and SERVICE values.
		directorySvc.register(_desc);

		System.out.println("DummyTaca initialized");
	}

	/**
	 * Free resources.
	 */
	public void destroy() {
		System.out.println("Cleaning up DummyTaca");

		// If deregistering throws, the exception is ignored and the finally block still closes the
		// receiver. The null check covers init failing before the receiver was created.
		try {
			AgentDirectoryService directorySvc = _svcRoot.getAgentDirectoryService();
			directorySvc.deregister(_desc);
		} catch (Exception e) {
		} finally {
			// close the receiver
			if (_receiver != null) {
				try {
					_receiver.close();
				} catch (Exception e) {
				}
			}
		}

		System.out.println("DummyTaca cleaned up");
	}

	/**
	 * Stop the agent.
	 */
	public void stop() {
		// This only sets the flag. The run loop checks it between polls, so stopping can take up
		// to about two seconds plus the time to handle the pending messages.
		_stopEvent.signal();
	}

	/**
	 * Dummy main loop. This will print out what we are receiving
	 */
	public void run() {
		System.out.println("DummyTaca started");
		try {
			System.out.println("DummyTaca waiting for messages");

			while (!_stopEvent.isSignalled()) {
				System.out.println("DummyTaca waiting for a message ");
				// The loop polls every 2000 ms instead of blocking on the receiver. Each pass
				// handles whatever has arrived since the last pass.
				doSleep(2000);
				handleMessages();
			}

			_stopEvent.waitFor();
			System.out.println("Agent A exiting normally");
		} catch (Exception e) {
			System.err.println("Exception on agent A");
			e.printStackTrace();
			System.out.println("AgentA exiting by error");
		}
	}

	/**
	 * Handle messages from the receiver buffer
	 * 
	 * @return true if we got at least A message
	 */
	private boolean handleMessages() {
		boolean msgHandled = false;

		try {
			// The count is read once per call, so messages that arrive during the loop wait for
			// the next poll. An exception from one message ends this round, and that message has
			// already been taken from the buffer.
			int numMessages = _receiver.getNumberOfMessages();
			TransportMessage msg = null;
			for (int j = 1; j <= numMessages; j++) {
				msg = _receiver.getMessage();
				handleMessage(msg);
				msgHandled = true;
			}
		} catch (TransportFailure e) {
			_log.log(new LogEntry(_log, "", e.getMessage(), (Throwable) (e), ERROR));
		} catch (InterruptedException e) {
			_log.log(new LogEntry(_log, "", e.getMessage(), (Throwable) (e), ERROR));
		} catch (Exception e) {
			_log.log(new LogEntry(_log, "", e.getMessage(), (Throwable) (e), ERROR));
		}

		return msgHandled;
	}

	/**
	 * Handle an incoming message.
	 * @param msg the message (Heartbeat)
	 * @throws Exception on error
	 */
	private void handleMessage(TransportMessage msg) throws Exception {
		Object content = null;
		Payload payload = msg.getPayload();
		content = payload.getMessage();
		// A null payload message would throw here. The caller catches the exception and logs it.
		System.out.println(content.getClass());

		// Identify the origin here
		// A hearbeat has been received
		if (content instanceof HeartBeatMessage) {
			HeartBeatMessage heartBeat = (HeartBeatMessage) content;
			_log.log(new LogEntry(_log, "", "Got heartbeat: " + heartBeat.toString(), content, ERROR));

			// The heartbeat carries the origin's nick and service
			heartBeat.getNick();
			heartBeat.getService();
		}
		// No idea what message it could be
		else {
			_log.log(new LogEntry(_log, "", "Unknown message " + content.toString(), "", ERROR));
		}
	}

	/**
	 * Simple wrapper for thread sleep.
	 */
	private void doSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// An interrupt is logged and the loop goes on. Only _stopEvent ends run().
			_log.log(new LogEntry(_log, "", e.getMessage(), (Throwable) (e), ERROR));
		}
	}

	/**
	 * Main method, for stand-alone operation.
	 */
	public static void main(String[] args) {
		try {
			// Simple test
			System.out.println("MAIN: DummyTaca");

			// Start platform
			Syslog.configure(System.getProperties());
			AgentSystemFactory factory = new AgentSystemFactory();
			AgentSystem agentSys = factory.createAgentSystem();

			// Start agent
			agentSys.startAgent(new DummyTaca());

			// Block
			System.out.println("MAIN: Waiting for agents to finish");
			// Blocks until the agents finish, so shutdown runs only after that.
			agentSys.waitForAllAgents();

			// Clean up
			System.out.println("MAIN: Shutdown platform");
			agentSys.shutdown();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
