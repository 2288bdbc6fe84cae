package com.leaf.fasttransfer.receiver;

/**
 * Who polled the transfer server: the browser's address and its name.
 */
public class ConnectionInfo {
    public String name;
    public String clientIp;

    public ConnectionInfo(String clientIp, String name) {
        this.clientIp = clientIp;
        this.name = name;
    }
}
