package com.bratatra.training.bean;

/**
 * The e-mail server's answer to an address check, filled by Gson.
 */
public class Response {
    private boolean su;

    public boolean isSu() {
        return su;
    }
}
