/*
 * Tests NewTicketClient against a NewTicketServerStub that is started once on a fixed port and
 * shared by every test in the class. Each test builds a fresh client through init(), makes one or
 * more ticket calls (create, destroy, refresh, query, batch query), calls shutDown(), and only
 * then asserts on what came back. Tickets come back either as JSON strings, read with
 * Utils.str2Json and its "ticket" field, or as TicketInfo objects. Several tests first call with
 * the real ticket plus a trailing "1", then with the real ticket, and assert only on the second
 * result.
 */
package com.ralvalor.newticketclient.client.start;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.newticketclient.client.common.TicketInfo;
import com.ralvalor.newticketclient.client.common.Utils;
import com.ralvalor.newticketclient.stub.NewTicketServerStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewTicketClientTest {

    /**
     * The logger is taken for NewTicketClient.class, so these debug lines appear under the
     * client's logger name.
     */
    private static Logger logger = LoggerFactory.getLogger(NewTicketClient.class);

    //测试接口服务器ip地址
    private static final String THRIFT_HOST = System.getProperty("thrift.host");

    //测试接口服务器port
    private static final int THRIFT_PORT = 15871;

    /**
     * Read only by the debug log lines in init() and test_init().
     */
    int serverMode = 3;

    /**
     * Passed as the log index to every client call and log line here; it never changes.
     */
    private long logIndex = -1;

    /**
     * Replaced in each test, and JUnit 4 creates a new test instance per test method, so no client
     * carries over between tests.
     */
    private NewTicketClient newTicketClient = null;

    /**
     * Runs once before any test, so every test talks to the same stub and can see tickets made by
     * earlier tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        NewTicketServerStub.start(THRIFT_PORT);
    }

    /**
     * Builds a new client and returns its init() result. Callers only log a warning on false and
     * then make their calls anyway.
     */
    public boolean init() {
        String logFlag = "NewTicketClientTest.init";
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", logIndex, logFlag, THRIFT_HOST, THRIFT_PORT, serverMode);
        newTicketClient = new NewTicketClient(THRIFT_HOST, THRIFT_PORT);
        return newTicketClient.init();
    }

    @Test
    public void test_init() {
        String logFlag = "NewTicketClientTest.test_init";
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", logIndex, logFlag, THRIFT_HOST, THRIFT_PORT, serverMode);
        newTicketClient = new NewTicketClient(THRIFT_HOST, THRIFT_PORT);
        boolean isTrue = newTicketClient.init();
        // Shutting down before the assert means the client is closed whether or not the assertion
        // passes.
        newTicketClient.shutDown();
        Assert.assertTrue(isTrue);
    }

    @Test
    public void test_echo() {
        String logFlag = "NewTicketClientTest.test_echo";
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String returnStr = newTicketClient.echo(logIndex, "test_caller", "test echo string");
        System.out.println("echo: " + returnStr);
        newTicketClient.shutDown();
        // This assumes echo returned a non-null string.
        Assert.assertTrue(returnStr.length() > 0);
    }

    @Test
    public void test_createTicket() {
        String logFlag = "NewTicketClientTest.test_createTicket";
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String ticketInfo = newTicketClient.createTicket(logIndex, "tester", "app_id1", "sn111112222211111");
        System.out.println("ticketInfo: " + ticketInfo);
        newTicketClient.shutDown();
        Assert.assertTrue(ticketInfo.length() > 0);
    }

   @Test
    public void test_createTicketByTTL(){
        String logFlag="NewTicketClientTest.test_createTicketByTTL";
        // This empty TicketInfo is overwritten by the createTicketByTTL result below.
        TicketInfo ticketInfo = new TicketInfo();
       if(!init()){
           logger.warn("[lid:{}][{}] init fail!",logIndex, logFlag);
       }
       // The TTL of 9000 is checked against getPeriod() below, so the returned period must equal
       // the TTL that was asked for.
       ticketInfo = newTicketClient.createTicketByTTL(logIndex,"tester","app_id1","sn111112222211111",9000);
       newTicketClient.shutDown();
       Assert.assertNotNull(ticketInfo);
       String code = ticketInfo.getCode();
       long createtime = ticketInfo.getCreateTime();
       long period = ticketInfo.getPeriod();
       String ticket = ticketInfo.getTicket();
       System.out.println("code: "+code+" createtime:"+createtime+ " period:"+period+" ticket:"+ticket);
       Assert.assertTrue(ticket.length()>0);
       Assert.assertEquals(9000, period);
   }
    @Test
    public void test_destoryTicket() {
        String logFlag = "NewTicketClientTest.test_destoryTicket";
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String ticketInfo = newTicketClient.createTicket(logIndex, "tester", "app_id2", "sn111112222211112");
        JSONObject jsonObject = new JSONObject();
        // createTicket returns a JSON string, and its "ticket" field holds the ticket id used by
        // the calls below.
        jsonObject = Utils.str2Json(logIndex, ticketInfo);
        String ticket = jsonObject.getString("ticket");
        // The first call uses a ticket the server did not issue, and its result is overwritten.
        // Only destroying the real ticket is asserted, which checks that the failed call left it
        // in place.
        boolean isTrue = newTicketClient.destoryTicket(logIndex, "tester", ticket + "1");
        isTrue = newTicketClient.destoryTicket(logIndex, "tester", ticket);
        System.out.println("ticket:" + ticket + " | isTrue: " + isTrue);
        newTicketClient.shutDown();
        Assert.assertTrue(isTrue);
    }

    @Test
    public void test_refreshTicket() {
        String logFlag = "NewTicketClientTest.test_refreshTicket";
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String ticketInfo = newTicketClient.createTicket(logIndex, "tester", "app_id3", "sn111112222211112");
        JSONObject jsonObject = new JSONObject();
        jsonObject = Utils.str2Json(logIndex, ticketInfo);
        String ticket = jsonObject.getString("ticket");
        // As in test_destoryTicket, only the second call, with the real ticket and the new serial
        // "sn123", is asserted.
        boolean isTrue = newTicketClient.refreshTicket(logIndex, logFlag, ticket + "1", "sn123");
        isTrue = newTicketClient.refreshTicket(logIndex, logFlag, ticket, "sn123");
        System.out.println("ticket:" + ticket + " | isTrue: " + isTrue);
        newTicketClient.shutDown();
        Assert.assertTrue(isTrue);
    }

    @Test
    public void test_refreshNewTicket(){
       String logFlag ="NewTicketClientTest.test_refreshNewTicket";
       TicketInfo ticketInfo_1 = new TicketInfo();
       TicketInfo ticketInfo_2 =new TicketInfo();
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        // This reuses the app id and serial of test_refreshTicket; the shared stub means both
        // tests run against one server state.
        ticketInfo_1 = newTicketClient.createTicketByTTL(logIndex, "tester", "app_id3", "sn111112222211112",9000);
        String code_1 = ticketInfo_1.getCode();
        long createtime_1 = ticketInfo_1.getCreateTime();
        long period_1 = ticketInfo_1.getPeriod();
        String ticket_1 = ticketInfo_1.getTicket();
        System.out.println("code_1: "+code_1+" createtime_1:"+createtime_1+ " period_1:"+period_1+" ticket_1:"+ticket_1);
        ticketInfo_2 = newTicketClient.refreshNewTicket(logIndex,logFlag,ticket_1+"1","sn123",11111);
        // The TTL 11111 is not checked. The test asserts only that a new, non-empty ticket string
        // differing from ticket_1 comes back.
        ticketInfo_2 = newTicketClient.refreshNewTicket(logIndex,logFlag,ticket_1,"sn123",11111);
        newTicketClient.shutDown();
        Assert.assertNotNull(ticketInfo_2);
        String code = ticketInfo_2.getCode();
        long createtime = ticketInfo_2.getCreateTime();
        long period = ticketInfo_2.getPeriod();
        String ticket = ticketInfo_2.getTicket();
        System.out.println("code: "+code+" createtime:"+createtime+ " period:"+period+" ticket:"+ticket);
        Assert.assertTrue(ticket.length()>0);
        Assert.assertNotEquals(ticket_1, ticket);

    }
    @Test
    public void test_getTicketInfo() {
        String logFlag = "NewTicketClientTest.test_getTicketInfo";
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        String ticketInfo = newTicketClient.createTicket(logIndex, "tester", "app_id4", "sn111112222211112");
        JSONObject jsonObject = new JSONObject();
        jsonObject = Utils.str2Json(logIndex, ticketInfo);
        String ticket = jsonObject.getString("ticket");
        // This looks up the ticket that was just created, so a non-empty answer shows that
        // getTicketInfo finds a known ticket.
        String ticketInfo1 = newTicketClient.getTicketInfo(logIndex, "tester", ticket);
        System.out.println("ticketInfo1: " + ticketInfo1);
        newTicketClient.shutDown();
        Assert.assertTrue(ticketInfo1.length() > 0);
    }

    @Test
    public void test_getBatchTicketInfo() {
        String logFlag = "NewTicketClientTest.test_getBatchTicketInfo";
        if (!init()) {
            logger.warn("[lid:{}][{}] init fail!", logIndex, logFlag);
        }
        List<String> listTicket = new ArrayList<String>();
        // These are fixed ticket strings that the server does not know, and "123" has a different
        // form from the rest; only the ticket created here comes back.
        String ticket = Utils.str2Json(logIndex, newTicketClient.createTicket(logIndex, "tester", "app_id5", "sn111112222211112")).getString("ticket");
        listTicket.add(ticket);
        listTicket.add("3ba6a8d325c7f3c7acd3042bef4232e0");
        listTicket.add("d9f57771758450a87134a2646c2b2475");
        listTicket.add("421874d143352ec51e4a7490dc77838e");
        listTicket.add("09572c7693bf8b86dd9b64bd41ad08d8");
        listTicket.add("123");
        System.out.println("listTicket: " + listTicket.toString());
        // The map is keyed by ticket. Unknown ids get no entry, so six ids in give one entry out.
        Map<String, String> map =  newTicketClient.getBatchTicketInfo(logIndex, "tester", listTicket);
        System.out.println("map: "+map);
        newTicketClient.shutDown();
        Assert.assertEquals(1, map.size());
        Assert.assertTrue(map.containsKey(ticket));
    }

    @Test
    public void test_errors() {
        // Nothing listens on THRIFT_PORT + 1: init fails and a call answers "" without throwing.
        newTicketClient = new NewTicketClient(THRIFT_HOST, THRIFT_PORT + 1);
        Assert.assertFalse(newTicketClient.init());
        Assert.assertEquals("", newTicketClient.echo(logIndex, "tester", "test echo string"));
        // str2Json returns null on text it cannot parse, so the callers above would fail on
        // getString if createTicket returned non-JSON.
        Assert.assertNull(Utils.str2Json(logIndex, "not json"));
    }
}
