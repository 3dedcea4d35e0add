package org.valtaro.af.ui.client.service;

import com.google.gwt.user.client.rpc.RemoteService;

/**
 * The client-side stub for the RPC service.
 */
public interface MessageService extends RemoteService {
    /**
     * Remote call that sends one name and gets back one reply string.
     */
    String execute(String name);
}
