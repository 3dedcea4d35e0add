package org.valtaro.af.jms;

import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import org.valtaro.af.context.ContextoSession;
import org.valtaro.af.framework.Logic;
import org.valtaro.af.framework.exception.Error;
import org.valtaro.af.jdbc.connection.ConnectionUser;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.JmsTemplate102;
import org.springframework.jms.core.MessagePostProcessor;

/**
 * Base for producers that send a Map of context values to one configured destination through a
 * JmsTemplate.
 */
public abstract class AbstractJmsProducer extends Logic {

	private Destination destination;
	private JmsTemplate jmsTemplate;

	public void setConnectionFactory(ConnectionFactory cf) {
		// Replaces any template given to setTemplate; false selects the point-to-point (queue)
		// domain rather than publish/subscribe.
		jmsTemplate = new JmsTemplate102(cf, false);
	}

	public JmsTemplate getTemplate() {
		return jmsTemplate;
	}

	public void setTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}

	/**
	 * Para el caso en que solo se utilice unicamente un destination se debe
	 * poder definir este atributo.
	 */
	public Destination getDestination() {
		return destination;
	}

	/**
	 * Para el caso en que solo se utilice unicamente un destination se debe
	 * poder definir este atributo.
	 * 
	 * @param destination
	 */
	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	/**
	 * Abstract method. Processes the contextSession and sends the context
	 * values.
	 * 
	 * @param contextSession
	 * @param contextValues
	 * @throws Error
	 */
	public abstract void processAndSend(ContextoSession contextSession, Map contextValues)
			throws Error;

	/**
	 * Method to process contextSession, sending with its connection user.
	 * 
	 * @param contextSession
	 * @param contextValues
	 * @throws Error
	 */
	public void send(ContextoSession contextSession, Map contextValues) throws Error {
		send(contextSession.getConnectionUser(), contextValues);
	}

	/**
	 * Method to process connectionUser, called from method send (at the same
	 * level)
	 * 
	 * @param connectionUser
	 * @param contextValues
	 * @throws Error
	 */
	public void send(ConnectionUser connectionUser, Map contextValues) throws Error {
		// Writes into the caller's map, overwriting any existing "usuario" and "password" entries
		// before sending.
		contextValues.put("usuario", connectionUser.getUserId());
		contextValues.put("password", connectionUser.getPassword());
		send(contextValues);
	}

	/**
	 * Environment method. Used from other methods on this level.
	 * @param contextValues
	 * @throws Error
	 */
	public void send(Map contextValues) throws Error {
		try {
			// Always sends to the destination set through setDestination; the post-processor
			// returns the message unchanged.
			jmsTemplate.convertAndSend(this.getDestination(), contextValues,
					new MessagePostProcessor() {
						public Message postProcessMessage(Message message) throws JMSException {
							return message;
						}
					});
		}
		catch (Exception ex) {
			// Any failure comes back as Error carrying only the localized message, without the
			// original exception as cause.
			throw new Error(ex.getLocalizedMessage());
		}
	}

}
