package com.cylalix.smartpos.tysmartposapi;

/**
 * Result of a device operation: statusCode 0 on success, data as a hex or plain string.
 */
public class OperationResult {
    private int statusCode;
    private String data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OperationResult{statusCode=" + statusCode + ", data=" + data + "}";
    }
}
