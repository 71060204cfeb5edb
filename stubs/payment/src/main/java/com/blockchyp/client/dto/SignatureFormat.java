// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the signature image formats; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public enum SignatureFormat { NONE, PNG, JPG, GIF }
