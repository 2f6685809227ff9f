/*
 * Callback interface for three events: a client connects, a transfer passes from a source client
 * to a target client, and a client disconnects.
 */
package client.callbacks;

import info.ClientInfo;
import session.Client;
import transfer.Transfer;

public interface ConnectionListener {

    void onConnect(Client client, ClientInfo clientInfo);

    void onTransfer(Client target, Client source, Transfer transfer);

    void onDisconnect(Client client, ClientInfo clientInfo);
}
