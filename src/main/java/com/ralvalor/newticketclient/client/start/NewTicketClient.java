/*
 * Talks to the ticket service over one Thrift binary-protocol TSocket that every method shares
 * through the transport and client fields. init builds both fields and opens the socket, and
 * shutDown closes it. Each public method passes its remote call as a lambda to call(), which runs
 * it and, on a TException, logs the lid and a method tag and returns that method's fallback value.
 * createTicketByTTL and refreshNewTicket also turn the server's JSON reply into a TicketInfo with
 * fastjson, whose setters take the code, createTime, period and ticket keys.
 */
package com.ralvalor.newticketclient.client.start;

import com.alibaba.fastjson.JSON;
import com.ralvalor.newticketclient.client.common.NewTicketService;
import com.ralvalor.newticketclient.client.common.TicketInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the ticket service. Every call passes lid and caller to the server; a call that fails
 * is logged and answers "", false, null or an empty map.
 */
public class NewTicketClient {

    private static Logger logger = LoggerFactory.getLogger(NewTicketClient.class);

    private String host;

    private int port;

    private TTransport transport;

    private NewTicketService.Client client;

    /**
     * Supplier cannot throw the checked TException, so this interface lets a lambda with a remote
     * call be handed to call().
     */
    private interface Call<T> {
        T run() throws TException;
    }

    public NewTicketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * The client is built on the transport before open() runs, so all later calls use the socket
     * opened here. A false result means the connection failed and the failure was logged.
     */
    public boolean init() {
        try {
            transport = new TSocket(host, port);
            client = new NewTicketService.Client(new TBinaryProtocol(transport));
            transport.open();
            return true;
        } catch (TException e) {
            // init takes no lid, so the log line uses -1 in its place.
            logger.error("[lid:{}][{}] serverHost:{} serverPort:{} {}", -1, "NewTicketClient.init", host, port, e.toString());
            return false;
        }
    }

    public String echo(long lid, String caller, String str) {
        return call(lid, "NewTicketClient.echo", () -> client.echo(lid, caller, str), "");
    }

    public String createTicket(long lid, String caller, String appId, String sn) {
        return call(lid, "NewTicketClient.createTicket", () -> client.createTicket(lid, caller, appId, sn), "");
    }

    public TicketInfo createTicketByTTL(long lid, String caller, String appId, String sn, long ttl) {
        // A TException gives null, so callers must check the result before calling getTicket on
        // it.
        return call(lid, "NewTicketClient.createTicketByTTL", () -> JSON.parseObject(client.createTicketByTTL(lid, caller, appId, sn, ttl), TicketInfo.class), null);
    }

    public boolean destoryTicket(long lid, String caller, String ticket) {
        return call(lid, "NewTicketClient.destoryTicket", () -> client.destoryTicket(lid, caller, ticket), false);
    }

    public boolean refreshTicket(long lid, String caller, String ticket, String sn) {
        return call(lid, "NewTicketClient.refreshTicket", () -> client.refreshTicket(lid, caller, ticket, sn), false);
    }

    public TicketInfo refreshNewTicket(long lid, String caller, String ticket, String sn, long ttl) {
        return call(lid, "NewTicketClient.refreshNewTicket", () -> JSON.parseObject(client.refreshNewTicket(lid, caller, ticket, sn, ttl), TicketInfo.class), null);
    }

    public String getTicketInfo(long lid, String caller, String ticket) {
        return call(lid, "NewTicketClient.getTicketInfo", () -> client.getTicketInfo(lid, caller, ticket), "");
    }

    public Map<String, String> getBatchTicketInfo(long lid, String caller, List<String> tickets) {
        // On failure the answer is Collections.emptyMap(), which is immutable, so a caller that
        // adds to the returned map gets an UnsupportedOperationException in that case.
        return call(lid, "NewTicketClient.getBatchTicketInfo", () -> client.getBatchTicketInfo(lid, caller, tickets), Collections.emptyMap());
    }

    public void shutDown() {
        // transport is only set by init, so this must follow init.
        transport.close();
    }

    /**
     * Only a TException from the lambda is caught. For example, a TException inside destoryTicket
     * with lid -1 logs "[lid:-1][NewTicketClient.destoryTicket] ..." and answers false. Any other
     * exception reaches the caller.
     */
    private <T> T call(long lid, String logFlag, Call<T> call, T fail) {
        try {
            return call.run();
        } catch (TException e) {
            // Only e.toString() is logged, not the stack trace.
            logger.error("[lid:{}][{}] {}", lid, logFlag, e.toString());
            return fail;
        }
    }
}
