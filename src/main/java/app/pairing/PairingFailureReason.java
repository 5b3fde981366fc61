/*
 * Failure causes; parseFailureReason maps error text to four of them.
 */
package app.pairing;

public enum PairingFailureReason {
    NO_PAIRING_DIALOG,
    WRONG_CODE,
    CONNECT_FAILED,
    ACCOUNTS,
    USERS,
    ALREADY_OWNED,
    OTHER
}
