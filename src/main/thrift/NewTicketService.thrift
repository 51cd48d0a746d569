namespace java com.ralvalor.newticketclient.client.common

service NewTicketService {
    string echo(1: i64 lid, 2: string caller, 3: string str)
    string createTicket(1: i64 lid, 2: string caller, 3: string appId, 4: string sn)
    string createTicketByTTL(1: i64 lid, 2: string caller, 3: string appId, 4: string sn, 5: i64 ttl)
    bool destoryTicket(1: i64 lid, 2: string caller, 3: string ticket)
    bool refreshTicket(1: i64 lid, 2: string caller, 3: string ticket, 4: string sn)
    string refreshNewTicket(1: i64 lid, 2: string caller, 3: string ticket, 4: string sn, 5: i64 ttl)
    string getTicketInfo(1: i64 lid, 2: string caller, 3: string ticket)
    map<string, string> getBatchTicketInfo(1: i64 lid, 2: string caller, 3: list<string> tickets)
}
