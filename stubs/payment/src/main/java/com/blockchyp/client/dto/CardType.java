// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the card kinds; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public enum CardType { CREDIT, DEBIT, EBT, GIFT }
