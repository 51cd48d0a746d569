/*
 * Connects to the server named by args[0] and args[1], creates one ticket with a one-hour TTL for
 * each sn from args[3] on, and prints each ticket and the batch lookup of all of them. It then
 * swaps the first ticket for a fresh one through refreshNewTicket, destroys every ticket in the
 * list and closes the connection.
 */
package com.ralvalor.newticketclient.example;

import com.alibaba.fastjson.JSON;
import com.ralvalor.newticketclient.client.common.TicketInfo;
import com.ralvalor.newticketclient.client.start.NewTicketClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the client against a ticket server; arguments: host port appId sn [sn ...].
 */
public class NewTicketClientExample {

    public static void main(String[] args) {
        // Every call below passes the same lid, -1, so all log lines of one run carry it.
        long logIndex = -1;
        NewTicketClient newTicketClient = new NewTicketClient(args[0], Integer.parseInt(args[1]));
        if (!newTicketClient.init()) {
            System.out.println("init fail!");
            return;
        }
        List<String> listTicket = new ArrayList<String>();
        // The sn values start at args[3], while args[2] is the appId shared by every ticket, so at
        // least four arguments are needed for listTicket.get(0) below.
        for (int i = 3; i < args.length; i++) {
            TicketInfo ticketInfo = newTicketClient.createTicketByTTL(logIndex, "example", args[2], args[i], 3600);
            System.out.println("ticketInfo: " + JSON.toJSONString(ticketInfo));
            listTicket.add(ticketInfo.getTicket());
        }
        System.out.println("map: " + newTicketClient.getBatchTicketInfo(logIndex, "example", listTicket));
        // The first ticket is refreshed with the first sn, args[3], and its slot in the list takes
        // the returned ticket, so the loop below destroys that new ticket rather than the one
        // passed in.
        TicketInfo ticketInfo = newTicketClient.refreshNewTicket(logIndex, "example", listTicket.get(0), args[3], 3600);
        System.out.println("new ticketInfo: " + JSON.toJSONString(ticketInfo));
        listTicket.set(0, ticketInfo.getTicket());
        for (String ticket : listTicket) {
            System.out.println("ticket:" + ticket + " | isTrue: " + newTicketClient.destoryTicket(logIndex, "example", ticket));
        }
        // This closes the transport that init opened, so it has to come after the last call.
        newTicketClient.shutDown();
    }
}
