// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the receipt details of an answer; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class ReceiptSuggestions {
    public String surcharge;
}
