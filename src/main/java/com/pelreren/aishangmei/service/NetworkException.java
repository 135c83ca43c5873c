/*
 * Carries a failure from the network layer, with an optional status code that defaults to -1 and a
 * separate message field. NetworkHttp catches this type and reports code 10000 to the listener
 * without reading either field.
 */
package com.pelreren.aishangmei.service;

public class NetworkException extends Exception {
    
    private static final long serialVersionUID = 475022994858770424L;
    private int mStatusCode = -1;
    /**
     * Set only by the constructors that take a message and no cause; the other constructors leave
     * getMsg null even when getMessage has text.
     */
    private String mMsg;
    public NetworkException() {
        super();
    }
    public NetworkException(int statusCode) {
        super();
        mStatusCode = statusCode;
    }
    public NetworkException(Exception cause) {
        super(cause);
    }
    public NetworkException(String msg) {
        super(msg);
        setMsg(msg);
    }
    public NetworkException(String msg,Exception cause) {
        super(msg,cause);
    }
    public NetworkException(String msg,Exception cause, int statusCode) {
        super(msg,cause);
        mStatusCode = statusCode;
    }
    public NetworkException(String msg, int statusCode) {
        super(msg);
        setMsg(msg);
        mStatusCode = statusCode;
    }
    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public NetworkException(Throwable throwable) {
        super(throwable);
    }
    
    public String getMsg() {
        return mMsg;
    }
    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }
    public int getStatusCode() {
        return mStatusCode;
    }
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
    
}
