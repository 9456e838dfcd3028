/*
 * Immutable value for one command: a numeric id, a name and a JSON payload. Equality and hashing
 * use all three fields, so two commands match only when id, name and payload all match.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Command {
    public final long commandId;
    public final String name;
    public final JSONObject data;

    public Command(long commandId, String name, JSONObject data) {
        this.commandId = commandId;
        this.name = name;
        this.data = data;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Command)) {
            return false;
        }
        Command other = (Command) o;
        if (this.commandId != other.commandId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes ((hash(commandId) * 31) + name hash) * 31 + data hash. It calls hashCode on
        // name and data directly, so it assumes both are non-null, while equals accepts nulls.
        return this.data.hashCode() + ((this.name.hashCode() + (Long.hashCode(this.commandId) * 31)) * 31);
    }

    public final String toString() {
        return "Perintah(id=" + this.commandId + ", p=" + this.name + ", d=" + this.data + ")";
    }
}
