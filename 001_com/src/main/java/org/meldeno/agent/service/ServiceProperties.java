package org.meldeno.agent.service;

import org.meldeno.agent.JasBean;

/**
 * Name-value settings handed to the service factories.
 */
public interface ServiceProperties extends JasBean {
}
