/*
 * Converts between the message type enum and its upper-case name, and also holds the type and
 * search-state enums. typeName and fromName round-trip for all five constants: each name matches
 * its constant exactly, and any other text falls to UNKNOWN.
 */
package app.messages;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

public final class MessageTypes {
    public static final MessageTypes INSTANCE = new MessageTypes();

    private MessageTypes() {
    }

    public final String typeName(MessageType mt) {
        Objects.requireNonNull(mt, "mt");
        String name;
        switch (mt) {
            case NAVADMIN:
                name = "NAVADMIN";
                break;
            case ALNAV:
                name = "ALNAV";
                break;
            case MARADMIN:
                name = "MARADMIN";
                break;
            case ALMAR:
                name = "ALMAR";
                break;
            case UNKNOWN:
                name = "UNKNOWN";
                break;
            default:
                // Reached only if the enum gains a constant not listed above.
                throw new NoWhenBranchMatchedException();
        }

        return name;
    }

    /**
     * Matching is exact and case-sensitive, so "navadmin" or " NAVADMIN" returns UNKNOWN. The null
     * check comes first because a switch on a null string throws.
     */
    public final MessageType fromName(String mtStr) {
        Objects.requireNonNull(mtStr, "mtStr");
        MessageType type;
        switch (mtStr) {
            case "NAVADMIN":
                type = MessageType.NAVADMIN;
                break;
            case "ALMAR":
                type = MessageType.ALMAR;
                break;
            case "ALNAV":
                type = MessageType.ALNAV;
                break;
            case "MARADMIN":
                type = MessageType.MARADMIN;
                break;
            default:
                type = MessageType.UNKNOWN;
        }

        return type;
    }

    /**
     * MessageDatabase builds tables only for the first four constants.
     */
    public static enum MessageType {
        NAVADMIN,
        ALNAV,
        MARADMIN,
        ALMAR,
        UNKNOWN;
    }

    public static enum SearchState {
        SearchOff,
        SearchInProgress,
        SearchDone;
    }
}
