package org.valtaro.af.jms;

import java.io.Serializable;
import java.util.HashMap;

import org.springframework.core.task.TaskExecutor;

/**
 * Message Delegate. Interface to be implemented by consumers for
 * MessageListeners. Classes implementing MessageDelegate enable the JMS API to
 * handle different types of Messages.
 */
public interface MessageDelegate {

	/**
	 * One overload per payload type, so a listener adapter can pick the handler from the converted
	 * message type.
	 */
	public void handleMessage(Serializable message);

	public void handleMessage(byte[] message);

	public void handleMessage(String message);

	public void handleMessage(HashMap message);

	public void setTaskExecutor(TaskExecutor te);

	public TaskExecutor getTaskExecutor();

}
