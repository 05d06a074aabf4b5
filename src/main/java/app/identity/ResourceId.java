/*
 * Pairs a final name with a final friendlyName. The two-argument constructor rejects nulls, while
 * the no-argument one leaves both fields null.
 */
package app.identity;

import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;
import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * Identifier with a name and a friendly name; equality and hashing use the name only.
 */
public class ResourceId implements Serializable {
	
    public final String name;
    public final String friendlyName;

    public ResourceId() {
        this.name = null;
        this.friendlyName = null;
    }
	
    public ResourceId(String name, String friendlyName) {
        // checkNotNull throws NullPointerException with the given message, so a null name fails
        // before friendlyName is checked.
        Preconditions.checkNotNull(name, "Name cannot be null.");
        Preconditions.checkNotNull(friendlyName, "FriendlyName cannot be null.");

        this.name = name;
        this.friendlyName = friendlyName;
    }

    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (obj == this) { return true; }
        // Requires an exact class match, so an instance of a subclass never equals a ResourceId,
        // even with the same name.
        if (obj.getClass() != ResourceId.class) {
            return false;
        }
		
        ResourceId rhs = (ResourceId) obj;
        return new EqualsBuilder()
            .append(this.name, rhs.name)
            .isEquals();
    }

    public int hashCode() {
        return new HashBuilder(17, 37)
            .append(name)
            .toHashCode();
    }
	
    public String toString() {
        return "Name: \"" + this.name + "\"; FriendlyName: \"" + this.friendlyName + "\"";
    }
	
}
