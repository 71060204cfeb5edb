// Stand-in for the Merchantware SOAP client classes, which no registry serves: the status of a
// transaction in the Genius reporting service.
package com.merchantwarehouse.schemas.genius._10.reporting;

public enum StatusType { UNKNOWN, APPROVED, DECLINED, DECLINED_DUPLICATE, REFERRAL, ERROR, USER_CANCELLED }
