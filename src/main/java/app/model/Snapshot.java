package app.model;

import java.io.Serializable;

/**
 * The status of an account's last sync, kept with the account (no longer filled in).
 */
public class Snapshot implements Serializable {
    private static final long serialVersionUID = 1L;
}
