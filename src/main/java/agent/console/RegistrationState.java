/*
 * Lists four registration states, starting with UNKNOWN.
 */
package agent.console;

public enum RegistrationState {
    UNKNOWN,
    NOT_REGISTERED,
    REGISTERED,
    ALREADY_REGISTERED
}
