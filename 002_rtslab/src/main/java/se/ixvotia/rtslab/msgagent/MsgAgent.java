package se.ixvotia.rtslab.msgagent;

import com.renvevik.log.LogConstants;
import com.renvevik.log.LogEntry;
import com.renvevik.log.Logger;
import com.renvevik.log.StreamLogger;
import com.renvevik.safeguard.AgentSystemFactory;
import com.renvevik.utils.SyncEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.meldeno.agent.Agent;
import org.meldeno.agent.AgentName;
import org.meldeno.agent.AgentSystem;
import org.meldeno.agent.JasException;
import org.meldeno.agent.Locator;
import org.meldeno.agent.TransportMessage;
import org.meldeno.agent.service.ServiceRoot;
import org.meldeno.agent.service.directory.AgentDescription;
import org.meldeno.agent.service.directory.AgentDirectoryService;
import org.meldeno.agent.service.transport.MessageReceiver;
import org.meldeno.agent.service.transport.MessageSender;
import org.meldeno.agent.service.transport.TransportFailure;
import org.meldeno.agent.service.transport.TransportSystem;

import se.ixvotia.rtslab.messages.GenericCommandMessage;
import se.ixvotia.rtslab.util.Util;

/**
 * Skeleton of an agent that can be instantiated and added to an agent system.
 * 
 */
public class MsgAgent implements Agent, LogConstants {

	AgentName _name = null;

	String _nick = "MSGAGENT";

	ServiceRoot _svcRoot;

	SyncEvent _stopEvent = new SyncEvent();

	Logger _log;

	Locator localLoc = null;

	String partnerNICK = "CHDA1";

	MessageSender sender = null;

	MessageReceiver receiver = null;

	AgentDescription _desc;

	/**
	 * Initialize this agent to get service-references needed.
	 */
	public void init(AgentName name, AgentSystem system) throws JasException {

		_svcRoot = system.getServiceRoot();
		_name = name;
		_log = new StreamLogger(System.out);
	}

	/**
	 * Free resources so that the class can be unloaded if needed. Not needed
	 * for this example.
	 */
	public void destroy() {
		// nothing
	}

	/**
	 * Define the name of this agent. Only used in printouts.
	 */
	private String getName() {
		return "MsgAgent";
	}

	/**
	 * The code that the agent actually runs.
	 */
	public void run() {

		try {
			System.out.println("Get transportsystem");

			TransportSystem ts = _svcRoot.getTransportSystem();
			localLoc = ts.newLocalLocator();

			// Register at directory
			AgentDirectoryService directorySvc = _svcRoot
					.getAgentDirectoryService();
			_desc = directorySvc.createAgentDescription();
			_desc.setAgentName(_name);
			_desc.set("NICK", _nick);
			_desc.set("package", "se.ixvotia.rtslab.msgagent");
			_desc.setLocator(localLoc);
			directorySvc.register(_desc);

			// Search for partner agent
			AgentDescription desc = directorySvc.createAgentDescription();
			desc.set("NICK", partnerNICK);
			AgentDescription[] descs = directorySvc.search(desc);
			System.out.println("Number of agents found: " + descs.length);
			// Only the first directory match is used as the partner, even if several agents share
			// the nick.
			if (descs.length != 0) {
				System.out.println("Get locator");

				System.out.println("Create receiver");
				receiver = ts.newMessageReceiver();
				System.out.println("bind receiver: " + localLoc);
				// The receiver uses the same locator that was registered in the directory, so
				// agents that look up this nick reach this receiver.
				receiver.bindToLocalLocator(localLoc);

				// Partner locator comes from the directory entry, not from any received message.
				Locator remoteLoc = descs[0].getLocator();

				System.out.println("Create sender");
				sender = ts.newMessageSender();
				System.out.println("bind sender: " + remoteLoc);
				sender.bindToRemoteLocator(remoteLoc);

				// Start sending and receiving
				BufferedReader in = new BufferedReader(new InputStreamReader(
						System.in));
				System.out.println("Starting sending and receiving......");
				// Each pass first drains incoming messages and then blocks on stdin for one
				// command, so received messages are only logged between commands.
				while (!_stopEvent.isSignalled()) {
					handleMessages();
					sendMessages(in);

				}

				in.close();
			} else {
				System.err.println(this.getName()
						+ ": Couldn't find  agent with nick " + partnerNICK);
			}
		} catch (JasException e) {
			System.err.println(this.getName() + " error executing: "
					+ e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			System.err.println(this.getName() + " error executing: "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			// receiver and sender are still null if no partner was found or setup failed early;
			// the resulting NullPointerException on close is swallowed here.
			try {
				receiver.close();
			} catch (Exception ignore) {

			}
			try {

				sender.close();

			} catch (Exception ignore) {

			}

		}

	}

	private void sendMessages(BufferedReader in) throws Exception {
		TransportMessage msg = sender.createTransportMessage(localLoc);
		GenericCommandMessage commandMsg = new GenericCommandMessage();
		System.out
				.println("Give command to send ('quit' to exit agent)");
		
		String command = in.readLine();
		// End of input (null), an empty line or a comment line sends nothing and waits 5 seconds.
		// At end of stdin every pass takes this branch until the agent is stopped.
		if(command == null || command.equals("") || Util.isComment(command)){
			System.out.println("Command equals: |"+command+"|, sleeps 5 seconds");
			Thread.sleep(5000);
		} else if (command.equals("quit")) {
			// Only signals the stop event; the loop ends after this pass returns.
			this.stop();
		} else {
			System.out.println("Give command argument");
			// The argument is always read as a second line, even when the command needs none.
			String args = in.readLine();
			commandMsg.setCommand(command);
			commandMsg.setArguments(args);
			msg.getPayload().setMessage(commandMsg);
			sender.sendMessage(msg);
			_log.log(new LogEntry(_log, "", "Sent message: "
					+ commandMsg.toString(), "", INFO));
		}
	}

	private boolean handleMessages() {
		boolean msgHandled = false;
		try {
			int numMessages = receiver.getNumberOfMessages();
			// The count is read once, so messages that arrive during this loop wait for the next
			// pass.
			for (int j = 1; j <= numMessages; j++) {
				handleMessage(receiver.getMessage());
				msgHandled = true;
			} // for loop

		} catch (TransportFailure e) {
			// Failures are logged at level ERROR and do not end the agent; the return value only tells
			// whether at least one message was handled before the failure.
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		} catch (InterruptedException e) {
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		} catch (Exception e) {
			_log.log(new LogEntry(_log, "", e.getMessage(), e, ERROR));
		}
		return msgHandled;
	}

	private void handleMessage(TransportMessage msg) throws Exception {
		Object payload = msg.getPayload().getMessage();
		// The payload is only logged, never answered.
		_log.log(new LogEntry(_log, "", "Recieved message: " + payload.toString(), "", INFO));
	}

	/**
	 * Stop this agent.
	 */
	public void stop() {
		_stopEvent.signal();
	}



	/**
	 * Main is only needed if the agent will be runnable from command line or
	 * shell script. In this example the class static main-method creates the
	 * agent system and one instance of this class and then waits until all
	 * agents have stopped.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("MsgAgent starting up ");
			AgentSystem agentSys = new AgentSystemFactory()
					.createAgentSystem();


			// The agent runs until it is stopped with "quit" or until run() returns.
			agentSys.startAgent(new MsgAgent());


            //Waits for all started agents to terminate
            agentSys.waitForAllAgents();
            agentSys.shutdown();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
