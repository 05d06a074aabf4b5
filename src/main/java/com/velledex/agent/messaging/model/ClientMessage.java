package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * JSON body of the client protocol, both ways: the items the agent sends or the console answers
 * with, and on answers the result code, an error and a message for the user.
 */
public class ClientMessage<T> {

    private String error;
    private ClientResult clientResult;
    private List<T> itemList;
    private String userMessage;

    public ClientMessage() {
    }

    public ClientMessage(String error, ClientResult clientResult, List<T> itemList, String userMessage) {
        this.error = error;
        this.clientResult = clientResult;
        this.itemList = itemList;
        this.userMessage = userMessage;
    }

    public String getError() {
        return error;
    }

    public ClientResult getClientResult() {
        return clientResult;
    }

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> itemList) {
        this.itemList = itemList;
    }

    public String getUserMessage() {
        return userMessage;
    }

    @Override
    public String toString() {
        return "ClientMessage[clientResult=" + clientResult + ", error=" + error + ", userMessage=" + userMessage
                + ", items=" + (itemList == null ? "null" : String.valueOf(itemList.size())) + "]";
    }
}
