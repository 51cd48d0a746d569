/*
 * A stand-in of the ticket server, which can't be had here: it keeps the tickets in memory, so
 * that the client's tests and example run against it. It is not the real server.
 */
package com.ralvalor.newticketclient.stub;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.newticketclient.client.common.NewTicketService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

public class NewTicketServerStub implements NewTicketService.Iface {

    // The period in seconds of a ticket made by createTicket.
    private static final long DEFAULT_PERIOD = 7200;

    private final Map<String, JSONObject> tickets = new ConcurrentHashMap<String, JSONObject>();

    /**
     * Starts the server on port in a daemon thread and answers that thread.
     */
    public static Thread start(int port) throws TTransportException {
        Thread thread = new Thread(new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(port)).processor(new NewTicketService.Processor<NewTicketServerStub>(new NewTicketServerStub())))::serve);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0])).join();
    }

    public String echo(long lid, String caller, String str) {
        return str;
    }

    public String createTicket(long lid, String caller, String appId, String sn) {
        return createTicketByTTL(lid, caller, appId, sn, DEFAULT_PERIOD);
    }

    public String createTicketByTTL(long lid, String caller, String appId, String sn, long ttl) {
        JSONObject info = new JSONObject();
        info.put("code", "0");
        info.put("ticket", UUID.randomUUID().toString().replace("-", ""));
        info.put("appId", appId);
        info.put("sn", sn);
        info.put("createTime", System.currentTimeMillis());
        info.put("period", ttl);
        tickets.put(info.getString("ticket"), info);
        return info.toJSONString();
    }

    public boolean destoryTicket(long lid, String caller, String ticket) {
        return find(ticket) != null && tickets.remove(ticket) != null;
    }

    public boolean refreshTicket(long lid, String caller, String ticket, String sn) {
        JSONObject info = find(ticket);
        if (info == null) {
            return false;
        }
        info.put("sn", sn);
        info.put("createTime", System.currentTimeMillis());
        return true;
    }

    public String refreshNewTicket(long lid, String caller, String ticket, String sn, long ttl) {
        JSONObject info = find(ticket);
        if (info == null || tickets.remove(ticket) == null) {
            return "";
        }
        return createTicketByTTL(lid, caller, info.getString("appId"), sn, ttl);
    }

    public String getTicketInfo(long lid, String caller, String ticket) {
        JSONObject info = find(ticket);
        return info == null ? "" : info.toJSONString();
    }

    public Map<String, String> getBatchTicketInfo(long lid, String caller, List<String> tickets) {
        Map<String, String> map = new HashMap<String, String>();
        for (String ticket : tickets) {
            String info = getTicketInfo(lid, caller, ticket);
            if (!info.isEmpty()) {
                map.put(ticket, info);
            }
        }
        return map;
    }

    /**
     * Answers the ticket's info, or null when it is unknown or past createTime + period.
     */
    private JSONObject find(String ticket) {
        JSONObject info = tickets.get(ticket);
        if (info != null && System.currentTimeMillis() > info.getLongValue("createTime") + info.getLongValue("period") * 1000) {
            tickets.remove(ticket);
            return null;
        }
        return info;
    }
}
