package app.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** An account keeps only a salted hash of its password and checks passwords against it. */
public class Account2Test {

    @Test
    public void samePasswordUnderTwoSaltsHashesDifferentlyAndStillMatches() {
        Account2 first = new Account2(1);
        Account2 second = new Account2(2);
        first.setPassword("secret", "salt-one");
        second.setPassword("secret", "salt-two");
        assertFalse(Arrays.equals(first.passwordHash, second.passwordHash));
        assertTrue(first.matchesPassword("secret"));
        assertFalse(first.matchesPassword("other"));
    }
}
