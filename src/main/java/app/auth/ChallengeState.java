package app.auth;

/**
 * The state of an authentication exchange.
 */
public enum ChallengeState {

    /**
     * Declaration order fixes each constant's ordinal and compareTo result.
     */
    UNCHALLENGED,

    CHALLENGED,

    HANDSHAKE,

    FAILURE,

    SUCCESS,
}
