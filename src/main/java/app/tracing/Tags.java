/*
 * Shared tag constants, built once at class initialization, with dotted key strings for HTTP,
 * peer, sampling, span, component, error, database and message bus attributes. Each constant's
 * class fixes its value type: text, Integer or Boolean. getValue returns the key string shown
 * here.
 */
package app.tracing;

public final class Tags {
    public final static StringTag HTTP_URL = new StringTag("http.url");
    public final static IntegerTag HTTP_STATUS_CODE = new IntegerTag("http.status_code");
    public final static StringTag HTTP_METHOD = new StringTag("http.method");
    /**
     * PEER_IPV4 uses Ipv4Tag, an IntegerTag, so its value is an Integer, while PEER_IPV6 is a
     * plain StringTag.
     */
    public final static Ipv4Tag PEER_IPV4 = new Ipv4Tag("peer.ipv4");
    public final static StringTag PEER_IPV6 = new StringTag("peer.ipv6");
    public final static StringTag PEER_SERVICE = new StringTag("peer.service");
    public final static StringTag PEER_HOSTNAME = new StringTag("peer.hostname");
    public final static IntegerTag PEER_PORT = new IntegerTag("peer.port");
    public final static IntegerTag SAMPLING_PRIORITY = new IntegerTag("sampling.priority");
    public final static StringTag SPAN_KIND = new StringTag("span.kind");
    public final static StringTag COMPONENT = new StringTag("component");
    public final static BooleanTag ERROR = new BooleanTag("error");
    public final static StringTag DB_TYPE = new StringTag("db.type");
    public final static StringTag DB_INSTANCE = new StringTag("db.instance");
    public final static StringTag DB_USER = new StringTag("db.user");
    public final static StringTag DB_STATEMENT = new StringTag("db.statement");
    public final static StringTag MESSAGE_BUS_DESTINATION = new StringTag("message_bus.destination");
}
