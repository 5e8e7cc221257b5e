/*
 * Plain holder for the envelope's fields, with data kept as an unparsed string.
 */
package protocol;

/**
 * 服务器回答的外层: {"id":N,"result":{"code":C,"message":M,"data":D}}
 */
public class ResponseMeta {
    public int id;
    public int code;
    public String message;
    public String data;
}
